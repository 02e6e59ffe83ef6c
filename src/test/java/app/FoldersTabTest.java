/*
 * Drives the home screen's Folders tab through the AppTest fixtures and checks what the folder
 * list shows. openFolders switches to the tab and waits for the listing, enter clicks a folder row
 * and waits until loading ends, and shown and text flatten the adapter and row views into strings
 * so one assertion can compare a whole screen. The tests cover browsing with the path bar and the
 * favourite action on a mixed selection of files.
 */
package app;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

import app.favourites.FoldersFragment;
import app.media.AppState;
import app.media.scan.FileItem;
import player.core.ads.AdItem;
import player.core.db.FavouriteEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FoldersTabTest extends AppTest {
    /**
     * Set by openFolders and read later for the menu click, so openFolders must run before home is
     * used.
     */
    HomeActivity home;

    FoldersFragment openFolders() throws Exception {
        home = home();
        click(home.getWindow().getDecorView(), R.id.tv_tab_folders);
        settle();
        FoldersFragment folders = (FoldersFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Waits until the adapter's full list is non-empty, so each test here needs at least one
        // listed file on storage or this wait does not end.
        settle(() -> !folders.folderAdapter.allItems.isEmpty());
        return folders;
    }

    static String shown(FoldersFragment folders) {
        String names = "";
        for (AdItem item : folders.folderAdapter.displayedItems) {
            // Mode 1 rows take their name from payload (the folder rows in these tests) and the
            // others from details. Each name gets a trailing comma, so three rows read as
            // "Movies,.hidden,top.mp4,".
            names += (item.mode == 1 ? item.payload.name : item.details.name) + ",";
        }
        return names;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns "hidden" for any view that is not VISIBLE, so an assertion can tell a hidden
        // count apart from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
    }

    void enter(FoldersFragment folders, String name) throws Exception {
        // Sleeps 600 ms of real time before the click. The wait on the loading flag afterwards
        // makes sure the next folder's listing is in place before the caller asserts on it.
        Thread.sleep(600);
        row(folders.folderList, name).performClick();
        settle(() -> !folders.loading);
    }

    // Storage root in the path bar, folders (hidden dimmed) before videos, counts, enter and go up
    @Test
    public void browsesFoldersAndGoesUpThroughPathBar() throws Exception {
        // Docs holds only a text file and is expected to be absent from the root listing. The
        // other entries give nested, hidden and top-level cases.
        for (String path : new String[]{"top.mp4", "Movies/a.mp4", "Movies/One/e.mp4", "Movies/Trips/b.mp4",
                "Movies/Trips/c.mkv", ".hidden/d.mp4", "Docs/notes.txt"}) {
            video(path, 2048);
        }
        FoldersFragment folders = openFolders();
        // The first path-bar entry keeps the full storage path as its label, while its row
        // displays "Internal storage / ".
        assertEquals(Environment.getExternalStorageDirectory().getPath(), folders.navigationAdapter.folders.get(0).label);
        assertEquals("Internal storage / ", text(row(folders.navigationList, "Internal storage / "), R.id.tv_folder_name));
        assertEquals("Movies,.hidden,top.mp4,", shown(folders));
        // At the root the Movies row hides its count. Inside Movies the subfolders show one: "1
        // video" in the singular and "2 videos" in the plural.
        assertEquals("hidden", text(row(folders.folderList, "Movies"), R.id.tv_video_count));
        // The dot-prefixed folder is drawn at alpha 0.6, and an ordinary folder at full opacity.
        assertEquals(0.6f, row(folders.folderList, ".hidden").findViewById(R.id.tv_filename).getAlpha(), 0);
        assertEquals(1f, row(folders.folderList, "Movies").findViewById(R.id.tv_filename).getAlpha(), 0);

        enter(folders, "Movies");
        // The path bar now has two entries: the storage root and Movies.
        assertEquals(2, folders.navigationAdapter.getItemCount());
        assertEquals("One,Trips,a.mp4,", shown(folders));
        assertEquals("1 video", text(row(folders.folderList, "One"), R.id.tv_video_count));
        assertEquals("2 videos", text(row(folders.folderList, "Trips"), R.id.tv_video_count));

        enter(folders, "Trips");
        assertEquals("b.mp4,c.mkv,", shown(folders));
        row(folders.navigationList, "Internal storage / ").performClick();
        // Clicking the root entry jumps up two levels at once, and the path bar returns to a
        // single entry.
        settle(() -> !folders.folderAdapter.displayedItems.isEmpty());
        assertEquals(1, folders.navigationAdapter.getItemCount());
        assertEquals("Movies,.hidden,top.mp4,", shown(folders));
    }

    // The favourite action stores the media provider's row, or the scanned file when the provider lacks it
    @Test
    public void favouriteStoresTheProvidersRow() throws Exception {
        File movie = video("Movies/a.mp4", 2048);
        // The .xavi file is the case the media provider lacks, so its favourite row is built from
        // the scanned file.
        File unknown = video("Movies/capture.xavi", 2048);
        FoldersFragment folders = openFolders();
        enter(folders, "Movies");
        // The long click starts selection mode, and the plain click that follows adds the second
        // row to the selection instead of opening it.
        row(folders.folderList, "a.mp4").performLongClick();
        row(folders.folderList, "capture.xavi").performClick();
        shadowOf(home).clickMenuItem(R.id.action_favourite);
        settle();
        assertEquals("2 videos added to favourites", toast());
        // The favourite action clears the selection once it stores the rows.
        assertEquals(0, folders.folderAdapter.selectedItems.size());
        assertEquals(View.VISIBLE, row(folders.folderList, "a.mp4").findViewById(R.id.iv_favourite).getVisibility());
        List<FavouriteEntry> rows = AppState.getFavourites();
        assertEquals(2, rows.size());
        // Index 1 holds a.mp4. Its modified time is in seconds (lastModified / 1000) and its
        // duration text is the placeholder "--:--".
        FileItem stored = rows.get(1).getDetails();
        assertEquals(movie.getPath(), stored.path);
        assertEquals("/Movies", stored.folderLabel);
        assertEquals("--:--", stored.durationText);
        assertEquals(movie.lastModified() / 1000, stored.modified);
        // Index 0 holds capture.xavi. It has no folder label and keeps lastModified in
        // milliseconds, unlike the provider row.
        stored = rows.get(0).getDetails();
        assertEquals(unknown.getPath(), stored.path);
        assertNull(stored.folderLabel);
        assertEquals(unknown.lastModified(), stored.modified);
    }
}
