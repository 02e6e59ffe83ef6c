/*
 * Checks the favourites store through AppState. Adding skips duplicates and null, the listing puts
 * the newest first, and a rename moves both the path and the stored details. Removal finishes in
 * the background, and an application start drops incomplete rows. item builds a FileItem named
 * after the text behind the last slash, with size 7. poll waits about 5 s for a condition and
 * fails if it never holds.
 */
package app;

import com.dalsavex.nico.video.player.LApplication;

import org.junit.Test;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.AppState;
import app.media.scan.FileItem;
import player.core.db.FavouriteEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTest {

    static FileItem item(String path) {
        FileItem item = new FileItem();
        item.path = path;
        // lastIndexOf gives -1 when there is no slash, so a bare name is kept whole.
        item.name = path.substring(path.lastIndexOf('/') + 1);
        item.size = 7;
        return item;
    }

    static void poll(BooleanSupplier done) throws InterruptedException {
        // 250 tries of 20 ms give about 5 s. Unlike settle, this never runs the main looper, so
        // only background work can make the condition true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // A favourite is kept (once), listed newest first, follows a rename and is removed
    @Test
    public void favouriteKeptListedRenamedAndDeleted() throws Exception {
        AppState.addFavourite(item("/sdcard/Movies/a.mp4"));
        AppState.addFavourite(item("/sdcard/Movies/b.mp4"));
        AppState.addFavourite(item("/sdcard/Movies/a.mp4"));
        AppState.addFavourite(null);
        // Three adds of two distinct paths, plus a null, leave 2 rows.
        List<FavouriteEntry> all = AppState.getFavourites();
        assertEquals(2, all.size());
        assertEquals("/sdcard/Movies/b.mp4", all.get(0).path);
        // b was added after a, so it has the larger tableKey and is listed first.
        assertTrue(all.get(0).tableKey > all.get(1).tableKey);
        // getDetails gives back the saved FileItem fields, so size 7 survives the round trip.
        assertEquals(7, all.get(1).getDetails().size);

        AppState.renameFavourite("/sdcard/Movies/a.mp4", "/sdcard/Clips/new.mp4");
        // Renaming a path that is not a favourite changes nothing, so the count stays 2.
        AppState.renameFavourite("/sdcard/none.mp4", "/sdcard/other.mp4");
        FavouriteEntry renamed = AppState.getFavourites().get(1);
        assertEquals("/sdcard/Clips/new.mp4", renamed.path);
        assertEquals("/sdcard/Clips/new.mp4", renamed.getDetails().path);
        assertEquals("new.mp4", renamed.getDetails().name);
        assertEquals(2, AppState.getFavourites().size());

        AppState.removeFavourite("/sdcard/Clips/new.mp4");
        // Removal is checked by polling because it finishes away from the calling thread.
        poll(() -> AppState.getFavourites().size() == 1);
        assertEquals("/sdcard/Movies/b.mp4", AppState.getFavourites().get(0).path);
    }

    // Rows without path or properties are dropped when the app starts, good ones stay
    @Test
    public void startClearsBrokenFavourites() throws Exception {
        // Lets this application's own start-up work finish before rows are added.
        settle();
        AppState.addFavourite(item("/sdcard/good.mp4"));
        // Saved directly, this row without a path and the next without details, to act as damaged
        // rows.
        FavouriteEntry noPath = new FavouriteEntry();
        noPath.setDetails(item("/sdcard/x.mp4"));
        noPath.save();
        FavouriteEntry noProperties = new FavouriteEntry();
        noProperties.path = "/sdcard/y.mp4";
        noProperties.save();
        assertEquals(3, AppState.getFavourites().size());

        ((LApplication) context).onCreate();
        // Running onCreate again reruns the start-up work, after which only the good row is left.
        poll(() -> AppState.getFavourites().size() == 1);
        assertEquals("/sdcard/good.mp4", AppState.getFavourites().get(0).path);
    }
}
