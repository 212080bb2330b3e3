/*
 * Sets up the grid fragment and keeps the menu's two items in static fields for the fragment. A
 * tap on the primary item becomes file deletes followed by at most one grid reload. FileDeleter
 * runs its callback before deleteFile returns, so the count is complete once the loop ends.
 */
package com.evlavio.tgcleaner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evlavio.tgcleaner.helpers.FileDeleter;
import com.evlavio.tgcleaner.voicenotes.VoiceNotesFragment;

import java.io.File;

/**
 * The launcher: hosts the voice notes grid. Its menu's primary item deletes the selected voice
 * notes; the fragment shows and hides both items.
 */
public class GalleryVoiceNotesActivity extends AppCompatActivity {

    /**
     * Static so the fragment can reach them; they stay null until onCreateOptionsMenu has run.
     */
    public static MenuItem menuItemPrimary, menuItemSecondary;

    private VoiceNotesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the framework restores the fragment into android.R.id.content, so it
        // is looked up first and a second grid is not stacked on it.
        fragment = (VoiceNotesFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new VoiceNotesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.voice_notes, menu);
        menuItemPrimary = menu.findItem(R.id.menu_primary);
        menuItemSecondary = menu.findItem(R.id.menu_secondary);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_primary)
            return super.onOptionsItemSelected(item);

        // Unselected slots hold the placeholder "null", which names no file. The grid reloads
        // once, after the last delete.
        final int[] deleted = {0};
        for (String path : fragment.selectedPaths) {
            if (!path.equals("null"))
                new FileDeleter().deleteFile(this, new File(path), () -> deleted[0]++);
        }
        // Where every delete fails, each one has shown its own Toast and the grid is left as it
        // was.
        if (deleted[0] > 0)
            fragment.refreshList();
        return true;
    }
}
