/*
 * Pages through an array of audio files. instantiateItem inflates a page and binds one Page object
 * as both the button's click listener and the view's attach listener, then returns the view itself
 * as the page key. Each Page creates its MediaPlayer only on the first Play tap. When destroyItem
 * removes the view, the detach event releases that player, so no player outlives its page.
 */
package com.evlavio.tgcleaner;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * A page for each voice note: its name and a Play/Pause button that plays it. The page's player
 * is released when the page goes, or the window with it.
 */
public class AudioPagerAdapter extends PagerAdapter {

    private Context context;
    private File[] files;

    public AudioPagerAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    private class Page implements View.OnClickListener, MediaPlayer.OnCompletionListener,
            View.OnAttachStateChangeListener {
        File file;
        Button playButton;
        MediaPlayer player;

        @Override
        public void onClick(View v) {
            // A tap while playing pauses and keeps the player, so the next tap resumes from the
            // same spot rather than starting over.
            if (player != null && player.isPlaying()) {
                player.pause();
                playButton.setText(R.string.play);
                return;
            }
            try {
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnCompletionListener(this);
                    player.setDataSource(file.getAbsolutePath());
                    // prepare() is synchronous, so start() can follow it at once on the same tap.
                    player.prepare();
                }
                player.start();
                playButton.setText(R.string.pause);
            } catch (IOException e) {
                // Releasing drops a half-set-up player, so the next tap starts over with a new
                // one.
                release();
                Toast.makeText(context, "Can't play " + file.getName(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is kept after completion, and a later start() plays the file again from
            // the beginning.
            playButton.setText(R.string.play);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // destroyItem's removeView triggers this, which is how a page that leaves the pager's
            // kept range loses its player.
            release();
        }

        void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_page, container, false);
        Page page = new Page();
        page.file = files[position];
        page.playButton = view.findViewById(R.id.audio_play);
        page.playButton.setOnClickListener(page);
        ((TextView) view.findViewById(R.id.audio_name)).setText(page.file.getName());
        view.addOnAttachStateChangeListener(page);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity is the whole check, and
        // destroyItem can cast the key back to View.
        return view == object;
    }
}
