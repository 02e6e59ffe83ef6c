/*
 * Browses device storage folder by folder, showing subfolders and videos in one list with a
 * horizontal breadcrumb of the levels visited. Each entry in `navigationAdapter.folders` is a
 * level. Opening a folder pushes an `AdGroup` that holds a copy of the current items and the
 * scroll position, and `onRefresh` pops it to step back. `loadFolders` runs a `FileScanTask` on a
 * background thread, and the task hands its items back through `onResult`. Views are bound in
 * `onCreateView`, adapters are built in `onActivityCreated`, and only after that can
 * `loadStorageRoots` seed the root level and start the first scan. Selecting items shows the
 * share, delete, favourite, rename and details actions.
 */
package app.favourites;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.VideoPlayerActivity;

import app.browser.list.FolderNavigationAdapter;
import app.browser.list.VideoListAdapter;
import player.core.events.FlagState;
import player.core.events.ItemList;
import player.core.events.SelectionState;
import player.core.events.SessionHandle;
import player.core.ads.AdConfig;
import player.core.ads.AdGroup;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;
import app.media.scan.FileUtils;
import app.media.scan.FileItem;
import app.media.scan.FileScanTask;
import app.media.scan.FolderScanner;

import app.media.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoldersFragment extends FileActionsFragment implements VideoListAdapter.ItemActionListener, FolderScanner.ResultCallback, FolderNavigationAdapter.NavigationListener {
    
    /**
     * Records the first visible row when a folder is opened, so that `onRefresh` can scroll back
     * to it.
     */
    public LinearLayoutManager layoutManager;
    public RecyclerView folderList;
    public RecyclerView navigationList;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout emptyLayout;
    public LinearLayout adHolderBottom;

    public VideoListAdapter folderAdapter;
    public FolderNavigationAdapter navigationAdapter;

    /**
     * Empty until `loadStorageRoots` finds a storage root other than the primary one; it is passed
     * to every `FileScanTask`.
     */
    public String currentPath;
    public LottieAnimationView loadingView;
    public ImageView emptyImage;
    public Menu optionsMenu;
    /**
     * True from the start of a scan or folder descent until `onResult` runs; while it is set,
     * `onRefresh` ignores back requests and `isEnabled` returns false.
     */
    public boolean loading = false;
    /**
     * Set when a secondary storage root exists. It changes the root entry's label and the stack
     * depth that `loadFolders` treats as the first level (2 instead of 1).
     */
    public boolean hasExternalStorage;

    @Override
    public void onResult(ArrayList<AdItem> items) {
        this.loading = false;
        try {
            this.refreshLayout.setEnabled(true);
            this.refreshLayout.setRefreshing(false);

            this.folderAdapter.updateItems(items, null);

            if (this.folderAdapter.getItemCount() == 0) {
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
            } else {
                this.emptyLayout.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
            }

            // Replacing the items invalidates any earlier selection, so it is cleared to keep the
            // menu state consistent.
            folderAdapter.clearSelection();
        } catch (Exception e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_purple,
                android.R.color.holo_blue_dark);
        // A swipe reloads the current level from scratch (`loadFolders(true)`). The Lottie view is
        // hidden because the swipe spinner already shows progress.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = true;
                loadFolders(true);
                loadingView.setVisibility(View.GONE);
            }
        });
        // Swiping stays off until the first `onResult` turns it back on.
        this.refreshLayout.setEnabled(false);

        Glide.with(this.getLifecycleActivity()).load(R.drawable.empty).into(this.emptyImage);

        this.layoutManager = new LinearLayoutManager(this.getLifecycleActivity());
        // The list adapter gets the reward-ad flag and a banner config built from the remote
        // config keys for the folders screen.
        this.folderAdapter = new VideoListAdapter(this.getLifecycleActivity(),  this, FileUtils.isRewardAdActive(adConfig), buildBannerConfig(this.adConfig.remoteConfig.getString("ad_id_banner_folders"), this.adConfig.remoteConfig.getString("ad_type_banner_folders")));
        this.navigationAdapter = new FolderNavigationAdapter(this.getLifecycleActivity(), this);

        this.folderList.setLayoutManager(layoutManager);
        this.folderList.setAdapter(folderAdapter);
        this.navigationList.setLayoutManager(new LinearLayoutManager(this.getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.navigationList.setAdapter(navigationAdapter);

        this.hasExternalStorage = false;
        this.currentPath = "";

        // Request code 101. If the permission is already held, loading starts now; otherwise it
        // waits for the `FlagState` event handled in `onEvent`.
        if (LApplication.checkPermission(this.getLifecycleActivity(), 101)) {
            loadStorageRoots();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.getLifecycleActivity().getMenuInflater().inflate(R.menu.toolbar_menu_folders, menu);
        this.optionsMenu = menu;

        setMenuItemsVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);

        this.refreshLayout = view.findViewById(R.id.sr_main);
        this.folderList = view.findViewById(R.id.rv_list);
        this.navigationList = view.findViewById(R.id.rv_folder_navigation);
        this.loadingView = view.findViewById(R.id.lottie_view);
        this.emptyLayout = view.findViewById(R.id.ll_empty);
        this.emptyImage = view.findViewById(R.id.iv_empty);
        this.adHolderBottom = view.findViewById(R.id.ll_ad_holder_bottom);

        // Without this call, `onCreateOptionsMenu` would never be invoked and `optionsMenu` would
        // stay null.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagState flagState) {
        if (flagState.granted) {
            loadStorageRoots();
        } else {
            AppState.showShortToast(getLifecycleActivity(), R.string.please_allow_permissions);
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (LApplication.checkPermission(getLifecycleActivity(), 101)) {
                    loadStorageRoots();
                }
            } else {
                openAppSettings();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_share == item.getItemId()) {
            // Sharing is delegated: the selected items are posted as an `ItemList` event for
            // whatever subscriber handles it.
            EventBus.getDefault()
                    .post(new ItemList(folderAdapter.selectedItems));
        } else if (R.id.action_delete == item.getItemId()) {

            // The dialog theme follows the `key_night_mode` preference, which defaults to light.
            final AlertDialog.Builder builder =
                    Prefs.getBoolean("key_night_mode", false) ? new AlertDialog.Builder(this.getLifecycleActivity(), R.style.AlertDialogDark) : new AlertDialog.Builder(this.getLifecycleActivity(), R.style.AlertDialogLight);

            builder.setMessage(getString(R.string.delete_confirm))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                final ArrayList<AdItem> selectedItems = folderAdapter.selectedItems;
                                for (int i = 0; i < selectedItems.size(); i ++) {
                                    // Each delete has its own try block, so one failing file does
                                    // not stop the rest; the outer catch only reports failures in
                                    // the loop itself.
                                    try {
                                        deleteFile(selectedItems.get(i));
                                    } catch (Exception e) {}
                                }
                            } catch (Exception e) {
                                AppState.showLongToastText(getLifecycleActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        } else if (R.id.action_cancel == item.getItemId()) {
            this.setMenuItemsVisible(false);
            this.folderAdapter.clearSelection();
        } else if (R.id.action_favourite == item.getItemId()) {
            // The action toggles. If `hasUnmarkedSelection` is true, every selected item is added
            // to favourites; otherwise every selected item is removed.
            final ArrayList<AdItem> items = this.folderAdapter.selectedItems;

            if (this.folderAdapter.hasUnmarkedSelection()) {
                for (AdItem selected : items) {
                    String data = selected.details.path;
                    // Looks the file up in MediaStore by its exact path so that the stored
                    // favourite carries the provider's name, size, dates and duration.
                    Uri uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    String selection = MediaStore.Video.Media.DATA + " LIKE ?";
                    String[] selectionArgs = new String[]{data};
                    String[] projection = new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.MIME_TYPE,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DURATION
                    };
                    Cursor cursor = getLifecycleActivity().getContentResolver().query(uri,
                            projection,
                            selection,
                            selectionArgs,
                            null

                    );
                    cursor.moveToFirst();
                    final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    final int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    final int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    final int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                    final int idMimeType = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
                    final int idDateAdded = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                    final int idDateModified = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
                    final int idSize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    final int idDuration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

                    FileItem providerItem = new FileItem();

                    // This check decides whether a matching row exists. With no row, or a blank
                    // name or path, `providerItem` stays empty and the fallback below is used.
                    if (cursor.moveToFirst()) {
                        final String name = cursor.getString(nameColumn);
                        final String path = cursor.getString(pathColumn);
                        final long size = cursor.getLong(idSize);
                        final long duration = cursor.getLong(idDuration);
                        final long dateModified = cursor.getLong(idDateModified);
                        final String mimeType = cursor.getString(idMimeType);
                        final long dateAdded = cursor.getLong(idDateAdded);

                        if (!FileUtils.isNotBlank(name) || !FileUtils.isNotBlank(path)) {
                            cursor.close();
                        } else {
                            providerItem.name = name;
                            providerItem.path = path;

                            try {
                                // The parent directory name becomes the folder label. For example,
                                // "/storage/emulated/0/Movies/a.mp4" splits into [..., "Movies",
                                // "a.mp4"] and gives "/Movies". A path with no separator throws
                                // here, and the label is left unset.
                                String[] pathComponents = path.split("/");

                                /* Set folder. */
                                providerItem.folderLabel = "/" + pathComponents[pathComponents.length - 2];
                            } catch (Exception e) {}

                            providerItem.size = size;
                            providerItem.sizeText = FileUtils.formatSize(size);

                            providerItem.modified = dateModified;
                            // MediaStore reports `DATE_MODIFIED` in seconds, so it is scaled to
                            // milliseconds before formatting.
                            providerItem.modifiedText = FileUtils.formatDate(dateModified * 1000L);

                            providerItem.duration = duration;

                            // A zero duration means the provider has no length for the file, so a
                            // placeholder is shown instead of "00:00".
                            if (0L == duration) {
                                providerItem.durationText = "--:--";
                            } else {
                                providerItem.durationText = FileUtils.formatDuration(duration);
                            }

                            cursor.close();
                        }
                    } else {
                        cursor.close();
                    }

                    // Falls back to the adapter's own `FileItem` when the provider lookup produced
                    // no usable name or path.
                    if (!FileUtils.isNotBlank(providerItem.name) || !FileUtils.isNotBlank(providerItem.path)) {
                        AppState.addFavourite(selected.details);
                    } else {
                        AppState.addFavourite(providerItem);
                    }

                    // The in-list flag and row are updated directly, so the heart state changes
                    // without rescanning.
                    selected.details.favourite = true;
                    this.folderAdapter.notifyItemChanged(selected.position);
                }

                // The count is prepended to the message, for example 3 items gives "3" followed by
                // the plural string.
                if (1 == items.size()) {
                    AppState.showLongToastText(this.getLifecycleActivity(), items.size() + this.getString(R.string.added_to_favourites));
                } else {
                    AppState.showLongToastText(this.getLifecycleActivity(), items.size() + this.getString(R.string.added_to_favourites_multiple));
                }
            } else {
                for (AdItem selected : items) {
                    AppState.removeFavourite(selected.details.path);
                    selected.details.favourite = false;
                    this.folderAdapter.notifyItemChanged(selected.position);
                }

                if (1 == items.size()) {
                    AppState.showLongToastText(this.getLifecycleActivity(), items.size() + this.getString(R.string.removed_from_favourites));
                } else {
                    AppState.showLongToastText(this.getLifecycleActivity(), items.size() + this.getString(R.string.removed_from_favourites_multiple));
                }
            }

            this.folderAdapter.clearSelection();

            this.setMenuItemsVisible(false);
            // Keeps the shared item list pointing at this adapter's list, which is the list
            // playback uses as the playlist.
            AppState.currentItems = folderAdapter.allItems;
        } else if (R.id.action_rename == item.getItemId()) {
            // Rename and details read only the first selected item; `onSelectionChanged` shows
            // these actions only when exactly one item is selected.
            this.showRenameDialog(this.folderAdapter.selectedItems.get(0));
        } else if (R.id.action_details == item.getItemId()) {
            this.showFileInfoDialog(this.folderAdapter.selectedItems.get(0).details);
        }

        return true;
    }

    /**
     * Starts a scan of the top navigation level. `fromScratch` (from swipe-to-refresh) clears the
     * cached folder data in `AppState` and shows the swipe spinner. Otherwise (first load or
     * opening a folder) the list is emptied at once, selection mode is left, and swiping is
     * disabled until results arrive.
     */
    public final void loadFolders(boolean fromScratch) {
        if (fromScratch) {
            AppState.cachedFolderItems = null;
            AppState.currentItems = null;
            AppState.cachedFolderPath = null;
            this.refreshLayout.setEnabled(true);
            this.refreshLayout.setRefreshing(true);
        } else {
            this.folderAdapter.displayedItems.clear();
            this.folderAdapter.allItems.clear();
            this.folderAdapter.selectedItems.clear();
            this.folderAdapter.selectionMode = false;
            this.folderAdapter.notifyDataSetChanged();
            this.refreshLayout.setEnabled(false);
        }

        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.setAnimation(R.raw.loading);

        // With a secondary storage root, the first level is a stack of 2 entries; without one, it
        // is a stack of 1. The scan task uses this flag to know whether it is listing a first
        // level.
        final boolean toFirstLevel = hasExternalStorage ? (2 == navigationAdapter.getItemCount()) : (1 == navigationAdapter.getItemCount());
        // The newest breadcrumb entry's label tells the task which folder to scan.
        final String currentRoot = navigationAdapter.folders.get(navigationAdapter.folders.size() - 1).label;

        // Each load gets its own single-thread executor. `shutdown` accepts no further tasks but
        // lets the submitted scan finish, after which the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FileScanTask(FoldersFragment.this, currentRoot, hasExternalStorage, currentPath, toFirstLevel));
        executor.shutdown();
    }

    /**
     * Seeds the navigation stack with one root entry and triggers the first load. Root detection
     * compares each cache root, after its storage prefix is removed, against the primary external
     * storage path, ignoring case. Any mismatch counts as secondary storage and becomes
     * `currentPath`.
     */
    public final void loadStorageRoots() {
        final List<String> volumes = FileUtils.getExternalCacheRoots(this.getLifecycleActivity(), true);
        try {
            for (String v : volumes) {
                String path = FileUtils.removeStoragePrefix(v);
                /* A root other than the primary external storage marks removable storage. */
                if (!Environment.getExternalStorageDirectory().getPath().toLowerCase().equals(path.toLowerCase())) {
                    this.currentPath = path;
                    this.hasExternalStorage = true;
                    volumes.remove(v);
                    volumes.add(path);
                }
            }
        } catch (Exception e) {}

        // The root entry shares the adapter's own `allItems` list rather than a copy, unlike the
        // entries pushed when a folder is opened. It is labelled "storage" when secondary storage
        // exists and "internal storage" with the primary path otherwise.
        if (this.hasExternalStorage) {
            final AdGroup externalStorageGroup = new AdGroup(this.folderAdapter.allItems, this.getString(R.string.storage), this.getString(R.string.storage), 0);

            this.navigationAdapter.folders.add(externalStorageGroup);
            this.navigationAdapter.notifyDataSetChanged();
        } else {
            final AdGroup internalStorageGroup = new AdGroup(this.folderAdapter.allItems, this.getString(R.string.internal_storage), Environment.getExternalStorageDirectory().getPath(), 0);

            this.navigationAdapter.folders.add(internalStorageGroup);
            this.navigationAdapter.notifyDataSetChanged();
        }

        // Loads without clearing caches, then places the banner once the list adapter exists.
        loadFolders(false);

        updateBannerAd();
    }

    /**
     * Shows a banner only while `FileUtils.isRewardAdActive` returns true. Both configs use the
     * same ad id but different type keys. If the bottom config resolves to a size, the banner goes
     * in the fixed bottom holder; otherwise it is inserted into the list. When the check is false,
     * the bottom holder is hidden.
     */
    public final void updateBannerAd() {
        if (FileUtils.isRewardAdActive(this.adConfig)) {
            final AdConfig bottomConfig = this.buildBannerConfig(this.adConfig.remoteConfig.getString("ad_id_banner_folders"), this.adConfig.remoteConfig.getString("ad_type_banner_folders_bottom"));
            final AdConfig inlineConfig = this.buildBannerConfig(this.adConfig.remoteConfig.getString("ad_id_banner_folders"), this.adConfig.remoteConfig.getString("ad_type_banner_folders"));

            if (null != bottomConfig.adSize) {
                this.adHolderBottom.setVisibility(View.VISIBLE);
                this.addBannerAd(adHolderBottom, bottomConfig);
            } else {
                this.folderAdapter.insertAds(inlineConfig);
            }
        } else {
            this.adHolderBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClicked(AdItem item, int position) {
        if (refreshLayout.isRefreshing()) {
            return;
        }

        if (1 == item.mode) {
            /* Enter subfolder */
            if (0 == this.folderAdapter.selectedItems.size()) {
                this.loading = true;
                // Copies the current items and the first visible row into a new stack entry;
                // `onRefresh` restores both from it. The breadcrumb then scrolls to the new last
                // entry.
                this.navigationAdapter.folders.add(new AdGroup(new ArrayList<>(this.folderAdapter.allItems), item.payload.name, item.payload.path, this.layoutManager.findFirstVisibleItemPosition()));
                this.navigationAdapter.notifyDataSetChanged();
                this.navigationList.smoothScrollToPosition(this.navigationAdapter.getItemCount() - 1);
                loadFolders(false);
            }

            return;
        } else {
            loading = false;

            // The player receives the current list as its playlist, and the clicked adapter
            // position marks where playback starts.
            AppState.playlist = AppState.currentItems;

            FileItem video = item.details;
            boolean highRes = FileUtils.isHighResolution(video.size, video.duration, adConfig);

            Intent videoIntent = new Intent(this.getLifecycleActivity(), VideoPlayerActivity.class);
            videoIntent.putExtra("is_high_res", highRes);
            videoIntent.putExtra("position", position);
            videoIntent.putExtra("is_from_app", true);

            startActivity(videoIntent);
        }
    }

    @Override
    public void onSelectionChanged() {
        final ArrayList<AdItem> items = this.folderAdapter.selectedItems;

        this.setMenuItemsVisible(true);

        if (1 == items.size()) {
            this.refreshLayout.setEnabled(false);
            this.optionsMenu.findItem(R.id.action_rename).setVisible(true);
            this.optionsMenu.findItem(R.id.action_details).setVisible(true);
        } else if (items.size() > 1) {
            this.refreshLayout.setEnabled(false);
            this.optionsMenu.findItem(R.id.action_rename).setVisible(false);
            this.optionsMenu.findItem(R.id.action_details).setVisible(false);
        } else {
            this.refreshLayout.setEnabled(true);
            this.setMenuItemsVisible(false);
        }
    }

    @Override
    public boolean isEnabled() {
        try {
            return this.folderAdapter.selectedItems.size() == 0 && !this.loading && 1 == this.navigationAdapter.getItemCount();
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onRefresh() {
        try {
            if (this.loading) {
                return;
            }

            if (0 != this.folderAdapter.selectedItems.size()) {
                this.folderAdapter.clearSelection();
                return;
            }

            /* Step back to the previous folder level. */
            final AdGroup group = this.navigationAdapter.folders.get(this.navigationAdapter.folders.size() - 1);
            this.navigationAdapter.folders.remove(this.navigationAdapter.folders.size() - 1);
            this.navigationAdapter.notifyDataSetChanged();

            // The saved row position is restored. For example, opening a folder while row 12 is at
            // the top stores 12, and going back scrolls to row 12 again.
            this.layoutManager.scrollToPositionWithOffset(group.size, 0);
            this.folderAdapter.updateItems(group.items, null);
            this.folderAdapter.clearSelection();
            AppState.currentItems = this.folderAdapter.allItems;
        } catch (Exception e) {}
    }

    @Override
    public void onFileDeleted(AdItem item) {
        this.folderAdapter.allItems.remove(item);
        this.folderAdapter.displayedItems.remove(item);
        this.folderAdapter.clearSelection();
        AppState.removeFavourite(item.details.path);
        this.setMenuItemsVisible(false);
        AppState.currentItems = this.folderAdapter.allItems;
    }

    @Override
    public void onFileRenamed(AdItem item, String oldPath) {
        this.folderAdapter.notifyItemChanged(item.position);
        this.folderAdapter.clearSelection();
        AppState.renameFavourite(oldPath, item.details.path);
        this.setMenuItemsVisible(false);
        AppState.currentItems = this.folderAdapter.allItems;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState state) {
        // The base handling runs first; the banner is recomputed only when the event reports an
        // update.
        super.onEvent(state);
        if (!state.updated) {
            return;
        }
        this.updateBannerAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionHandle state) {
        this.updateBannerAd();
    }

    /**
     * Toggles all six selection actions together. The try block absorbs calls made before
     * `onCreateOptionsMenu` has set `optionsMenu`.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            this.optionsMenu.findItem(R.id.action_delete).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_share).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_favourite).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_rename).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_details).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_cancel).setVisible(visible);
            // The filled heart is shown when at least one item is selected and
            // `hasUnmarkedSelection` is true, which is the case where the favourite action adds
            // items. The outline heart is shown otherwise.
            if (this.folderAdapter.selectedItems.size() > 0 && this.folderAdapter.hasUnmarkedSelection()) {
                this.optionsMenu.findItem(R.id.action_favourite).setIcon(R.drawable.ic_baseline_favorite_24);
            } else {
                this.optionsMenu.findItem(R.id.action_favourite).setIcon(R.drawable.heart_outline);
            }
        } catch (Exception e) {}
    }
}
