/*
 * Starts the home screen under Robolectric and checks its launch flow. It covers the title and
 * four tabs, the storage permission request with code 101, loading the video list once the
 * permission is granted, and switching the fragment in the container from each tab. It also checks
 * the two paths after a refusal: settings or a repeated request. Finally it covers back handling:
 * selection is cleared first, then the folder level goes up, then the exit dialog with its native
 * ad appears.
 */
package app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;
import com.google.android.ads.nativetemplates.TemplateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.favourites.FavouritesFragment;
import app.favourites.FoldersFragment;
import app.favourites.SettingsFragment;
import app.favourites.VideoListFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {
    /**
     * Both storage permissions are requested together, in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns whichever fragment currently fills the container.
     */
    Object tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    // Opens on Videos with toolbar and four tabs, asks for storage, loads once granted, tabs switch
    @Test
    public void launchAsksStorageLoadsAndSwitchesTabs() throws Exception {
        video("Movies/a.mp4", 2048);
        // With storage denied, launch has to request it and must not list videos yet.
        shadowOf(context).denyPermissions(STORAGE);
        HomeActivity home = home();
        assertTrue(home.getApplication() instanceof LApplication);
        assertEquals("Video Player", home.getSupportActionBar().getTitle());
        String tabs = "";
        for (int id : new int[]{R.id.tv_tab_videos, R.id.tv_tab_folders, R.id.tv_tab_favourites, R.id.tv_tab_settings}) {
            tabs += ((TextView) home.findViewById(id)).getText() + ",";
        }
        assertEquals("Videos,Folders,Favourites,Settings,", tabs);
        VideoListFragment videos = (VideoListFragment) tab(home);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        assertEquals(0, videos.adapter.allItems.size());

        shadowOf(context).grantPermissions(STORAGE);
        // new int[2] is two zeros, which is PERMISSION_GRANTED for both entries.
        home.onRequestPermissionsResult(101, asked.requestedPermissions, new int[2]);
        settle(() -> !videos.adapter.allItems.isEmpty());
        assertEquals("a.mp4", videos.adapter.allItems.get(0).details.name);

        // Each click replaces the fragment; the last one returns to Videos.
        int[] tabIds = {R.id.tv_tab_folders, R.id.tv_tab_favourites, R.id.tv_tab_settings, R.id.tv_tab_videos};
        Class<?>[] shown = {FoldersFragment.class, FavouritesFragment.class, SettingsFragment.class, VideoListFragment.class};
        for (int i = 0; i < tabIds.length; i++) {
            click(home.getWindow().getDecorView(), tabIds[i]);
            settle();
            assertEquals(shown[i], tab(home).getClass());
        }
    }

    // Refused storage shows the toast, then opens the app's settings, or asks again after the rationale
    @Test
    public void refusedStorageToastsThenSettingsOrAsksAgain() throws Exception {
        shadowOf(context).denyPermissions(STORAGE);
        HomeActivity home = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both permissions.
        home.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{-1, -1});
        settle();
        assertEquals("Please allow permissions", toast());
        // Without a rationale the app opens its own details page in system settings, addressed by
        // a package: URI.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());

        // With a rationale due for the write permission, the refusal leads to a fresh request.
        // Robolectric records that request as a new request object and as a started
        // REQUEST_PERMISSIONS activity.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{-1, -1});
        settle();
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
    }

    // Back clears a selection, steps up a folder, then shows the exit dialog whose Exit finishes
    @Test
    public void backClearsSelectionStepsUpThenExits() throws Exception {
        video("Movies/a.mp4", 2048);
        HomeActivity home = home();
        VideoListFragment videos = (VideoListFragment) tab(home);
        settle(() -> !videos.adapter.allItems.isEmpty());
        row(videos.recyclerView, "a.mp4").performLongClick();
        assertEquals(1, videos.adapter.selectedItems.size());
        // The first back only clears the selection and shows no dialog.
        home.onBackPressed();
        assertEquals(0, videos.adapter.selectedItems.size());
        assertNull(ShadowDialog.getLatestDialog());

        click(home.getWindow().getDecorView(), R.id.tv_tab_folders);
        settle();
        FoldersFragment folders = (FoldersFragment) tab(home);
        settle(() -> !folders.loading && !folders.folderAdapter.allItems.isEmpty());
        row(folders.folderList, "Movies").performClick();
        settle(() -> !folders.loading);
        assertEquals(2, folders.navigationAdapter.getItemCount());
        // Back inside Movies goes up one level and does not open the dialog.
        home.onBackPressed();
        assertEquals(1, folders.navigationAdapter.getItemCount());
        assertEquals("Movies", folders.folderAdapter.allItems.get(0).payload.name);
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        // The third back has nothing left to undo, so the exit dialog appears with its native ad
        // loaded.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(((TemplateView) exit.findViewById(R.id.native_ads_templace)).nativeAd);
        assertFalse(home.isFinishing());
        // Only the positive Exit button finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(home.isFinishing());
    }
}
