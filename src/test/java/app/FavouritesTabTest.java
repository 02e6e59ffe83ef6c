/*
 * Checks the home screen's favourites tab end to end. It covers which favourites are listed and in
 * what order, and how search filters them. It also covers what removing, deleting and renaming do
 * to the list, the stored favourites and the files on storage. favouritesTab creates a home
 * screen, clicks the favourites tab and settles so that the list is loaded. The other helpers come
 * from VideosTabTest by static import.
 */
package app;

import android.view.View;

import com.dalsavex.nico.video.player.ui.activity.HomeActivity;

import org.junit.Test;

import java.io.File;

import static app.VideosTabTest.*;
import static com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class FavouritesTabTest extends AppTest {

    HomeActivity favouritesTab() throws InterruptedException {
        // A new activity on each call, so each test works on its own list.
        HomeActivity home = home();
        click(home.getWindow().getDecorView(), tv_tab_favourites);
        settle();
        return home;
    }

    // The favourites of the database, in the chosen sort order, filtered by a search
    @Test
    public void listsSortsAndSearches() throws Exception {
        favourite(new File("/storage/V/berry.mp4"), 3);
        favourite(new File("/storage/V/apple.mp4"), 2);
        favourite(new File("/storage/V/cherry.mp4"), 1);
        HomeActivity home = favouritesTab();
        // The default order is berry, apple, cherry, which follows the second argument from
        // highest to lowest and not the order of adding.
        assertEquals(asList("berry.mp4", "apple.mp4", "cherry.mp4"), names(home));
        // For /storage/V/berry.mp4, the first row's path text is /V.
        assertEquals("/V", text(home, 0, tv_file_path));
        act(home, action_sort_name);
        assertEquals(asList("apple.mp4", "berry.mp4", "cherry.mp4"), names(home));
        // The search ignores case: RRY matches berry and cherry, which keep the name order.
        search(home, "RRY");
        assertEquals(asList("berry.mp4", "cherry.mp4"), names(home));
    }

    // Removing from favourites takes the row out of the list and the database, down to the empty state
    @Test
    public void removesFavourites() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 2000, 2);
        favourite(a, 2);
        favourite(b, 1);
        HomeActivity home = favouritesTab();
        press(home, 0);
        // On this tab the favourite action on the pressed first row takes it out of favourites.
        act(home, action_favourite);
        assertEquals("1 video removed from favourites", toast());
        assertEquals(asList("b.mp4"), names(home));
        assertEquals(asList(b.getPath()), favourites());
        // The empty view stays hidden while one favourite remains and shows once none do. Removal
        // never touches the files, as the final check confirms.
        assertEquals(View.GONE, visibility(home, -1, iv_empty));
        press(home, 0);
        act(home, action_favourite);
        assertEquals(asList(), names(home));
        assertEquals(asList(), favourites());
        assertEquals(View.VISIBLE, visibility(home, -1, iv_empty));
        assertTrue(a.exists() && b.exists());
    }

    // Delete takes the file off the storage, the database and the reloaded list; a failed delete keeps the favourite
    @Test
    public void deletes() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 2000, 2);
        favourite(a, 2);
        favourite(b, 1);
        HomeActivity home = favouritesTab();
        press(home, 0);
        act(home, action_delete);
        // After confirming, the file, its stored favourite and its list row all go.
        confirm();
        assertFalse(a.exists());
        assertEquals("Deleted", toast());
        assertEquals(asList(b.getPath()), favourites());
        assertEquals(asList("b.mp4"), names(home));
        // Deleting b from storage directly makes the in-app delete fail, and its stored favourite
        // must survive that failure.
        b.delete();
        press(home, 0);
        act(home, action_delete);
        confirm();
        assertEquals("Something went wrong", toast());
        assertEquals(asList(b.getPath()), favourites());
    }

    // A rename moves the favourite, and the Videos tab reloads the renamed file as a favourite
    @Test
    public void renames() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        favourite(a, 1);
        HomeActivity home = favouritesTab();
        press(home, 0);
        act(home, action_rename);
        // The new name is given without an extension, and the file ends up as new.mp4.
        rename("new");
        File renamed = new File(a.getParent(), "new.mp4");
        assertTrue(renamed.exists());
        assertEquals(asList("new.mp4"), names(home));
        assertEquals(asList(renamed.getPath()), favourites());
        // The Videos tab reloads from storage, and the renamed file still shows as a favourite
        // there, so the stored path followed the rename.
        click(home.getWindow().getDecorView(), tv_tab_videos);
        settle();
        assertEquals(asList("new.mp4"), names(home));
        assertEquals(View.VISIBLE, visibility(home, 0, iv_favourite));
    }
}
