/*
 * Lists the user's favourite videos and lets them sort, search, select, delete, rename, inspect
 * and unfavourite them, with banner ads either below the list or inside it. Loading runs
 * RecentFilesTask on a fresh single-thread executor, passing the fragment as its callback, and
 * onResult hands the list to the adapter. onResult then drops out of selection mode and updates
 * the empty view. The adapter reports clicks and selection changes through the listener methods,
 * and setSelectionMode toggles the toolbar items between browse and selection actions. EventBus
 * events for permission results, selection state and session handles trigger reloads or ad
 * refreshes.
 */
package app.favourites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.VideoPlayerActivity;

import app.browser.list.VideoListAdapter;
import app.media.AppState;
import player.core.events.FlagState;
import player.core.events.ItemList;
import player.core.events.SelectionState;
import player.core.events.SessionHandle;
import app.media.scan.FileUtils;
import app.media.scan.FolderScanner;
import app.media.scan.RecentFilesTask;
import player.core.ads.AdConfig;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * adConfig, buildBannerConfig, addBannerAd, showRenameDialog, showFileInfoDialog and
 * openAppSettings are not declared in this class, so they come from FileActionsFragment.
 */
public class FavouritesFragment extends FileActionsFragment
        implements VideoListAdapter.ItemActionListener, FolderScanner.ResultCallback {

    public VideoListAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout bottomAdHolder;
    public ImageView emptyImage;
    public TextView emptyMessage;
    public LottieAnimationView animationView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResult checks it before reading
     * the query.
     */
    public SearchView searchView;
    /**
     * Null until onCreateOptionsMenu runs, so setSelectionMode and onSelectionChanged depend on
     * the menu having been created.
     */
    public Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        recyclerView = rootView.findViewById(R.id.rv_list);
        animationView = rootView.findViewById(R.id.lottie_view);
        emptyImage = rootView.findViewById(R.id.iv_empty);
        emptyMessage = rootView.findViewById(R.id.tv_message);
        bottomAdHolder = rootView.findViewById(R.id.ll_ad_holder_bottom);
        // Without this call the options-menu callbacks below would not be invoked for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreateView because it needs the host activity and adConfig.
        // In-list banners use the favourites banner id with the ad_type_banner_favourites type
        // key.
        adapter = new VideoListAdapter(getLifecycleActivity(), this, FileUtils.isRewardAdActive(adConfig),
                buildBannerConfig(adConfig.remoteConfig.getString("ad_id_banner_favourites"), adConfig.remoteConfig.getString("ad_type_banner_favourites")));
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        recyclerView.setAdapter(adapter);

        //Code to load the image
        Glide.with(getLifecycleActivity()).load(R.drawable.empty).into(emptyImage);
        // Videos and ads load only when checkPermission returns true. Otherwise the FlagState
        // handler does the loading once the permission result arrives.
        if (LApplication.checkPermission(getLifecycleActivity(), 101)) {
            loadVideos();
            updateAds();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getLifecycleActivity().getMenuInflater().inflate(R.menu.toolbar_menu_home, menu);
        this.menu = menu;

        // Starts in browse mode. Sort and search become visible here only if the adapter already
        // has items.
        setSelectionMode(false);

        // The stored value maps 0 to name, 1 to date, 2 to duration and 3 to size, matching what
        // onOptionsItemSelected writes. When nothing is stored, the default 1 checks date.
        switch (Prefs.getInt("key_sort_type_video", 1)) {
            case 0:
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.action_sort_date).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.action_sort_duration).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
            default:
                break;
        }

        // Sort and search end up hidden even if the call above showed them, and stay hidden until
        // a later setSelectionMode(false), for example from onResult, finds items.
        menu.findItem(R.id.sort).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is filtered only on submit, and returning false lets the SearchView's
                // default submit handling run too. Typing alone changes nothing, since
                // onQueryTextChange returns false without filtering.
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
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Closing the search field also ends any selection and refreshes the ads.
                adapter.clearSelection();
                updateAds();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setChecked(true);
        if (R.id.action_sort_name == item.getItemId()) {
            // Persists the sort choice so the check mark is restored next time the menu is built,
            // then reloads the list.
            Prefs.putInt("key_sort_type_video", 0);
            loadVideos();
        } else if (R.id.action_sort_date == item.getItemId()) {
            Prefs.putInt("key_sort_type_video", 1);
            loadVideos();
        } else if (R.id.action_sort_duration == item.getItemId()) {
            Prefs.putInt("key_sort_type_video", 2);
            loadVideos();
        } else if (R.id.action_sort_size == item.getItemId()) {
            Prefs.putInt("key_sort_type_video", 3);
            loadVideos();
        } else if (R.id.action_share == item.getItemId()) {
            // Sharing is delegated: the selected items are posted as an ItemList event for
            // whichever subscriber handles it.
            EventBus.getDefault().post(new ItemList(adapter.selectedItems));
        } else if (R.id.action_delete == item.getItemId()) {
            AlertDialog.Builder alertDialogBuilder;
            // The dialog theme follows the stored night-mode preference.
            if (Prefs.getBoolean("key_night_mode", false))
                alertDialogBuilder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogDark);
            else
                alertDialogBuilder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogLight);
            alertDialogBuilder.setMessage(getString(R.string.delete_confirm))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ArrayList<AdItem> selectedList = adapter.selectedItems;
                                boolean deleted = true;
                                // A failed file does not stop the loop; it only clears the success
                                // flag. With three selected files where the second cannot be
                                // deleted, files one and three are removed and unfavourited, and
                                // the toast shows something_went_wrong.
                                for (int i = 0; i < selectedList.size(); i++) {
                                    try {
                                        File file = new File(selectedList.get(i).details.path);
                                        if (!file.delete()) {
                                            deleted = false;
                                            continue;
                                        }
                                        // The favourite entry is removed only after the file
                                        // itself was deleted, so a failed delete keeps it listed.
                                        AppState.removeFavourite(file.getPath());

                                        // The media scanner broadcast lets the system media index
                                        // drop the deleted file.
                                        getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        deleted = false;
                                    }
                                }
                                // The cache is reset before the reload so the reload does not work
                                // from stale entries.
                                AppState.resetCache();
                                AppState.showShortToast(getLifecycleActivity(), deleted ? R.string.deleted : R.string.something_went_wrong);
                                loadVideos();
                            } catch (Exception e) {
                                AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        } else if (R.id.action_cancel == item.getItemId()) {
            setSelectionMode(false);
            adapter.clearSelection();
        } else if (R.id.action_rename == item.getItemId()) {
            // Rename and details act on the first selected item. onSelectionChanged shows these
            // two actions only when exactly one item is selected.
            showRenameDialog(adapter.selectedItems.get(0));
        } else if (R.id.action_details == item.getItemId()) {
            showFileInfoDialog(adapter.selectedItems.get(0).details);
        } else if (R.id.action_favourite == item.getItemId()) {
            // Unfavouriting updates the adapter directly instead of reloading, and count includes
            // only items processed without an exception. Removing two items gives a long toast of
            // "2" followed by removed_from_favourites_multiple.
            ArrayList<AdItem> selectedList = adapter.selectedItems;
            int count = 0;
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    AppState.removeFavourite(selectedList.get(i).details.path);
                    adapter.removeItem(selectedList.get(i));
                    count++;
                } catch (Exception e) {
                }
            }
            updateEmptyState();

            adapter.clearSelection();
            setSelectionMode(false);
            if (1 == count)
                AppState.showLongToastText(getLifecycleActivity(), count + getString(R.string.removed_from_favourites));
            else
                AppState.showLongToastText(getLifecycleActivity(), count + getString(R.string.removed_from_favourites_multiple));
            AppState.resetCache();
        }
        // Returns true for every item id, including ids not handled above, so the event is always
        // treated as consumed.
        return true;
    }

    public final void loadVideos() {
        // Clears the shared favourites list before the background task rebuilds it.
        AppState.favoriteItems = null;
        // Each call creates its own executor. shutdown lets the already submitted task finish,
        // then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new RecentFilesTask(this));
        executor.shutdown();
    }

    public final void updateAds() {
        // When FileUtils.isRewardAdActive(adConfig) is true, both configs share one ad id but read
        // different type keys.
        if (FileUtils.isRewardAdActive(adConfig)) {
            AdConfig bottomBannerConfig = buildBannerConfig(adConfig.remoteConfig.getString("ad_id_banner_favourites"), adConfig.remoteConfig.getString("ad_type_banner_favourites_bottom"));
            AdConfig itemBannerConfig = buildBannerConfig(adConfig.remoteConfig.getString("ad_id_banner_favourites"), adConfig.remoteConfig.getString("ad_type_banner_favourites"));
            // A bottom config with an ad size places a single banner in the bottom holder;
            // otherwise the adapter inserts inline ads instead.
            if (null != bottomBannerConfig.adSize) {
                bottomAdHolder.setVisibility(View.VISIBLE);
                addBannerAd(bottomAdHolder, bottomBannerConfig);
            } else {
                adapter.insertAds(itemBannerConfig);
            }
        } else {
            // Only the bottom holder is hidden in this branch; ads already inserted in the adapter
            // are left as they are.
            bottomAdHolder.setVisibility(View.GONE);
        }
    }

    public final void updateEmptyState() {
        // The empty image and message follow the adapter's item count after every load or removal.
        if (adapter.getItemCount() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * A flag of true means selection mode. When the list is empty, sort and search stay hidden
     * whatever the flag is. Before the menu exists, menu is null, so the calls throw and the catch
     * ignores them.
     */
    public final void setSelectionMode(boolean flag) {
        try {
            if (adapter.getItemCount() == 0) {
                menu.findItem(R.id.sort).setVisible(false);
                menu.findItem(R.id.action_search).setVisible(false);
            } else {
                menu.findItem(R.id.sort).setVisible(!flag);
                menu.findItem(R.id.action_search).setVisible(!flag);
            }

            menu.findItem(R.id.action_delete).setVisible(flag);
            menu.findItem(R.id.action_share).setVisible(flag);
            menu.findItem(R.id.action_favourite).setVisible(flag);
            menu.findItem(R.id.action_rename).setVisible(flag);
            menu.findItem(R.id.action_details).setVisible(flag);
            menu.findItem(R.id.action_cancel).setVisible(flag);

            // The filled heart is shown only when something is selected and the adapter's
            // hasUnmarkedSelection returns true; otherwise the outline icon is used.
            if (adapter.selectedItems.size() > 0 && adapter.hasUnmarkedSelection()) {
                menu.findItem(R.id.action_favourite).setIcon(R.drawable.ic_baseline_favorite_24);
            } else {
                menu.findItem(R.id.action_favourite).setIcon(R.drawable.heart_outline);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(ArrayList<AdItem> list) {
        try {
            if (searchView != null) {
                // The current search text is reapplied to the new list, so a reload after a sort
                // change keeps the results filtered.
                if (searchView.getQuery().toString().isEmpty()) {
                    adapter.updateItems(list, null);
                } else {
                    adapter.updateItems(list, searchView.getQuery().toString());
                }
            } else {
                adapter.updateItems(list, null);
            }

            // Each result resets the toolbar to browse mode and hides the loading animation.
            setSelectionMode(false);
            animationView.setVisibility(View.GONE);
            updateEmptyState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClicked(AdItem item, int position) {
        // The player reads the adapter's full item list from AppState, and the extras carry the
        // clicked position and the high-resolution flag.
        AppState.playlist = adapter.allItems;
        // The high-resolution flag is worked out from the item's size and duration together with
        // the ad configuration.
        boolean enable4k = FileUtils.isHighResolution(item.details.size, item.details.duration, adConfig);
        Intent intent = new Intent(getLifecycleActivity(), VideoPlayerActivity.class);
        intent.putExtra("is_high_res", enable4k);
        intent.putExtra("position", position);
        intent.putExtra("is_from_app", true);
        startActivity(intent);
    }

    @Override
    public void onSelectionChanged() {
        ArrayList<AdItem> list = adapter.selectedItems;
        // Selection mode is entered first, then rename and details are narrowed by count. One item
        // shows both, two or more hide both, and zero leaves selection mode again.
        setSelectionMode(true);
        if (list.size() == 1) {
            menu.findItem(R.id.action_rename).setVisible(true);
            menu.findItem(R.id.action_details).setVisible(true);
        } else if (list.size() > 1) {
            menu.findItem(R.id.action_rename).setVisible(false);
            menu.findItem(R.id.action_details).setVisible(false);
        } else {
            setSelectionMode(false);
        }
    }

    @Override
    public boolean isEnabled() {
        try {
            // Returns true when nothing is selected. It also returns true if the adapter is not
            // yet created, since the exception falls through to the final return.
            return adapter.selectedItems.isEmpty();
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public void onRefresh() {
        try {
            // A refresh clears the selection; any exception, for example before the adapter
            // exists, is ignored.
            adapter.clearSelection();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFileRenamed(AdItem item, String oldPath) {
        Objects.requireNonNull(adapter);
        // The renamed row is redrawn in place. The favourite entry is then moved from the old path
        // to the new one, and the cache is reset.
        adapter.notifyItemChanged(item.position);
        adapter.clearSelection();
        AppState.renameFavourite(oldPath, item.details.path);
        setSelectionMode(false);
        AppState.resetCache();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagState state) {
        // When granted, loads as on first start. When denied, shows a toast, then either checks
        // the permission again if a rationale should be shown, or opens the app settings.
        if (state.granted) {
            loadVideos();
            updateAds();
        } else {
            AppState.showShortToast(getLifecycleActivity(), R.string.please_allow_permissions);
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (LApplication.checkPermission(getLifecycleActivity(), 101)) {
                    loadVideos();
                    updateAds();
                }
            } else {
                openAppSettings();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState state) {
        // The parent handles the event first; ads are refreshed only when the state reports an
        // update.
        super.onEvent(state);
        if (!state.updated)
            return;
        updateAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionHandle handle) {
        updateAds();
    }
}
