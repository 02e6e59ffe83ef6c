/*
 * Shows the device's videos in a pull-to-refresh list, with an options menu that switches between
 * a browsing mode (sort, search) and a selection mode (delete, share, favourite, rename, details,
 * cancel). A load gives a VideoQueryTask, built with this fragment as its argument, to a one-off
 * background thread. onResult, the scan's result callback, then fills the adapter, restores the
 * scroll position and updates the empty state and the menu. The list is shared with other screens
 * through static AppState fields: cachedVideos, playlist and savedPosition. Views are bound in
 * onCreateView, the adapter is built in onActivityCreated and the menu arrives in
 * onCreateOptionsMenu. Banner ads are either docked below the list or inserted into it.
 */
package app.favourites;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.VideoPlayerActivity;

import app.media.AppState;
import player.core.events.FlagState;
import player.core.events.ItemList;
import player.core.events.SelectionState;
import player.core.events.SessionHandle;
import player.core.ads.AdConfig;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;
import app.browser.list.VideoListAdapter;
import app.media.scan.FileUtils;
import app.media.scan.FileItem;
import app.media.scan.FolderScanner;
import app.media.scan.VideoQueryTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends FileActionsFragment implements VideoListAdapter.ItemActionListener, FolderScanner.ResultCallback {

    /**
     * Scroll position restored after a pull-to-refresh, so the reloaded list starts at the first
     * row.
     */
    public static final int DEFAULT_POSITION = 0;

    public Menu menu;
    public SearchView searchView;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LottieAnimationView emptyAnimation;
    public ImageView emptyImage;
    public TextView emptyMessage;
    public LinearLayout adHolderBottom;

    public VideoListAdapter adapter;
    public LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = view.findViewById(R.id.sr_main);
        recyclerView = view.findViewById(R.id.rv_list);
        emptyAnimation = view.findViewById(R.id.lottie_view);
        emptyImage = view.findViewById(R.id.iv_empty);
        emptyMessage = view.findViewById(R.id.tv_message);
        adHolderBottom = view.findViewById(R.id.ll_ad_holder_bottom);

        // Needed so that onCreateOptionsMenu is called to build the sort, search and selection
        // actions.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_purple,
                android.R.color.holo_blue_dark
        );

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the saved position makes onResult scroll the reloaded list back to the
                // top.
                AppState.savedPosition = DEFAULT_POSITION;
                loadVideos(true);

                // Clear any exist empty state
                emptyAnimation.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }
        });
        // Pull-to-refresh stays off until a load finishes; onResult turns it back on.
        refreshLayout.setEnabled(false);

        // The adapter is told up front whether reward ads are active and gets the in-list banner
        // config built from the home keys.
        adapter = new VideoListAdapter(getLifecycleActivity(), this,
                FileUtils.isRewardAdActive(adConfig),
                buildBannerConfig(
                        adConfig.remoteConfig.getString("ad_id_banner_home"),
                        adConfig.remoteConfig.getString("ad_type_banner_home")
                )
        );

        // Init layout manager
        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // If this check does not pass, nothing loads here; the FlagState event handler starts the
        // load once permission is granted.
        if (LApplication.checkPermission(getLifecycleActivity(), 101)) {
            loadVideos(false);
            refreshAds();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        getLifecycleActivity().getMenuInflater().inflate(R.menu.toolbar_menu_home, menu);
        this.menu = menu;
        // Starts in browsing mode; sort and search are then hidden further down until a load
        // result arrives.
        updateMenu(false);

        // Check the saved sort option
        int selectedSortType = Prefs.getInt("key_sort_type_video", 1);
        // A stored code outside 0 to 3 leaves every sort item unchecked.
        switch (selectedSortType) {
            case 0: // Sort by Name
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;

            case 1: // Sort by Date
                menu.findItem(R.id.action_sort_date).setChecked(true);
                break;

            case 2: // Sort by Duration
                menu.findItem(R.id.action_sort_duration).setChecked(true);
                break;

            case 3: // Sort by Size
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
        }

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs only on submit; onQueryTextChange ignores typing, so the list
                // keeps its current filter until the user submits a query.
                adapter.itemFilter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing search clears any selection and runs the ad placement again.
                adapter.clearSelection();

                refreshAds();
                return true;
            }
        });

        // Hide sort and search items
        this.menu.findItem(R.id.sort).setVisible(false);
        this.menu.findItem(R.id.action_search).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marks the tapped item as checked; for the sort group this moves the check to the chosen
        // order.
        item.setChecked(true);
        if (R.id.action_sort_name == item.getItemId()) {
            // Each sort branch stores its code, shows the spinner and forces a fresh load, which
            // clears cachedVideos before the query runs.
            Prefs.putInt("key_sort_type_video", 0);
            refreshLayout.setRefreshing(true);
            loadVideos(true);
        } else if (item.getItemId() == R.id.action_sort_date) {
            Prefs.putInt("key_sort_type_video", 1);
            refreshLayout.setRefreshing(true);
            loadVideos(true);
        } else if (item.getItemId() == R.id.action_sort_duration) {
            Prefs.putInt("key_sort_type_video", 2);
            refreshLayout.setRefreshing(true);
            loadVideos(true);
        } else if (item.getItemId() == R.id.action_sort_size) {
            Prefs.putInt("key_sort_type_video", 3);
            refreshLayout.setRefreshing(true);
            loadVideos(true);
        } else if (item.getItemId() == R.id.action_share) {
            // Sharing is handed off by posting the selected items on the EventBus.
            EventBus.getDefault().post(new ItemList(adapter.selectedItems));
        } else if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder builder;
            // The dialog style follows the stored night-mode preference, not the current
            // configuration.
            if (Prefs.getBoolean("key_night_mode", false)) {
                builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogDark);
            } else {
                builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogLight);
            }
            builder.setMessage(getString(R.string.delete_confirm))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                ArrayList<AdItem> allFileToDelete = adapter.selectedItems;
                                // Each file is deleted on its own and its failure ignored, so one
                                // failing file does not stop the rest; only an exception outside
                                // the loop shows the toast.
                                for (int i = 0; i < allFileToDelete.size(); i++) {
                                    try {
                                        deleteFile(allFileToDelete.get(i));
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                AppState.showLongToastText(getLifecycleActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        } else if (R.id.action_cancel == item.getItemId()) {
            updateMenu(false);
            adapter.clearSelection();
        } else if (R.id.action_favourite == item.getItemId()) {
            //getting selected files
            ArrayList<AdItem> selectedItems = adapter.selectedItems;

            // If any selected item is not yet a favourite, the whole selection is added; only when
            // all of them already are is the selection removed. Each row is redrawn through its
            // stored position.
            if (adapter.hasUnmarkedSelection()) {
                //adding to favourites
                for (AdItem favourite : selectedItems) {
                    AppState.addFavourite(favourite.details);
                    favourite.details.favourite = true;

                    adapter.notifyItemChanged(favourite.position);
                }
                // The count is put in front of the message; for example, three items give "3"
                // followed by the plural string, and one item uses the singular string.
                if (1 == selectedItems.size()) {
                    AppState.showLongToastText(getLifecycleActivity(), selectedItems.size() + getString(R.string.added_to_favourites));
                } else {
                    AppState.showLongToastText(getLifecycleActivity(), selectedItems.size() + getString(R.string.added_to_favourites_multiple));
                }
            } else {
                //removing from favourites
                for (AdItem favourite : selectedItems) {
                    AppState.removeFavourite(favourite.details.path);
                    favourite.details.favourite = false;

                    adapter.notifyItemChanged(favourite.position);
                }
                if (1 == selectedItems.size()) {
                    AppState.showLongToastText(getLifecycleActivity(), selectedItems.size() + getString(R.string.removed_from_favourites));
                } else {
                    AppState.showLongToastText(getLifecycleActivity(), selectedItems.size() + getString(R.string.removed_from_favourites_multiple));
                }
            }

            //updating empty state views in case list becomes empty
            updateEmptyState();

            adapter.clearSelection();
            updateMenu(false);
        } else if (R.id.action_rename == item.getItemId()) {
            // Rename and details are visible only when exactly one item is selected, so the first
            // selected item is the one acted on.
            showRenameDialog(adapter.selectedItems.get(0));
        } else if (R.id.action_details == item.getItemId()) {
            showFileInfoDialog(adapter.selectedItems.get(0).details);
        }
        // Every item reaching this method is reported as handled, whichever branch ran.
        return true;
    }

    @Override
    public void onItemClicked(AdItem item, int position) {
        // Taps are ignored while a reload is running.
        if (refreshLayout.isRefreshing()) {
            return;
        }

        // The cached list becomes AppState.playlist, and the tapped position goes to the player
        // activity as an extra alongside it.
        AppState.playlist = AppState.cachedVideos;
        FileItem video = item.details;
        // The high-resolution flag is worked out from the file's size and duration together with
        // the ad config.
        boolean is4K = FileUtils.isHighResolution(video.size, video.duration, adConfig);

        Intent intent = new Intent(getLifecycleActivity(), VideoPlayerActivity.class);
        intent.putExtra("is_high_res", is4K);
        intent.putExtra("position", position);
        intent.putExtra("is_from_app", true);
        startActivity(intent);
    }

    @Override
    public void onSelectionChanged() {
        ArrayList<AdItem> selectedItems = adapter.selectedItems;
        // Shows every selection action first, then trims rename and details by count. One selected
        // item keeps them and two or more hide them. With none selected, the screen goes back to
        // browsing mode and pull-to-refresh is turned on again.
        updateMenu(true);

        if (selectedItems.size() == 1) {
            refreshLayout.setEnabled(false);
            menu.findItem(R.id.action_rename).setVisible(true);
            menu.findItem(R.id.action_details).setVisible(true);
        } else if (selectedItems.size() > 1) {
            refreshLayout.setEnabled(false);
            menu.findItem(R.id.action_rename).setVisible(false);
            menu.findItem(R.id.action_details).setVisible(false);
        } else {
            refreshLayout.setEnabled(true);
            updateMenu(false);
        }
    }

    @Override
    public boolean isEnabled() {
        try {
            // Returns true when nothing is selected; if the adapter is not built yet, the
            // exception path also returns true.
            return adapter.selectedItems.isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Any exception, such as a call made before the adapter exists, is ignored.
            adapter.clearSelection();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFileDeleted(final AdItem item) {
        // The item is removed from both the full list and the displayed list, so a filtered view
        // stays in step with the full one.
        adapter.allItems.remove(item);
        adapter.displayedItems.remove(item);
        adapter.clearSelection();

        //removing from favourites
        AppState.removeFavourite(item.details.path);

        updateMenu(false);

        // The adapter's own list object is stored, so AppState.cachedVideos and the adapter refer
        // to the same list.
        AppState.cachedVideos = adapter.allItems;
    }

    @Override
    public void onFileRenamed(final AdItem item, final String oldPath) {
        // Only the renamed row is redrawn; the favourite entry is moved from the old path to the
        // new one so that it still matches the file.
        adapter.notifyItemChanged(item.position);
        adapter.clearSelection();

        //renaming in favourites
        AppState.renameFavourite(oldPath, item.details.path);

        updateMenu(false);

        AppState.cachedVideos = adapter.allItems;
    }

    @Override
    public void onResult(ArrayList<AdItem> itemList) {
        // Any exception in this body is dropped without feedback, and the screen stays as it was
        // at that point.
        try {
            // Stop the refresh indicator
            if (refreshLayout != null) {
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }

            // A non-empty search query is applied again to the new list; an empty query, or no
            // search view yet, shows every item.
            if (searchView != null) {
                if (searchView.getQuery().toString().isEmpty()) {
                    adapter.updateItems(itemList, null);
                } else {
                    adapter.updateItems(itemList, searchView.getQuery().toString());
                }
            } else {
                adapter.updateItems(itemList, null);
            }

            // Clear any exist selection
            adapter.clearSelection();

            // Restore any previous position
            try {
                // Restores the position saved in onDestroy, or 0 after a pull-to-refresh; if
                // scrolling throws, the list goes back to the top.
                layoutManager.scrollToPositionWithOffset(AppState.savedPosition, 0);
            } catch (Exception e) {
                layoutManager.scrollToPosition(0);
            }

            // Clear any exist empty state
            emptyAnimation.setVisibility(View.GONE);
            updateEmptyState();

            updateMenu(false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Save last position
        AppState.savedPosition = layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagState event) {
        // A grant loads the list and places the ads.
        if (event.granted) {
            loadVideos(false);
            refreshAds();
        } else {
            AppState.showShortToast(getLifecycleActivity(), R.string.please_allow_permissions);

            // Request it in case permission got rejected without "Never ask again"
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Runs the permission check again; if it returns true, the list loads and ads are
                // placed at once.
                if (LApplication.checkPermission(getLifecycleActivity(), 101)) {
                    loadVideos(false);
                    refreshAds();
                }
            } else {
                // When no rationale is due, the user is sent to the app's settings page to grant
                // the permission there.
                openAppSettings();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState event) {
        super.onEvent(event);

        // Only events flagged as updated change ad placement.
        if (!event.updated) {
            return;
        }

        refreshAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionHandle event) {
        // Placement is done again on every SessionHandle event; refreshAds itself checks the
        // reward-ad state.
        refreshAds();
    }

    public final void loadVideos(boolean forceLoad) {
        // A forced load shows the spinner and clears cachedVideos; a normal load keeps
        // pull-to-refresh off until onResult turns it on.
        if (forceLoad) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            AppState.cachedVideos = null;
        } else {
            refreshLayout.setEnabled(false);
        }
        // Each call makes a new single-thread executor for its one query; shutdown lets that task
        // finish and then ends the thread, so no executor is kept between calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new VideoQueryTask(this));
        executor.shutdown();
    }

    public final void refreshAds() {
        if (FileUtils.isRewardAdActive(adConfig)) {
            // Both configs use the same home banner id and differ only in their type key.
            AdConfig bannerAdsConfigBottom = buildBannerConfig(
                    adConfig.remoteConfig.getString("ad_id_banner_home"),
                    adConfig.remoteConfig.getString("ad_type_banner_home_bottom")
            );
            AdConfig singleBannerAdConfig = buildBannerConfig(
                    adConfig.remoteConfig.getString("ad_id_banner_home"),
                    adConfig.remoteConfig.getString("ad_type_banner_home")
            );

            // A bottom config with a size docks the banner below the list; without one, ads are
            // inserted into the list using the in-list config.
            if (bannerAdsConfigBottom.adSize != null) {
                adHolderBottom.setVisibility(View.VISIBLE);
                addBannerAd(adHolderBottom, bannerAdsConfigBottom);
            } else {
                adapter.insertAds(singleBannerAdConfig);
            }
        } else {
            // This branch only hides the bottom holder; it makes no call on the adapter.
            adHolderBottom.setVisibility(View.GONE);
        }
    }

    public final void updateEmptyState() {
        // The empty image and message follow the adapter's row count: zero rows show both, any
        // rows hide both.
        if (adapter.getItemCount() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    public final void updateMenu(boolean isSelection) {
        // Any exception, such as menu still being null before onCreateOptionsMenu has run,
        // silently stops the rest of the update.
        try {
            int videoCount = adapter.getItemCount();
            // With no rows, sort and search stay hidden in either mode; otherwise they show only
            // outside selection mode.
            if (videoCount == 0) {
                menu.findItem(R.id.sort).setVisible(false);
                menu.findItem(R.id.action_search).setVisible(false);
            } else {
                menu.findItem(R.id.sort).setVisible(!isSelection);
                menu.findItem(R.id.action_search).setVisible(!isSelection);
            }

            // All selection actions share one visibility flag; onSelectionChanged then hides
            // rename and details when more than one item is picked.
            menu.findItem(R.id.action_delete).setVisible(isSelection);
            menu.findItem(R.id.action_share).setVisible(isSelection);
            menu.findItem(R.id.action_favourite).setVisible(isSelection);
            menu.findItem(R.id.action_rename).setVisible(isSelection);
            menu.findItem(R.id.action_details).setVisible(isSelection);
            menu.findItem(R.id.action_cancel).setVisible(isSelection);

            // The filled heart shows when the selection contains any item that is not yet a
            // favourite, which matches the add branch of the favourite action; otherwise the
            // outline icon shows.
            if (adapter.selectedItems.size() > 0 && adapter.hasUnmarkedSelection()) {
                menu.findItem(R.id.action_favourite).setIcon(R.drawable.ic_baseline_favorite_24);
            } else {
                menu.findItem(R.id.action_favourite).setIcon(R.drawable.heart_outline);
            }
        } catch (Exception e) {

        }
    }

}
