/*
 * Binds a list of Folder records to RecyclerView rows, each showing a name and a video count, and
 * tracks which rows the user has selected. Selection is a SparseBooleanArray keyed by adapter
 * position: toggleSelection flips one key and redraws that row, onBindViewHolder reads the key to
 * pick the row background, and clearSelections empties the set and redraws every row. The list
 * given to the constructor is kept by reference, so removeItem also shrinks the caller's list.
 */
package com.norsavo.hdvideoplayer.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Models.Folder;
import com.norsavo.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.FolderViewHolder> {

    private List<Folder> folders;
    private Context context;
    /**
     * Holds only true entries, because a deselect deletes the key instead of storing false; size()
     * is therefore exactly the number of selected rows.
     */
    private SparseBooleanArray selectedItems;

    public FoldersAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {

        Folder folder = folders.get(position);
        holder.folderName.setText(folder.getName());
        // The count is appended straight after the R.string.total text with no separator added
        // here, so a folder with 12 videos shows that string followed by 12.
        holder.totalVideos.setText(context.getString(R.string.total) + folder.getTotalVideos());

        // Highlight the item if it's selected
        if (selectedItems.get(position, false)) {
            // Both branches set a background because holders are reused; without the else branch a
            // recycled row would keep the highlight of the row it showed before.
            holder.setItemActivated();
        } else {
            holder.setItemDeactivated();
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void removeItem(int position) {
        // The list shrinks before notifyItemRemoved so getItemCount already matches when
        // RecyclerView reacts; every row after position moves up by one.
        folders.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);

        // Redraws only this row, which makes onBindViewHolder pick the new background.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps keys in ascending order, so the result runs from the lowest
            // selected position to the highest, e.g. toggling 5 then 2 yields [2, 5].
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }


    static class FolderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout folderItemLayout;
        TextView folderName;
        TextView totalVideos;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderItemLayout = (RelativeLayout) itemView.findViewById(R.id.folder_item_layout);
            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            totalVideos = (TextView) itemView.findViewById(R.id.tv_total_videos);
        }

        public void setItemActivated() {
            folderItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated() {
            folderItemLayout.setBackgroundResource(R.color.colorPrimary);
        }

    }
}
