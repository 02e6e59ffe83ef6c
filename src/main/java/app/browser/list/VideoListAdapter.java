/*
 * Backs a RecyclerView of mixed rows chosen by each AdItem's mode: 0 video rows, 1 folder rows, 2
 * file rows and 3 banner ad rows. allItems holds the full set given to updateItems, while
 * displayedItems is what is shown: it is narrowed by the name filter and padded with inserted ad
 * rows by insertAds. Row clicks report the item with its index in allItems to the
 * ItemActionListener. A long press enters selection mode, which is tracked both in selectedItems
 * and in each item's selected flag, and clearSelection leaves it. After every selection change the
 * listener is told and all rows are rebound.
 */
package app.browser.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import player.core.ads.AdConfig;
import player.core.ads.AdItem;
import player.core.ads.AdPlaceholder;
import player.core.prefs.Prefs;
import app.media.scan.FileUtils;
import app.media.scan.FileItem;
import app.media.scan.FolderInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Activity activity;
    public ItemActionListener listener;
    public RequestOptions requestOptions;
    /**
     * Read from preferences in updateItems; the value 1 makes file rows show the modified text
     * instead of the size.
     */
    public int sortType;
    /**
     * Shared by file and folder rows, so one 500 ms click debounce window spans both kinds.
     */
    public long lastClickTime;
    public boolean selectionMode;
    public boolean adsEnabled;
    /**
     * Stops insertAds from adding ads twice; updateItems and publishResults reset it to false.
     */
    public boolean adsInserted;

    public AdConfig adConfig;
    /**
     * Unfiltered items, used as the filter's source and for the positions reported on click.
     */
    public ArrayList<AdItem> allItems;
    public ArrayList<AdItem> displayedItems = new ArrayList<>();
    /**
     * Must stay in step with each item's selected flag; every toggle updates both.
     */
    public ArrayList<AdItem> selectedItems = new ArrayList<>(16);

    public VideoListAdapter(Activity activity, ItemActionListener listener, boolean adsEnabled, AdConfig adConfig) {

        allItems = new ArrayList<>();
        selectionMode = false;
        this.activity = activity;
        this.listener = listener;
        this.adsEnabled = adsEnabled;
        this.adConfig = adConfig;
        requestOptions = new RequestOptions();
        float cornerRadius = activity.getResources().getDimension(R.dimen.placeholder_radius);
        // Crops to fill first, then rounds the corners with the placeholder radius, truncated to
        // whole pixels.
        Transformation<Bitmap>[] array = new Transformation[]{new CenterCrop(), new RoundedCorners((int) cornerRadius)};
        requestOptions = requestOptions.transform(new MultiTransformation<>(array));
    }

    /**
     * Used for both video (type 0) and plain file (type 2) rows.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView filePath;
        public TextView duration;
        public TextView fileSize;
        public TextView name;
        public ImageView thumb;
        public CheckBox checkBox;
        public ImageView favourite;

        public FileViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_filename);
            filePath = itemView.findViewById(R.id.tv_file_path);
            fileSize = itemView.findViewById(R.id.tv_file_size);
            duration = itemView.findViewById(R.id.tv_duration);
            thumb = itemView.findViewById(R.id.iv_thumb);
            favourite = itemView.findViewById(R.id.iv_favourite);

            checkBox = itemView.findViewById(R.id.cb_select);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks the item up in displayedItems, because adapter positions include ad rows and
            // follow the filtered list.
            AdItem item = displayedItems.get(getAbsoluteAdapterPosition());
            if (selectionMode) {
                if (item.selected) {
                    item.selected = false;
                    selectedItems.remove(item);
                } else {
                    item.selected = true;
                    selectedItems.add(item);
                }
                // Deselecting the last selected item leaves selection mode.
                if (selectedItems.size() == 0) {
                    selectionMode = false;
                }
                listener.onSelectionChanged();
                notifyDataSetChanged();
            } else {
                // ignore clicks within 500 ms of the previous one
                long currentTime = System.currentTimeMillis();
                // Debounce: lastClickTime is updated on every click, including ignored ones. For
                // example, taps at 1000, 1300 and 1700 ms open only the first, since 1700 is not
                // past 1300 + 500.
                if (currentTime > (lastClickTime + 500L)) {
                    // Reports the index in the unfiltered list, not the row position; indexOf
                    // gives -1 if the item is absent.
                    int dataPosition = allItems.indexOf(item);
                    listener.onItemClicked(item, dataPosition);
                }
            }
            lastClickTime = System.currentTimeMillis();
        }

        @Override
        public boolean onLongClick(View view) {
            AdItem item = displayedItems.get(getAbsoluteAdapterPosition());
            if (item.selected) {
                item.selected = false;
                selectedItems.remove(item);
            } else {
                item.selected = true;
                selectedItems.add(item);
            }
            selectionMode = true;
            listener.onSelectionChanged();
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Folder rows only open on click and take no part in selection.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView fileName;
        public TextView videoCount;
        public ImageView thumb;

        public FolderViewHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.iv_file_thumb);
            fileName = itemView.findViewById(R.id.tv_filename);
            videoCount = itemView.findViewById(R.id.tv_video_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > (lastClickTime + 500L)) {
                AdItem item = displayedItems.get(getAbsoluteAdapterPosition());
                int dataPosition = allItems.indexOf(item);
                listener.onItemClicked(item, dataPosition);
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ll_ad_holder);
        }
    }

    /**
     * Replaces selectedItems with a new list and clears the selected flag of every displayed item.
     */
    public void clearSelection() {
        selectionMode = false;
        selectedItems = new ArrayList<>();
        listener.onSelectionChanged();
        for (AdItem item : displayedItems) {
            if (item.selected) {
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True if any selected item is not a favourite; an empty selection gives false.
     */
    public boolean hasUnmarkedSelection() {
        for (AdItem item : selectedItems) {
            if (!item.details.favourite) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return displayedItems != null ? displayedItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's mode is used directly as its view type, which onCreateViewHolder and
        // onBindViewHolder map to layouts.
        return displayedItems != null ? displayedItems.get(position).mode : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // Types 0 and 2 share FileViewHolder; only type 0 also fills the folder label and
        // duration.
        if (viewType == 0 || viewType == 2) {

            FileViewHolder viewHolder = (FileViewHolder) holder;
            FileItem item = displayedItems.get(position).details;
            viewHolder.name.setText(item.name);
            if (1 == sortType) {
                viewHolder.fileSize.setText(item.modifiedText);
            } else {
                viewHolder.fileSize.setText(item.sizeText);
            }
            if (viewType == 0) {
                viewHolder.filePath.setText(item.folderLabel);
                viewHolder.duration.setText(item.durationText);
            }

            if (displayedItems.get(position).details.favourite) {
                viewHolder.favourite.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favourite.setVisibility(View.GONE);
            }

            // The listener is set again on every bind and toggles selection the same way a row
            // click does in selection mode.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdItem item = displayedItems.get(position);
                    if (item.selected) {
                        item.selected = false;
                        selectedItems.remove(item);
                    } else {
                        item.selected = true;
                        selectedItems.add(item);
                    }
                    if (selectedItems.size() == 0) {
                        selectionMode = false;
                    }
                    listener.onSelectionChanged();
                    notifyDataSetChanged();
                }
            });

            // Checkboxes appear only in selection mode, checked from the item's selected flag.
            if (selectionMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (displayedItems.get(position).selected) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            // Loads the thumbnail from the file path with the rounded center-crop options.
            Glide.with(holder.itemView.getContext())
                    .load(item.path)
                    .placeholder(R.drawable.bg_placeholder)
                    .apply(requestOptions)
                    .into(viewHolder.thumb);

            return;
        }

        if (viewType == 1) {

            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            FolderInfo folder = displayedItems.get(position).payload;
            viewHolder.fileName.setText(folder.name);
            // A count of 0 hides the label, 1 uses the singular string and larger counts use the
            // plural one, with the number placed before the text.
            if (0 == folder.videoCount) {
                viewHolder.videoCount.setVisibility(View.GONE);
            } else if (1 == folder.videoCount) {
                viewHolder.videoCount.setVisibility(View.VISIBLE);
                viewHolder.videoCount.setText(folder.videoCount + activity.getString(R.string.video_count));
            } else {
                viewHolder.videoCount.setVisibility(View.VISIBLE);
                viewHolder.videoCount.setText(folder.videoCount + activity.getString(R.string.videos_count));
            }

            // Names starting with "." are drawn at 60% opacity.
            if (folder.name.startsWith(".")) {
                viewHolder.thumb.setAlpha(0.6f);
                viewHolder.fileName.setAlpha(0.6f);
            } else {
                viewHolder.thumb.setAlpha(1f);
                viewHolder.fileName.setAlpha(1f);
            }

            Glide.with(holder.itemView.getContext())
                    .load(R.drawable.folder_icon)
                    .placeholder(R.drawable.bg_placeholder)
                    .apply(requestOptions)
                    .into(viewHolder.thumb);

            return;
        }

        // Only type 3 is bound as an ad; any other unknown type is left as it is.
        if (viewType != 3) {
            return;
        }

        try {

            AdViewHolder viewHolder = (AdViewHolder) holder;
            // An AdView is built on every bind, but it is attached only if the container is still
            // empty. It stays hidden until onAdLoaded makes it visible, and any exception during
            // setup is swallowed.
            AdView adView = new AdView(activity);
            adView.setAdSize(adConfig.adSize);
            adView.setAdUnitId(adConfig.adUnitId);
            adView.setVisibility(View.GONE);
            // One child means an earlier bind already attached an ad to this recycled holder.
            if (1 == viewHolder.adContainer.getChildCount()) {
                return;
            }
            viewHolder.adContainer.addView(adView);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(FileUtils.buildAdRequest());

        } catch (Exception e) {
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_video, parent, false);
            return new FileViewHolder(view);
        } else if (1 == viewType) {
            view = inflater.inflate(R.layout.item_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (2 == viewType) {
            view = inflater.inflate(R.layout.item_file, parent, false);
            return new FileViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    /**
     * Removes the item from both lists without notifying; the caller must refresh.
     */
    public void removeItem(AdItem item) {
        allItems.remove(item);
        displayedItems.remove(item);
    }

    /**
     * Adds ad rows into displayedItems once per list load. With a firstPosition of 2, a
     * repeatInterval of 3 and items a0 to a5, the result is a0 a1 AD a2 a3 a4 AD a5. A null ad
     * size only triggers a refresh, and if firstPosition is not below the list size no ads are
     * added.
     */
    public void insertAds(AdConfig config) {

        adConfig = config;
        int currentCount, currentPosition;
        long adFirstPosition, adRepeatInterval;
        adFirstPosition = config.firstPosition;
        adRepeatInterval = config.repeatInterval;
        boolean isFirstItem = false;
        if (config.adSize == null) {
            notifyDataSetChanged();
            return;
        }
        try {
            if (!adsInserted) {
                if (displayedItems != null && !displayedItems.isEmpty()) {
                    currentCount = 0;
                    currentPosition = 0;
                    // first ad at the start position, then one after every repeat interval of items
                    while (currentPosition < displayedItems.size()) {
                        if (!isFirstItem && currentPosition == adFirstPosition) {
                            AdItem firstAd = new AdItem(0, new AdPlaceholder());
                            displayedItems.add(currentPosition, firstAd);
                            isFirstItem = true;
                            currentCount = 0;
                        } else if (isFirstItem && adRepeatInterval > 0 && currentCount > 0 && 0 == (currentCount % adRepeatInterval)) {
                            AdItem repeatedAd = new AdItem(0, new AdPlaceholder());
                            displayedItems.add(currentPosition, repeatedAd);
                            currentCount = 0;
                        } else {
                            currentCount++;
                        }
                        currentPosition++;
                    }
                    // Set only when a non-empty list was processed, so an empty list can still get
                    // ads on a later call.
                    adsInserted = true;
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces both lists with the given items and drops any selection. With a non-null filter,
     * the filter runs and ads are not inserted. The immediate refresh shows the unfiltered list
     * until the filter publishes its results.
     */
    public void updateItems(ArrayList<AdItem> items, String filter) {

        sortType = Prefs.getInt("key_sort_type_video", 1);
        displayedItems.clear();
        allItems.clear();
        displayedItems.addAll(items);
        allItems.addAll(items);
        selectionMode = false;
        selectedItems.clear();
        adsInserted = false;
        if (filter != null) {
            itemFilter.filter(filter);
            notifyDataSetChanged();
            return;
        }
        if (adsEnabled) {
            insertAds(adConfig);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    /**
     * Matches a case-insensitive substring of details.name against allItems, and an empty query
     * keeps all items. Because the results come from allItems, ad rows are dropped from
     * displayedItems.
     */
    public final Filter itemFilter = new Filter() {

        @Override
        public FilterResults performFiltering(CharSequence convertText) {

            ArrayList<AdItem> items = new ArrayList<>();
            if (!(convertText.toString().isEmpty())) {
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).details.name.toLowerCase().contains(convertText.toString().toLowerCase())) {
                        items.add(allItems.get(i));
                    }
                }
            } else {
                items.addAll(allItems);
            }

            FilterResults result = new FilterResults();
            result.values = items;
            return result;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults result) {

            // The current rows are cleared only when a result arrived, so a null result leaves the
            // list unchanged.
            if (0 < displayedItems.size() && result != null) {
                displayedItems.clear();
            }
            if (result != null) {
                displayedItems.addAll((List<? extends AdItem>) result.values);
            }
            // The filtered list holds no ads, so the flag is reset to let a later insertAds call
            // add them.
            adsInserted = false;
            notifyDataSetChanged();
        }

    };

    public interface ItemActionListener {

        void onItemClicked(AdItem item, int position);

        void onSelectionChanged();
    }

}
