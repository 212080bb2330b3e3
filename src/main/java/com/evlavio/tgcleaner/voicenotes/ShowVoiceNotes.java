/*
 * Shows the voice notes in the app's voice-notes folder full screen, one per page, newest first.
 * It opens at the index passed as the "pos" extra and lets the user delete the note on screen.
 * loadFiles fills files, and the adapter, the page listener and the delete handler all index it by
 * pager position, while currentPosition and currentPath follow the page on screen. After a delete,
 * refreshPager reloads the folder, clamps currentPosition and rebuilds the adapter, or closes the
 * activity when no notes remain. When the interstitial branch is taken instead, the refresh comes
 * from the listener's c() callback.
 */
package com.evlavio.tgcleaner.voicenotes;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.evlavio.tgcleaner.AdManager;
import com.evlavio.tgcleaner.AppPaths;
import com.evlavio.tgcleaner.AudioPagerAdapter;
import com.evlavio.tgcleaner.FileUtils;
import com.evlavio.tgcleaner.R;
import com.evlavio.tgcleaner.helpers.FileDeleter;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.Arrays;

public class ShowVoiceNotes extends AppCompatActivity {

    AudioPagerAdapter adapter;
    int currentPosition;
    /**
     * files is sorted newest first, so index i matches pager page i; it stays null when storage is
     * not mounted.
     */
    File directory, files[];
    ViewPager pager;
    String currentPath;
    String title;

    /**
     * Set once the listener's a(int) callback runs; from then on each delete refreshes the pager
     * directly.
     */
    private boolean adLoadFailed=false;
    private g interstitialAd;

    private ImageView backButton, deleteButton;

    private TextView counterText;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;

                case R.id.actionbar_delete:

                    AdManager.showInterstitial(interstitialAd);

                    // The path comes from the pager's current item rather than currentPosition, so
                    // it is the note actually on screen.
                    currentPath = files[pager.getCurrentItem()].getAbsolutePath();
                    File file = new File(currentPath);

                    FileDeleter utils = new FileDeleter();
                    utils.deleteFile(ShowVoiceNotes.this, file, new FileDeleter.DeleteCallback() {
                        @Override
                        public void onDeleted() {
                            if(adLoadFailed || !interstitialAd.b())
                                refreshPager();
                            else
                                AdManager.showInterstitial(interstitialAd);
                        }
                    });
                    break;
            }
        }
    };

    private void loadFiles(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(Environment.getExternalStorageDirectory(),
                    AppPaths.ROOT_FOLDER + "/" + AppPaths.VOICE_NOTES_FOLDER + "/");
            // mkdirs creates the folder on first use so the isDirectory check below can pass.
            directory.mkdirs();
        } else {
            Toast.makeText(getApplicationContext(), "Error! No SDCARD Found!",
                    Toast.LENGTH_LONG).show();
        }

        // directory stays null if storage was not mounted, so files stays null too.
        if (directory != null && directory.isDirectory()) {

            files = FileUtils.listFiles(directory.getAbsolutePath(), FileUtils.VOICE_NOTE_FILTER);
            // The sort order matches the grid fragment's listing, so a grid position passed as
            // "pos" opens the same note here.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
    }

    public void refreshPager(){

        loadFiles();

        // An empty folder after a delete closes the viewer instead of leaving an empty pager.
        if(files.length!=0){
            adapter = new AudioPagerAdapter(ShowVoiceNotes.this, files);
            pager.setAdapter(adapter);

            // Clamps when the last page was deleted: with 5 files and currentPosition 4, one
            // delete leaves 4 files, 4 + 1 > 4, so the position becomes 3.
            if(currentPosition + 1 > files.length)
                currentPosition = files.length - 1;

            pager.setCurrentItem(currentPosition, true);
            currentPath = files[pager.getCurrentItem()].getAbsolutePath();
            counterText.setText(currentPosition + 1 + "/" + files.length);
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_view);

        title = getResources().getString(R.string.app_name);
        pager = findViewById(R.id.pager);

        // Without the extra, the newest note (index 0) is shown.
        currentPosition = getIntent().getIntExtra("pos", 0);

        loadFiles();
        // Without storage there is nothing to show, so the viewer closes after the toast.
        if (files == null) {
            finish();
            return;
        }

        backButton = findViewById(R.id.actionbar_back);
        counterText = findViewById(R.id.actionbar_text);
        deleteButton = findViewById(R.id.actionbar_delete);

        backButton.setOnClickListener(clickListener);
        counterText.setText(currentPosition + 1 + "/" + files.length);
        deleteButton.setOnClickListener(clickListener);

        // Indexes files with the caller's position directly, so "pos" must be below files.length.
        currentPath = files[currentPosition].getAbsolutePath();

        adapter = new AudioPagerAdapter(ShowVoiceNotes.this, files);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition, true);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes so a later refreshPager starts from
                // the page the user is on.
                currentPosition = position;
                currentPath = files[pager.getCurrentItem()].getAbsolutePath();
                counterText.setText(currentPosition + 1 + "/" + files.length);
            }
        });

        interstitialAd = AdManager.createInterstitial(this, getString(R.string.delete_interstitialad));
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                adLoadFailed=true;
            }

            @Override
            public void c() {
                super.c();
                // When c() runs, a new request built through c_2.a_2 is passed to a(), and the
                // pager refreshes so a note deleted while that branch was taken disappears.
                interstitialAd.a(new c_2.a_2().a());
                refreshPager();
            }
        });
    }
}
