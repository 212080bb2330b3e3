/*
 * Robolectric tests that drive the real launcher and viewer activities against voice-note files
 * created in a shadow external storage folder. Helpers create notes with set ages, launch the
 * grid, find cells by adapter position and read selection back from cell colours. Each cell lookup
 * first idles the main looper so pending layout and posted work have run. Playback goes through
 * ShadowMediaPlayer, which needs media info registered for each path.
 */
package com.evlavio.tgcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlavio.tgcleaner.voicenotes.ShowVoiceNotes;
import com.evlavio.tgcleaner.voicenotes.VoiceNotesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {

    private File folder;
    private ActivityController<GalleryVoiceNotesActivity> grid;

    @Before
    public void setUp() {
        // Mounted first, since the viewer finishes with an error Toast when storage is unmounted,
        // as the viewer test shows later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same path as AppPaths.ROOT_FOLDER/VOICE_NOTES_FOLDER, written out by hand.
        folder = new File(Environment.getExternalStorageDirectory(), "Telegram/Telegram Audio");
        folder.mkdirs();
    }

    /** Voice notes named in order, newest first, each one minute older than the one before. */
    private File[] notes(String... names) throws IOException {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            files[i].createNewFile();
            // A fixed base time minus i minutes, so names[0] is newest; for example, i=2 gets the
            // base minus 120000 ms.
            files[i].setLastModified(1_700_000_000_000L - i * 60_000L);
            // ShadowMediaPlayer rejects a data source with no registered info. Here 5000 is the
            // duration in ms and 0 the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        return files;
    }

    private GalleryVoiceNotesActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so the menu and fragment
        // exist when it returns.
        grid = Robolectric.buildActivity(GalleryVoiceNotesActivity.class).setup();
        // Idling lets work posted to the main looper, such as the fragment transaction's commit,
        // run before tests look at the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.get();
    }

    private View cell(int position) {
        RecyclerView view = grid.get().findViewById(R.id.my_recycler_view_allvideos);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so these
        // helpers suit only positions on screen.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> gridNames() {
        RecyclerView view = grid.get().findViewById(R.id.my_recycler_view_allvideos);
        List<String> names = new ArrayList<>();
        // The count comes from the adapter, and each name is read through cell(), which idles
        // every time.
        for (int i = 0; i < view.getAdapter().getItemCount(); i++)
            names.add(((TextView) cell(i).findViewById(R.id.voice_note_name)).getText().toString());
        return names;
    }

    private boolean selected(int position) {
        int colour = ((ColorDrawable) cell(position).findViewById(R.id.voice_note_name)
                .getBackground()).getColor();
        return colour == ContextCompat.getColor(grid.get(), R.color.cell_selected);
    }

    /** Taps the grid's cell and opens the viewer that the tap starts. */
    private ShowVoiceNotes openViewer(int position) {
        cell(position).performClick();
        // The tap only records the start; the viewer is then built from that same intent, since
        // Robolectric does not launch it.
        Intent intent = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(ShowVoiceNotes.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowVoiceNotes.class, intent).setup().get();
    }

    private String counter(ShowVoiceNotes viewer) {
        return ((TextView) viewer.findViewById(R.id.actionbar_text)).getText().toString();
    }

    private void click(ShowVoiceNotes viewer, int id) {
        viewer.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherListsVoiceNotesNewestFirstOrSaysThereAreNone() throws IOException {
        // Launched before any note exists, so this checks the empty case first and then the rescan
        // on resume.
        launch();
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.lyout_novideo).getVisibility());

        notes("new.ogg", "middle.OGG", "old.ogg");
        // A .txt file and a folder named like a note must both be left out of the grid.
        new File(folder, "text.txt").createNewFile();
        new File(folder, "folder.ogg").mkdir();
        // Pausing and then resuming is what makes the grid show the new files here.
        grid.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // "middle.OGG" shows the case-insensitive match, and the order follows modification time,
        // not the names.
        assertEquals(Arrays.asList("new.ogg", "middle.OGG", "old.ogg"), gridNames());
        assertEquals(View.GONE, grid.get().findViewById(R.id.lyout_novideo).getVisibility());
    }

    @Test
    public void longPressStartsMultiSelectAndTheLastUnselectEndsIt() throws IOException {
        notes("a.ogg", "b.ogg", "c.ogg");
        launch();

        // A long press starts selection mode, and after that a plain tap toggles a cell instead of
        // opening the viewer.
        cell(0).performLongClick();
        cell(1).performClick();
        assertTrue(selected(0) && selected(1) && !selected(2));
        assertTrue(GalleryVoiceNotesActivity.menuItemPrimary.isVisible());
        // Selecting also inserts into the content resolver; the first insert goes to the external
        // audio MediaStore table.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                shadowOf(grid.get().getContentResolver()).getInsertStatements().get(0).getUri());

        cell(0).performClick();
        assertTrue(GalleryVoiceNotesActivity.menuItemPrimary.isVisible());
        cell(1).performClick();
        assertFalse(selected(0) || selected(1));
        assertFalse(GalleryVoiceNotesActivity.menuItemPrimary.isVisible());
        assertFalse(GalleryVoiceNotesActivity.menuItemSecondary.isVisible());

        // A refresh drops the selections, so a later unselect finds its own slot.
        cell(0).performLongClick();
        cell(1).performClick();
        ((VoiceNotesFragment) grid.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).refreshList();
        // After refreshList the earlier picks are gone, so cell 1 is the only selection and one
        // tap clears it.
        cell(1).performLongClick();
        cell(1).performClick();
        assertFalse(selected(1));

        // Selection mode is over, so a plain tap opens the viewer again, and openViewer asserts
        // the intent's target.
        openViewer(2);
    }

    @Test
    public void deleteRemovesTheSelectedVoiceNotes() throws IOException {
        File[] files = notes("a.ogg", "b.ogg", "c.ogg");
        launch();

        // Selects a, c and b, then unselects b, so b's slot holds "null" when the delete runs.
        cell(0).performLongClick();
        cell(2).performClick();
        cell(1).performClick();
        cell(1).performClick();
        // clickMenuItem reaches onOptionsItemSelected with the primary item, which runs the delete
        // loop.
        shadowOf(grid.get()).clickMenuItem(R.id.menu_primary);

        assertFalse(files[0].exists() || files[2].exists());
        // The slot that b left holds "null", which is passed over: no file fails to delete.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(Arrays.asList("b.ogg"), gridNames());
        assertFalse(selected(0));
        assertFalse(GalleryVoiceNotesActivity.menuItemPrimary.isVisible());
    }

    @Test
    public void aSelectionThatRefillsAnUnselectedSlotIsDeleted() throws IOException {
        File[] files = notes("a.ogg", "b.ogg", "c.ogg", "d.ogg");
        launch();

        // Selects a, b and c, drops b, then adds d. Only b is left afterwards, so d's selection
        // held and was deleted with a and c.
        cell(0).performLongClick();
        cell(1).performClick();
        cell(2).performClick();
        cell(1).performClick();
        cell(3).performClick();
        shadowOf(grid.get()).clickMenuItem(R.id.menu_primary);

        assertEquals(Arrays.asList("b.ogg"), gridNames());
    }

    @Test
    public void aTapOpensTheViewerAtThatNote() throws IOException {
        notes("a.ogg", "b.ogg", "c.ogg");
        launch();

        ShowVoiceNotes viewer = openViewer(1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The viewer opens at the tapped position, and its counter is 1-based: position 1 of 3
        // shows "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter(viewer));

        pager.setCurrentItem(2);
        assertEquals("3/3", counter(viewer));
        click(viewer, R.id.actionbar_back);
        assertTrue(viewer.isFinishing());

        // Rebuilding the viewer from the same intent with storage unmounted makes it finish at
        // once with a Toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(Robolectric.buildActivity(ShowVoiceNotes.class, viewer.getIntent()).setup()
                .get().isFinishing());
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPlaysAndPausesThePageNoteAndReleasesItWhenThePageGoes() throws IOException {
        notes("a.ogg", "b.ogg", "c.ogg");
        launch();
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is created, since the page's player cannot be reached
        // from the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ShowVoiceNotes viewer = openViewer(0);
        ViewPager pager = viewer.findViewById(R.id.pager);
        TextView play = pager.getChildAt(0).findViewById(R.id.audio_play);
        assertEquals("a.ogg",
                ((TextView) pager.getChildAt(0).findViewById(R.id.audio_name)).getText());

        // The first tap creates, prepares and starts the player, so players.get(0) is this page's
        // player.
        play.performClick();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(new File(folder, "a.ogg").getAbsolutePath()),
                player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("Pause", play.getText());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Play", play.getText());

        // Jumping to page 2 without animation puts page 0 outside the kept range. Its view is
        // removed, the detach fires and the player is released, which the shadow reports as END.
        pager.setCurrentItem(2, false);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void deleteInTheViewerKeepsThePositionAndTheGridLeavesTheNoteOut() throws IOException {
        File[] files = notes("a.ogg", "b.ogg", "c.ogg");
        launch();

        ShowVoiceNotes viewer = openViewer(2);
        // Deleting c, the third of three, leaves the counter at "2/2" and the adapter at two
        // pages.
        click(viewer, R.id.actionbar_delete);
        assertFalse(files[2].exists());
        assertEquals("2/2", counter(viewer));
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        grid.pause().resume();
        assertEquals(Arrays.asList("a.ogg", "b.ogg"), gridNames());

        click(viewer, R.id.actionbar_delete);
        assertEquals("1/1", counter(viewer));
        click(viewer, R.id.actionbar_delete);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aDeleteWhileTheInterstitialIsNotLoadedRefreshesTheViewer() throws IOException {
        File[] files = notes("a.ogg", "b.ogg", "c.ogg");
        launch();
        cell(0).performClick();
        // Only create() runs here, not setup(), so the viewer is not resumed when the delete is
        // tapped.
        ShowVoiceNotes viewer = Robolectric.buildActivity(ShowVoiceNotes.class,
                shadowOf(grid.get()).getNextStartedActivity()).create().get();

        viewer.findViewById(R.id.actionbar_delete).performClick();
        assertFalse(files[0].exists());
        // Deleting a from three leaves "1/2": the viewer stays at index 0, which now holds b.
        assertEquals("1/2", counter(viewer));

        // Idling runs work posted to the main looper before the pager moves and the next delete.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        viewer.findViewById(R.id.actionbar_delete).performClick();
        assertEquals("1/1", counter(viewer));
    }
}
