/*
 * Runs the app for a manual look rather than as a check, since it has no assertions. It copies a
 * host folder of videos into Robolectric's external storage, launches the launcher activity with
 * storage permission denied, then answers the app's permission request with a grant. It prints the
 * visible text of the home screen, indenting list items, and draws the whole window into a PNG.
 * Native graphics mode lets the drawing produce real pixels.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

// Starts the app from its launcher intent on the videos of the folder given by -Dvideos=<folder>,
// grants storage access when the app asks, prints the home screen and saves it to target/home.png
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Defaults to the working directory when -Dvideos is not given. listFiles returns null for
        // a path that is not a directory, and the loop then throws.
        File folder = new File(System.getProperty("videos", "."));
        // Keeps the folder's own name under external storage.
        File target = new File(Environment.getExternalStorageDirectory(), folder.getName());
        target.mkdirs();
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                // Only plain files are copied, not subfolders. Files.copy throws if the target
                // file already exists.
                Files.copy(file.toPath(), new File(target, file.getName()).toPath());
            }
        }
        // Denying both permissions first makes the app go through its request path, which the code
        // below answers.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is looked up by name from the launch intent's component, so whichever
        // activity the manifest marks as launcher is the one started.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle();
        // The user allows the storage access the app asks for
        int requestCode = shadowOf(home).getLastRequestedPermission().requestCode;
        String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(context).grantPermissions(permissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        home.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
        settle();

        View root = home.getWindow().getDecorView();
        print(root, "");
        // Sized from the laid-out decor view. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree. Children of a RecyclerView get
     * two more spaces of indent, so each list row stands out; other groups pass the indent on
     * unchanged.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), view instanceof androidx.recyclerview.widget.RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
