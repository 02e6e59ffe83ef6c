/*
 * Robolectric tests of the videos tab. They cover which files are listed and how rows show them,
 * the empty state and pull to refresh, sorting, search, multi-select with its menu, and the
 * favourite, delete, rename, details and share actions. Static helpers create files whose
 * modification time is set back from NOW, add favourites straight through AppState, and drive the
 * list by adapter position and the toolbar by menu item id. Each helper that acts settles
 * afterwards, so assertions see the result. Files are created before home(), because a file added
 * later only appears after a refresh, as emptyStateThenPullToRefresh shows.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.media.AppState;
import app.media.scan.FileItem;
import app.media.scan.FileUtils;
import player.core.db.FavouriteEntry;
import player.core.prefs.Prefs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.media.MediaMetadataRetriever.*;
import static com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

public class VideosTabTest extends AppTest {
    /**
     * A fixed time that file stamps are set back from, so the dates shown are the same on every
     * run.
     */
    static final long NOW = 1_700_000_000_000L;

    static File clip(String path, int size, int age) throws IOException {
        File file = video(path, size);
        // Age is in minutes: an age of 2 gives NOW minus 120 000 ms. The long literal keeps the
        // multiplication in long arithmetic.
        file.setLastModified(NOW - age * 60_000L);
        return file;
    }

    /**
     * Fills just name, path and modified on the FileItem before storing it as a favourite. The
     * tests pass 0 for modified.
     */
    static void favourite(File file, long modified) {
        FileItem item = new FileItem();
        item.name = file.getName();
        item.path = file.getPath();
        item.modified = modified;
        AppState.addFavourite(item);
    }

    static List<String> favourites() throws InterruptedException {
        // Settles first, so favourites changed by the action just run are read back.
        settle();
        List<String> paths = new ArrayList<>();
        for (FavouriteEntry entry : AppState.getFavourites()) {
            paths.add(entry.path);
        }
        return paths;
    }

    static View row(Activity a, int i) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, and
        // itemView then throws.
        return ((RecyclerView) a.findViewById(rv_list)).findViewHolderForAdapterPosition(i).itemView;
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int i, int id) {
        return textOf(row(a, i), id);
    }

    static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        // Reads every adapter position, so all rows must be laid out, which holds for the short
        // lists used here.
        for (int i = 0; i < ((RecyclerView) a.findViewById(rv_list)).getAdapter().getItemCount(); i++) {
            names.add(text(a, i, tv_filename));
        }
        return names;
    }

    static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(toolbar)).getMenu();
    }

    static void act(Activity a, int id) throws InterruptedException {
        // Runs a toolbar menu item as if it were picked, with no flags.
        menu(a).performIdentifierAction(id, 0);
        settle();
    }

    static void press(Activity a, int i) throws InterruptedException {
        row(a, i).performLongClick();
        settle();
    }

    static void tap(Activity a, int i, int id) throws InterruptedException {
        (id == 0 ? row(a, i) : row(a, i).findViewById(id)).performClick();
        settle();
    }

    static void search(Activity a, String query) throws InterruptedException {
        ((SearchView) menu(a).findItem(action_search).getActionView()).setQuery(query, true);
        settle();
    }

    /**
     * Acts on the latest dialog, so a rename dialog must already be open. It returns that dialog
     * so callers can check whether it stayed open.
     */
    static AlertDialog rename(String name) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(et_file_name)).setText(name);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    static void confirm() throws InterruptedException {
        // The latest AlertDialog tracked by ShadowAlertDialog is the confirmation the previous
        // action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        settle();
    }

    static int visibility(Activity a, int i, int id) {
        // A negative index looks the view up in the whole window instead of a row, for views
        // outside the list.
        return (i < 0 ? a.getWindow().getDecorView() : row(a, i)).findViewById(id).getVisibility();
    }

    static void pull(Activity a) throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's non-public mListener field and
        // called directly. This runs the same refresh as a pull gesture without simulating
        // touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(sr_main))).onRefresh();
        settle();
    }

    // The videos on storage (not small files or other types) with folder, date, duration, favourite mark
    @Test
    public void listsVideos() throws Exception {
        // a is 2 minutes old and b 1 minute old, so b, the newer, is listed first.
        File a = clip("Movies/a.mp4", 3000, 2);
        clip("Clips/b.mkv", 2048, 1);
        // Neither this nor notes.txt is in the expected list. 1000 bytes is too small while 2000
        // and 2048 pass, and .txt is not a video type.
        video("Movies/tiny.mp4", 1000);
        video("Movies/notes.txt", 5000);
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, hence 01:02:05. b has no duration metadata
        // and shows --:--.
        addMetadata(a.getPath(), METADATA_KEY_DURATION, "3725000");
        favourite(a, 0);
        HomeActivity home = home();
        assertEquals(asList("b.mkv", "a.mp4"), names(home));
        // The path text is /Clips for a file created at Clips/b.mkv.
        assertEquals("/Clips", text(home, 0, tv_file_path));
        // In the default order this view holds the modification date, NOW minus one minute. After
        // the size sort in sorts, it holds a size.
        assertEquals(FileUtils.formatDate(NOW - 60_000), text(home, 0, tv_file_size));
        assertEquals("--:--", text(home, 0, tv_duration));
        assertEquals("01:02:05", text(home, 1, tv_duration));
        // Only a, favourited before launch, shows the favourite mark.
        assertEquals(View.GONE, visibility(home, 0, iv_favourite));
        assertEquals(View.VISIBLE, visibility(home, 1, iv_favourite));
    }

    // The empty state, also with no media provider, and pulling to refresh picks up a new file
    @Test
    public void emptyStateThenPullToRefresh() throws Exception {
        HomeActivity home = home();
        // An index of -1 reads views of the whole window, outside the list.
        assertEquals(View.VISIBLE, visibility(home, -1, iv_empty));
        assertEquals(View.VISIBLE, visibility(home, -1, tv_message));
        // Sort is hidden while the list is empty.
        assertFalse(menu(home).findItem(sort).isVisible());
        video("Movies/new.mp4", 2000);
        // Registering null under the media authority removes the provider, so this refresh runs
        // without one. The test only requires that the refresh indicator stops.
        ShadowContentResolver.registerProviderInternal("media", null);
        pull(home);
        assertFalse(((SwipeRefreshLayout) home.findViewById(sr_main)).isRefreshing());
        // With a MediaProvider back under media, the next pull finds new.mp4.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        pull(home);
        assertEquals(asList("new.mp4"), names(home));
        assertEquals(View.GONE, visibility(home, -1, iv_empty));
        assertTrue(menu(home).findItem(sort).isVisible());
        assertFalse(((SwipeRefreshLayout) home.findViewById(sr_main)).isRefreshing());
    }

    // Each sort menu item orders the list; the order is kept for the next start
    @Test
    public void sorts() throws Exception {
        // Ages of 3, 1 and 2 minutes, sizes of 2000, 4000 and 5000 bytes, and durations of 3, 1
        // and 2 seconds give each sort key its own order.
        File a = clip("V/a.mp4", 2000, 3);
        File b = clip("V/b.mp4", 4000, 1);
        File c = clip("V/c.mp4", 5000, 2);
        addMetadata(a.getPath(), METADATA_KEY_DURATION, "3000");
        addMetadata(b.getPath(), METADATA_KEY_DURATION, "1000");
        addMetadata(c.getPath(), METADATA_KEY_DURATION, "2000");
        HomeActivity home = home();
        act(home, action_sort_name);
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), names(home));
        // Duration sort is longest first: 3000, 2000 and 1000 ms give a, c, b.
        act(home, action_sort_duration);
        assertEquals(asList("a.mp4", "c.mp4", "b.mp4"), names(home));
        // Date sort is newest first: ages of 1, 2 and 3 minutes give b, c, a.
        act(home, action_sort_date);
        assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), names(home));
        act(home, action_sort_size);
        assertEquals(asList("c.mp4", "b.mp4", "a.mp4"), names(home));
        // 5000 / 1024 is about 4.88, shown to one decimal as 4.9 KB.
        assertEquals("4.9 KB", text(home, 0, tv_file_size));
        // The cache is reset before the second launch, so the kept size order, not leftover state,
        // must decide the list and the checked item.
        AppState.resetCache();
        home = home();
        assertEquals(asList("c.mp4", "b.mp4", "a.mp4"), names(home));
        assertTrue(menu(home).findItem(action_sort_size).isChecked());
    }

    // A submitted query keeps the names containing it, in any case, also after a refresh
    @Test
    public void searches() throws Exception {
        clip("V/Holiday.mp4", 2000, 1);
        clip("V/old holiday.mkv", 2000, 2);
        clip("V/work.mp4", 2000, 3);
        HomeActivity home = home();
        // Upper-case HOLI matches both Holiday.mp4 and old holiday.mkv, a match anywhere in the
        // name and in any case.
        search(home, "HOLI");
        assertEquals(asList("Holiday.mp4", "old holiday.mkv"), names(home));
        // The filter survives a refresh.
        pull(home);
        assertEquals(asList("Holiday.mp4", "old holiday.mkv"), names(home));
    }

    // Long press starts the selection, taps and check boxes change it, the menu follows, cancel ends it
    @Test
    public void selects() throws Exception {
        clip("V/a.mp4", 2000, 1);
        clip("V/b.mp4", 2000, 2);
        clip("V/c.mp4", 2000, 3);
        HomeActivity home = home();
        Menu menu = menu(home);
        // A long press on row 0 starts selection. Every row shows its check box, row 0 is checked,
        // and the menu swaps sort for the selection actions.
        press(home, 0);
        assertEquals(View.VISIBLE, visibility(home, 2, cb_select));
        assertTrue(((CheckBox) row(home, 0).findViewById(cb_select)).isChecked());
        assertTrue(menu.findItem(action_rename).isVisible());
        assertFalse(menu.findItem(sort).isVisible());
        // In selection mode a plain tap selects the row instead of opening it. With two rows
        // selected, rename hides.
        tap(home, 1, 0);
        assertFalse(menu.findItem(action_rename).isVisible());
        assertTrue(menu.findItem(action_delete).isVisible());
        // Tapping row 1's check box unselects it again, leaving one item, so details shows.
        tap(home, 1, cb_select);
        assertTrue(menu.findItem(action_details).isVisible());
        // Unchecking the last selected row ends selection mode: the boxes hide and delete goes
        // away.
        tap(home, 0, cb_select);
        assertEquals(View.GONE, visibility(home, 0, cb_select));
        assertFalse(menu.findItem(action_delete).isVisible());
        // None of these taps opened a video.
        assertNull(shadowOf(home).getNextStartedActivity());
        press(home, 2);
        // Cancel ends a fresh selection the same way and brings back the sort item.
        act(home, action_cancel);
        assertEquals(View.GONE, visibility(home, 2, cb_select));
        assertFalse(menu.findItem(action_cancel).isVisible());
        assertTrue(menu.findItem(sort).isVisible());
    }

    // The favourite item adds the selection, or removes it when all are favourites, and counts it
    @Test
    public void favouritesSelection() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 2000, 2);
        HomeActivity home = home();
        // Both rows are selected and neither is a favourite yet, so the action adds both and the
        // toast counts 2 in the plural.
        press(home, 0);
        tap(home, 1, 0);
        act(home, action_favourite);
        assertEquals("2 videos added to favourites", toast());
        assertEquals(new HashSet<>(asList(a.getPath(), b.getPath())), new HashSet<>(favourites()));
        assertEquals(View.VISIBLE, visibility(home, 1, iv_favourite));
        // Selection ends after the action.
        assertEquals(View.GONE, visibility(home, 1, cb_select));
        // Row 0, which is a, is selected alone. Everything selected is already a favourite, so the
        // action removes it and the toast uses the singular.
        press(home, 0);
        act(home, action_favourite);
        assertEquals("1 video removed from favourites", toast());
        assertEquals(asList(b.getPath()), favourites());
        assertEquals(View.GONE, visibility(home, 0, iv_favourite));
    }

    // After the confirmation the selected files leave the storage, the list and the favourites
    @Test
    public void deletes() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 2000, 2);
        File c = clip("V/c.mp4", 2000, 3);
        favourite(a, 0);
        HomeActivity home = home();
        // Rows 0 and 1 are a and b, the two newest. c stays unselected.
        press(home, 0);
        tap(home, 1, 0);
        act(home, action_delete);
        assertEquals("Delete the selected videos?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is deleted until the confirmation's positive button is pressed.
        confirm();
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertEquals(asList("c.mp4"), names(home));
        assertEquals("Deleted", toast());
        // a was a favourite, so the favourites end up empty.
        assertEquals(asList(), favourites());
    }

    // A file the app may not write asks for folder access, whose Select opens the folder picker
    @Test
    public void deleteAsksForFolderAccess() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        HomeActivity home = home();
        press(home, 0);
        // The file vanishes before the delete, so the app's delete fails. The test expects that
        // failure to be handled as a need for folder access.
        a.delete();
        act(home, action_delete);
        confirm();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.needs_access), textOf(dialog.getWindow().getDecorView(), alertTitle));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        settle();
        // Select starts the system folder picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(home).getNextStartedActivity().getAction());
        // The row stays, since nothing was deleted.
        assertEquals(asList("a.mp4"), names(home));
    }

    // Bad characters are dropped as typed, an empty or existing name is refused, the favourite follows
    @Test
    public void renames() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        clip("V/b.mp4", 2000, 2);
        favourite(a, 0);
        HomeActivity home = home();
        press(home, 0);
        act(home, action_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(et_file_name);
        // The dialog opens with the name without its extension.
        assertEquals("a", name.getText().toString());
        // ? and / are dropped as they are typed while c is kept, leaving ac.
        name.append("?");
        name.append("c");
        name.append("/");
        assertEquals("ac", name.getText().toString());
        // A blank name is refused and the dialog stays open.
        assertTrue(rename(" ").isShowing());
        assertEquals("Enter a valid file name", toast());
        assertTrue(rename("b").isShowing());
        assertEquals("A file with this name already exists", toast());
        assertFalse(rename("new").isShowing());
        // The extension is added back, so new becomes new.mp4 in the same folder.
        File renamed = new File(a.getParent(), "new.mp4");
        assertTrue(renamed.exists() && !a.exists());
        assertEquals("new.mp4", text(home, 0, tv_filename));
        // Both the favourite's path and its stored name follow the rename.
        assertEquals(asList(renamed.getPath()), favourites());
        assertEquals("new.mp4", AppState.getFavourites().get(0).getDetails().name);
    }

    // A rename the storage refuses, or one that needs folder access, keeps the name, the row and the favourite
    @Test
    public void refusedRenameKeepsTheName() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        favourite(a, 0);
        HomeActivity home = home();
        press(home, 0);
        act(home, action_rename);
        // A name of 300 NUL characters, each replaced by x. This is longer than the 255-byte name
        // limit of common file systems, so the rename fails with the generic error.
        assertTrue(rename(new String(new char[300]).replace('\0', 'x')).isShowing());
        assertEquals("Something went wrong", toast());
        // commit writes at once, so the saved tree is in place before the next rename. With the
        // tree saved and the source file gone, the failed rename is expected to ask for folder
        // access instead.
        Prefs.prefs.edit().putString("SD_URI", "content://com.android.externalstorage.documents/tree/1234-ABCD%3A").commit();
        a.delete();
        assertTrue(rename("new").isShowing());
        assertEquals(home.getString(R.string.needs_access), textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), alertTitle));
        assertEquals(asList("a.mp4"), names(home));
        assertEquals(asList(a.getPath()), favourites());
    }

    // The keyboard's Done key renames as the dialog's Done button does
    @Test
    public void renamesWithTheKeyboardsDoneKey() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 3000, 2);
        favourite(a, 0);
        HomeActivity home = home();
        press(home, 0);
        act(home, action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(et_file_name);
        name.setText("b");
        // onEditorAction with DONE reaches the editor action listener, as the keyboard's Done key
        // does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("A file with this name already exists", toast());
        // Both files keep their sizes, so the refused rename did not overwrite b.
        assertEquals(asList(2000L, 3000L), asList(a.length(), b.length()));
        name.setText("new");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // The successful rename closes the dialog, as the button path does.
        assertFalse(dialog.isShowing());
        File renamed = new File(a.getParent(), "new.mp4");
        assertTrue(renamed.exists() && !a.exists());
        assertEquals("new.mp4", text(home, 0, tv_filename));
        assertEquals(asList(renamed.getPath()), favourites());
    }

    // The details dialog shows name, size, date, path and resolution
    @Test
    public void showsDetails() throws Exception {
        File a = clip("V/a.mp4", 3000, 1);
        addMetadata(a.getPath(), METADATA_KEY_VIDEO_WIDTH, "1920");
        addMetadata(a.getPath(), METADATA_KEY_VIDEO_HEIGHT, "1080");
        HomeActivity home = home();
        press(home, 0);
        act(home, action_details);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("a.mp4", textOf(dialog, tv_file_name));
        // 3000 / 1024 is about 2.93, shown as 2.9 KB.
        assertEquals("2.9 KB", textOf(dialog, tv_size));
        assertEquals(FileUtils.formatDate(NOW - 60_000), textOf(dialog, tv_date_modified));
        assertEquals(a.getPath(), textOf(dialog, tv_path));
        // Width and height come from the added metadata, joined by an upper-case X.
        assertEquals("1920 X 1080", textOf(dialog, tv_resolution));
    }

    // Share sends the selected files
    @Test
    public void shares() throws Exception {
        File a = clip("V/a.mp4", 2000, 1);
        File b = clip("V/b.mp4", 2000, 2);
        clip("V/c.mp4", 2000, 3);
        HomeActivity home = home();
        press(home, 0);
        tap(home, 1, 0);
        act(home, action_share);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("video/*", intent.getType());
        // The stream URIs are file URIs in row order, a then b. c was not selected.
        assertEquals(asList(Uri.fromFile(a), Uri.fromFile(b)), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
