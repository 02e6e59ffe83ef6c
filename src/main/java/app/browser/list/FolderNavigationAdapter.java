/*
 * Shows the chain of opened folders as a breadcrumb row, one entry per element of the folders
 * list, each followed by " / " and with the last (current) folder in bold. The adapter never adds
 * folders itself; callers fill the public folders list. Clicking an entry trims the list so that
 * the clicked folder becomes the last one, refreshes the row, then asks the listener, cast to
 * FoldersFragment, to reload folders.
 */
package app.browser.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;

import player.core.ads.AdGroup;
import app.favourites.FoldersFragment;

import java.util.ArrayList;

public class FolderNavigationAdapter extends RecyclerView.Adapter {

    public final NavigationListener listener;
    public final LayoutInflater inflater;
    public final ArrayList<AdGroup> folders;

    public FolderNavigationAdapter(Context context, NavigationListener listener) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        folders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NavigationViewHolder viewHolder = (NavigationViewHolder) holder;
        AdGroup folder = folders.get(position);
        viewHolder.folderName.setText(folder.name + " / ");

        // The last entry is the folder currently open, so it alone is drawn bold.
        if (position == getItemCount() - 1) {

            // Keeps the view's current typeface family and only applies the bold style.
            viewHolder.folderName.setTypeface(viewHolder.folderName.getTypeface(), Typeface.BOLD);

        } else {

            // Recycled views may still be bold from an earlier last position, so every other entry
            // is reset to the normal style.
            viewHolder.folderName.setTypeface(null, Typeface.NORMAL);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_folder_navigation, parent, false);
        return new NavigationViewHolder(view);
    }

    public class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView folderName;

        public NavigationViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            folderName = itemView.findViewById(R.id.tv_folder_name);
        }

        @Override
        public void onClick(View view) {

            // drop every folder after the clicked one
            int currentPosition = getAbsoluteAdapterPosition();
            // Pops from the end until the clicked position is last; e.g. with 4 folders and a
            // click on position 1, indices 3 and 2 are removed, leaving 0 and 1.
            while (currentPosition < folders.size() - 1) {
                folders.remove(folders.size() - 1);
            }
            // A full refresh is needed because rows are removed and the new last entry must turn
            // bold.
            notifyDataSetChanged();

            ((FoldersFragment) listener).loadFolders(false);
        }
    }

    public interface NavigationListener {

    }
}
