/*
 * Binds a list of VoiceNoteItem to cells and keeps a per-position selection flag that tints each
 * cell's name. Taps and long presses go from ViewHolder to the ClickListener given at
 * construction, which decides what to toggle. toggleSelection then flips the flag and redraws just
 * that cell.
 */
package com.evlavio.tgcleaner.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlavio.tgcleaner.R;
import com.evlavio.tgcleaner.model.VoiceNoteItem;

import java.util.ArrayList;

/**
 * Grid cells over the voice notes, each showing the file's name; a selected cell has another
 * colour.
 */
public class VoiceNotesGridAdapter extends RecyclerView.Adapter<VoiceNotesGridAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, held by reference: getItems hands back the same list, and changes to it
     * show only after a notify call.
     */
    private ArrayList<VoiceNoteItem> items;
    private ViewHolder.ClickListener clickListener;
    /**
     * Keyed by adapter position, not by item, so flags stay on positions when the list shifts. An
     * absent key reads as false.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VoiceNotesGridAdapter(Context context, ArrayList<VoiceNoteItem> items,
                                 ViewHolder.ClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        public interface ClickListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }

        TextView name;
        private ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.voice_note_name);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is being
            // removed, and that value is passed on as is.
            listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.onItemLongClick(getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.voice_note_cell, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // The colour goes on the name view's background, which the test reads back as a
        // ColorDrawable to tell whether a cell is selected.
        holder.name.setBackgroundColor(ContextCompat.getColor(context,
                isSelected(position) ? R.color.cell_selected : R.color.cell));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        // For example, if position 2 is absent it reads false, so true is stored; a second call
        // stores false again.
        selectedItems.put(position, !isSelected(position));
        notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    /**
     * Redraws every cell with its selection state, which is kept.
     */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    public ArrayList<VoiceNoteItem> getItems() {
        return items;
    }
}
