/*
 * Lists the voice notes in the app's voice-notes folder as a grid, newest first, with tap to open
 * and long press for multi-selection. Each onResume runs setupViews, which binds the views, sizes
 * the grid columns after the first layout, calls loadFiles to fill the parallel filePaths and
 * fileNames lists, and builds a fresh adapter from them. Outside selection mode a tap opens
 * ShowVoiceNotes at that index. A long press turns selection mode on, and taps then select through
 * openItem or unselect through updateSelection. Selection state is spread over selectedPaths,
 * selections, selectedCount and the adapter's flags, and GalleryVoiceNotesActivity's menu items
 * are shown or hidden as the count leaves or reaches zero.
 */
package com.evlavio.tgcleaner.voicenotes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavio.tgcleaner.AppPaths;
import com.evlavio.tgcleaner.FileUtils;
import com.evlavio.tgcleaner.GalleryVoiceNotesActivity;
import com.evlavio.tgcleaner.R;
import com.evlavio.tgcleaner.adapters.VoiceNotesGridAdapter;
import com.evlavio.tgcleaner.model.VoiceNoteItem;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VoiceNotesFragment extends Fragment implements
        VoiceNotesGridAdapter.ViewHolder.ClickListener {

    /**
     * Holds the selected paths in selection order; a slot freed by an unselect holds the literal
     * string "null" so later entries keep their 1-based positions.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    ArrayList<String> filePaths = new ArrayList<String>();
    ArrayList<String> fileNames = new ArrayList<String>();
    public Boolean selectionMode = false;
    /**
     * Pairs each selected item's path with its 1-based slot in selectedPaths, so an unselect can
     * find that slot again.
     */
    ArrayList<SelectionEntry> selections;
    VoiceNotesGridAdapter gridAdapter;
    RelativeLayout emptyView;
    /**
     * selectMode records the last action given to updateSelection: 1 to select, 0 to unselect.
     */
    int clickedPosition, selectedCount, selectMode;
    private int selectedPosition;
    RecyclerView recyclerView;
    String lastSelectedPath, currentPath;
    View rootView;
    File directory;
    private File[] files;
    String appName;

    class SelectionEntry {
        String path;
        int position;

        public SelectionEntry(String path, int position) {

            this.path = path;
            this.position = position;
        }

    }

    /**
     * Finds the file's row in the MediaStore audio table by its _data path. If there is no row
     * and the file exists, one is inserted. Returns null when the file is missing.
     */
    private Uri getMediaUri(File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "_data=? ", new String[] { filePath }, null);
        if ((cursor != null) && (cursor.moveToFirst())) {

            // The cursor is closed on this branch and the other before returning, and the row id
            // becomes the last path segment of the audio content URI.
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();

            Uri uri = Uri.withAppendedPath(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
                            + id);
            return uri;
        } else {
            if (cursor != null)
                cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                // Only the _data column is filled; insert returns the URI of the new row.
                values.put(MediaStore.Audio.Media.DATA, filePath);

                return getActivity().getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Toggles clickedPosition in the adapter, then updates the slot bookkeeping: action 1 adds
     * path, and action 0 removes the slot recorded for currentPath. Callers set clickedPosition
     * and currentPath first.
     */
    private void updateSelection(String path, int action) {
        String temp;
        int position = 0;
        gridAdapter.toggleSelection(clickedPosition);

        if (action == 1) {  // item selected
            boolean isEmpty = false;
            int i = 0; // returns first null position
            while (i < selectedPaths.size()) {
                temp = selectedPaths.get(i);
                if (temp.equalsIgnoreCase("null")) {
                    isEmpty = true;
                    break;
                }
                i++;
            }

            if (isEmpty == true) {
                // Reuses the first freed slot: with ["a","null","c"], i is 1, remove drops that
                // first "null", the path goes to index 1 and its 1-based position is 2.
                position = i + 1;

                selectedPaths.remove("null");
                selectedCount = selectedCount + 1;
                selectedPaths.add(i, path);
            } else {
                selectedPaths.add(path);
                selectedCount += 1;
                // With no free slot, the path is appended and its position equals the new count,
                // so a third selection gets 3.
                position = selectedCount;
            }

            // store the item in the selections array with a position
            SelectionEntry sentry = new SelectionEntry(currentPath, position);
            selections.add(sentry);

        } else if (action == 0) { // item unselected
            String remPath = path;
            // get the actual position of the selected item from the
            // stored selection entries
            for (int index = 0; index < selections.size(); index++) {
                if (currentPath.equalsIgnoreCase(selections.get(index).path)) {

                    selectedPosition = selections.get(index).position;
                    // The passed path, which callers set to the last selected path, is replaced by
                    // the path stored in this item's own slot.
                    remPath = selectedPaths.get(selectedPosition-1);

                    //remove the matched selection entry
                    selections.remove(index);
                    break;
                }

            }

            selectedCount = selectedCount - 1;
            selectedPaths.remove(remPath);

            // Puts the "null" marker back at the freed index so the other entries keep their
            // positions: unselecting slot 2 of ["a","b","c"] gives ["a","null","c"].
            selectedPaths.add(selectedPosition-1, "null");

        }
        // when items are unselected completely, hide the contextual view
        if (selectedCount == 0) {
            GalleryVoiceNotesActivity.menuItemPrimary.setVisible(false);
            GalleryVoiceNotesActivity.menuItemSecondary.setVisible(false);
            // Clearing here also drops leftover "null" markers, so the next selection starts again
            // at position 1.
            selectedPaths.clear();
            selectionMode = false;
        } else
            GalleryVoiceNotesActivity.menuItemPrimary.setVisible(true);

    }

    /**
     * Resets the lists and the count, then refills filePaths and fileNames in the same
     * newest-first order ShowVoiceNotes uses, so a grid position equals a pager index.
     */
    private void loadFiles(){
        filePaths.clear();
        fileNames.clear();
        selectedPaths.clear();

        selectedCount = 0;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(Environment.getExternalStorageDirectory(),
                    AppPaths.ROOT_FOLDER + "/" + AppPaths.VOICE_NOTES_FOLDER + "/");
            directory.mkdirs();
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        }

        if (directory != null && directory.isDirectory()) {
            files = FileUtils.listFiles(directory.getAbsolutePath(), FileUtils.VOICE_NOTE_FILTER);

            // The null check guards the sort and the copy loop; without a listing, both lists stay
            // empty and the empty view is shown.
            if (files != null) {

                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                for (int i = 0; i < files.length; i++) {
                    filePaths.add(files[i].getAbsolutePath());
                    fileNames.add(files[i].getName());
                }
            }
        }

        // Exactly one of the empty view and the grid is visible.
        if (filePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one item per file, taking path and name from the same index of the two parallel
     * lists.
     */
    private ArrayList<VoiceNoteItem> buildItems() {
        ArrayList<VoiceNoteItem> audItems = new ArrayList<>();

        for (int i = 0; i < fileNames.size(); i++) {
            VoiceNoteItem audItem = new VoiceNoteItem();
            audItem.setPath(filePaths.get(i));
            audItem.setName(fileNames.get(i));
            audItems.add(audItem);
        }
        return audItems;
    }

    private void setupViews() {
        appName = getResources().getString(
                R.string.app_name);

        recyclerView = rootView
                .findViewById(R.id.my_recycler_view_allvideos);
        emptyView = rootView
                .findViewById(R.id.lyout_novideo);

        selections = new ArrayList<SelectionEntry>();
        recyclerView.setHasFixedSize(true);

        // The column count needs the measured width, so it is computed on the first global layout,
        // and the listener removes itself so later layout passes do not repeat it.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int width = recyclerView.getMeasuredWidth();
                        float cellWidth = getResources()
                                .getDimension(
                                        R.dimen.column_width_category);
                        // Counts how many whole cells of column_width_category fit: 1080 px over
                        // 320 px gives 3. A width below one cell gives 0, which falls back to 3
                        // columns.
                        int columnCount = (int) Math.floor(width
                                / cellWidth);

                        if (columnCount == 0) {
                            recyclerView
                                    .setLayoutManager(new GridLayoutManager(getActivity(), 3));
                        } else {
                            recyclerView
                                    .setLayoutManager(new GridLayoutManager(getActivity(),
                                            columnCount));
                        }
                    }
                });

        // loadFiles toggles emptyView and recyclerView, so both must be bound above before it
        // runs.
        loadFiles();
        gridAdapter = new VoiceNotesGridAdapter(getActivity(), buildItems(), this);

        recyclerView.setAdapter(gridAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.audio_download,
                container, false);

        return rootView;
    }

    /**
     * Reloads and rebinds the grid the same way setupViews does, then drops all selection state
     * and hides both menu items, leaving selection mode.
     */
    public void refreshList() {

        loadFiles();
        gridAdapter = new VoiceNotesGridAdapter(getActivity(), buildItems(), this);
        recyclerView.setAdapter(gridAdapter);

        GalleryVoiceNotesActivity.menuItemPrimary.setVisible(false);
        GalleryVoiceNotesActivity.menuItemSecondary.setVisible(false);
        selectedPaths.clear();
        selections.clear();
        selectionMode = false;

    }

    /**
     * Selects the item at position: it stores the item's path in currentPath, makes sure the file
     * has a MediaStore row through getMediaUri, and adds the path through updateSelection.
     */
    private void openItem(int position) {
        gridAdapter.refreshSelection();

        // Uri.parse(...).getPath() turns the stored path string into a plain filesystem path.
        currentPath = Uri.parse(gridAdapter.getItems().get(position).getPath())
                .getPath();
        selectMode = 1;

        // Called so that a MediaStore row is inserted when the file has none.
        getMediaUri(new File(currentPath));

        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

        for (int i = 0; i < selectedPaths.size(); i++) {
            String fimg = selectedPaths.get(i);

            if (fimg.equalsIgnoreCase("null")) {
                break;
            }
        }
        updateSelection(currentPath, 1);

    }

    @Override
    public void onItemClick(int position) {

        if (selectionMode)  // for selecting the load of items
        {
            clickedPosition = position;

            if (gridAdapter.isSelected(position)) { // item already selected

                selectMode = 0; // 0 stands for un selection mode

                // selectedCount - 1 is at least 0 here because the tapped item is selected;
                // updateSelection swaps this value for the slot found by currentPath.
                lastSelectedPath = selectedPaths.get(selectedCount - 1);
                currentPath = Uri.parse(
                        gridAdapter.getItems().get(position).getPath()).getPath();

                updateSelection(lastSelectedPath, selectMode);
            } else {
                openItem(position);
            }
        } else {
            // Passes the grid position as "pos"; ShowVoiceNotes lists the same folder in the same
            // order, so the index points at the same note.
            Intent i = new Intent(getActivity(), ShowVoiceNotes.class);
            i.putExtra("pos", position);
            startActivity(i);
        }
    }

    /**
     * A long press toggles the item like a tap in selection mode, then turns selection mode on so
     * later taps select instead of opening the viewer.
     */
    @Override
    public boolean onItemLongClick(int position) {
        clickedPosition = position;
        if (gridAdapter.isSelected(position)) { // item already selected

            selectMode = 0; // 0 stands for un selection mode

            lastSelectedPath = selectedPaths.get(selectedCount - 1);
            currentPath = Uri.parse(
                    gridAdapter.getItems().get(position).getPath()).getPath();

            updateSelection(lastSelectedPath, selectMode);
        } else {
            openItem(position);
        }

        selectionMode = true;
        return true;
    }

    @Override
    public void onResume() {

        // setupViews runs on every resume, so notes deleted in ShowVoiceNotes are gone from the
        // grid on return, and a fresh selections list is created.
        super.onResume();
        setupViews();
    }
}
