/*
 * Static helpers for a media app: free space and storage volume discovery, copying a content URI
 * into a local directory, recursive deletion, and writing to a secondary volume through the
 * Storage Access Framework. They also format dates, durations and sizes, build an ad request, and
 * make feature checks driven by remote config and saved preferences. getDocumentFile needs a tree
 * URI saved under the SD_URI preference and returns null until one is stored.
 * getExternalCacheRoots uses getStorageRoot to turn each cache directory into the root of its
 * volume. No state is kept apart from the public static gson field.
 */
package app.media.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.documentfile.provider.DocumentFile;

import com.dalsavex.nico.video.player.LApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import app.remoteconfig.RemoteConfigManager;
import player.core.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FileUtils {
    public static Gson gson;

    public static boolean hasEnoughSpace(long minimumExtraSpace) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying, so large volumes do not overflow
        // int: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return bytesAvailable >= minimumExtraSpace;
    }


    /**
     * The cache directory is deleted first, so each call leaves only the newest copied file there.
     * Returns "" when the resolver yields no stream or the copy fails.
     */
    public static String saveUriToFile(Uri uri, String fileName) {
        String returnPath = "";
        try {
            String cacheDir = AppConfig.externalFilesPath;
            deleteRecursively(cacheDir);
            File file = new File(cacheDir);
            // mkdir creates only the last path level, so the parent of cacheDir must already
            // exist.
            if (!file.exists())
                file.mkdir();
            // returnPath is set before the stream is opened, which is why the null-stream case has
            // to return "" itself.
            returnPath = cacheDir + File.separator + fileName;
            InputStream in = LApplication.instance.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            OutputStream out = new FileOutputStream(returnPath);
            // Copies with a 1024-byte buffer; an IOException during the copy is caught below and
            // gives "".
            IOUtils.copyStream(in, out, true, 1024);
        } catch (IOException e) {
            e.printStackTrace();
            returnPath = "";
        }
        return returnPath;
    }

    /**
     * Deletes depth-first: children go before their directory because File.delete fails on a
     * non-empty directory. Any exception ends the call silently and leaves the remaining entries
     * in place.
     */
    public static void deleteRecursively(String fromPath) {
        try {
            File fileOrDirectory = new File(fromPath);
            if (!fileOrDirectory.exists())
                return;
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursively(child.getPath());
            }
            fileOrDirectory.delete();
        } catch (Exception ex) {

        }
    }

    public static String formatDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // The pattern gives day/month/year, then 12-hour time with an AM/PM marker, in the default
        // time zone; Locale.ENGLISH keeps the marker in English.
        return new SimpleDateFormat("dd/MM/yyyy, h:mm a", Locale.ENGLISH).format(calendar.getTime());
    }


    /**
     * Formats milliseconds as hours:minutes:seconds with at least two digits each. Minutes and
     * seconds are what remains after whole hours and minutes, so 3,723,000 ms gives 01:02:03.
     * Hours do not wrap at 24: 90,000,000 ms gives 25:00:00.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Attaches an empty extras bundle for the AdMob adapter, so the request carries no extra
     * network parameters.
     */
    public static AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * Finds or creates the DocumentFile for currentFile on a secondary storage volume, using the
     * tree URI saved as SD_URI. Returns null when the file lies on no known secondary volume, when
     * its canonical path cannot be read, or when no tree URI is stored.
     */
    public static DocumentFile getDocumentFile(File currentFile, boolean isDirectory, Context context) {
        List<String> storageAccessPaths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            // The primary external files directory is skipped, so only other volumes become
            // candidate roots; each root is the part of the path before /Android/data,
            // canonicalized when possible.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    file.getAbsolutePath();
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    storageAccessPaths.add(path);
                }
            }
        }
        if (storageAccessPaths.isEmpty()) {
            // Fallback root used when no secondary volume was found.
            storageAccessPaths.add("/storage/sdcard1");
        }

        // First check for mount point
        final String[] mountPoints = storageAccessPaths.toArray(new String[0]);
        String mountPoint = null;
        try {
            String canonicalPath = currentFile.getCanonicalPath();
            for (String p : mountPoints) {
                // A prefix match on the canonical path picks the first root in list order.
                if (canonicalPath.startsWith(p)) {
                    mountPoint = p;
                    break;
                }
            }
        } catch (IOException e) {
            // let mountPoint be null
        }
        if (mountPoint == null) {
            return null;
        }

        // Walk the tree from top to bottom, creating missing documents if needed
        String relativePath = null;
        // Special case for the root of the mount point
        boolean rootPath = false;
        try {
            final String canonicalPath = currentFile.getCanonicalPath();

            if (!mountPoint.equals(canonicalPath)) {
                // Drops the root and the separator after it: root /storage/sdcard1 with file
                // /storage/sdcard1/Movies/clip.mp4 gives Movies/clip.mp4.
                relativePath = canonicalPath.substring(mountPoint.length() + 1);
            } else {
                rootPath = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception x) {
            // Any other failure while computing the relative path makes the tree root the result.
            rootPath = true;
        }

        String mSDCardUriString = Prefs.getString("SD_URI", null);
        Uri mSDCardUri = mSDCardUriString != null ? Uri.parse(mSDCardUriString) : null;
        if (mSDCardUri == null) {
            return null;
        }
        final DocumentFile fullUriTree = DocumentFile.fromTreeUri(context, mSDCardUri);
        if (rootPath) {
            return fullUriTree;
        }

        // Segments are resolved from the tree URI's root, so the stored tree must correspond to
        // mountPoint for the walk to reach the intended document.
        String[] parts = relativePath.split("\\/");
        DocumentFile nextDocument = fullUriTree;
        for (int i = 0; i < parts.length; i++) {
            String nextPart = parts[i];

            DocumentFile currentDocument = null;
            final DocumentFile[] files = nextDocument.listFiles();
            for (final DocumentFile file : files) {
                // Names are compared exactly, case included, and every level lists all of its
                // children, so a walk costs one listing per segment.
                if (nextPart.equals(file.getName())) {
                    currentDocument = file;
                    break;
                }
            }

            // When nothing matches, intermediate segments go through createDirectory(...), and so does the last
            // one if isDirectory is set. Only a last non-directory segment goes through createFile with
            // "image".
            if (currentDocument == null) {
                final int lastIndex = parts.length - 1;
                if (i < lastIndex || isDirectory) {
                    currentDocument = nextDocument.createDirectory(parts[i]);
                } else {
                    currentDocument = nextDocument.createFile(
                            "image", parts[i]);
                }
            }
            nextDocument = currentDocument;
        }
        return nextDocument;
    }

    /**
     * digitGroups is the whole power of 1024 that fits in size and picks the unit: 1536 gives a
     * log ratio of about 1.06, so 1 group, 1.5 and "1.5 KB", while 500 gives "500 B". Zero or
     * negative sizes return "0 KB" before the logarithm, which is undefined there.
     */
    public static String formatSize(long size) {
        if (size <= 0)
            return "0 KB";
        final String units[] = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Given any file/folder inside an sd card, this will return the path of the sd card
     */
    public static String getStorageRoot(File f) {
        if (f == null) return null;

        // Total space is a per-volume figure, so the climb stops at the last directory reporting
        // the same volume size, or at an unreadable parent, or at the filesystem root.
        long totalSpace = f.getTotalSpace();
        while (true) {
            final File parentFile = f.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace || !parentFile.canRead())
                return f.getAbsolutePath();
            f = parentFile;
        }
    }

    /**
     * Any path under primary external storage collapses to that storage root; other paths only
     * have one fixed literal segment removed.
     */
    public static String removeStoragePrefix(String rootPath) {
        final String externalDir = Environment.getExternalStorageDirectory().getPath();
        if (rootPath.startsWith(externalDir))
            return externalDir;
        return rootPath.replace("Android/data/com.example.app", "");
    }

    /**
     * Returns the roots of mounted volumes that hold app cache directories, or null instead of an
     * empty list. Index 0 is the primary volume: it is included only when onLowerSdks is set or it
     * is the only volume, and a lone emulated primary is rejected unless onLowerSdks is set.
     */
    public static List<String> getExternalCacheRoots(Context context, boolean onLowerSdks) {
        File[] dirs = context.getExternalCacheDirs();
        if (dirs.length == 0) {
            return null;
        } else if (dirs.length == 1) {
            // Only primary external storage
            if (dirs[0] == null) return null;
            final String state = Environment.getExternalStorageState(dirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(state)) return null;
            if (!onLowerSdks && Environment.isExternalStorageEmulated()) return null;
        }

        List<String> paths = new ArrayList<>();

        if (onLowerSdks || dirs.length == 1)
            paths.add(getStorageRoot(dirs[0]));

        for (int i = 1; i < dirs.length; i++) {
            final File dir = dirs[i];
            // An entry can be null when its volume is unavailable; such entries and unmounted
            // volumes are skipped.
            if (dir == null) continue;
            final String state = Environment.getExternalStorageState(dir);
            if (!Environment.MEDIA_MOUNTED.equals(state)) continue;

            paths.add(getStorageRoot(dirs[i]));
        }

        if (paths.isEmpty()) return null;
        else return paths;
    }

    public static boolean isNotBlank(String text) {
        // Null counts as blank, and so does whitespace-only text, which trim() reduces to empty.
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Compares size divided by duration against the remote threshold and must be strictly greater:
     * size 10,000,000 over duration 5,000 gives 2000.0, which passes a threshold of 1500. Both
     * units are whatever the caller passes.
     */
    public static boolean isHighResolution(long size, long duration, RemoteConfigManager remoteConfigManager) {
        final long bitrateToDecideHighres = remoteConfigManager.remoteConfig.getLong("bitrate_to_decide_high_resolution");
        // A non-positive size or duration always gives false.
        if (duration > 0 && size > 0) {
            // Multiplying by 1.0 makes the division floating point, so fractional bitrates are not
            // truncated.
            double bitrate = size / (duration * 1.0);
            return bitrate > bitrateToDecideHighres;
        }
        return false;
    }


    /**
     * Returns false when the system setting firebase.test.lab reads "true", or while the time
     * since key_reward_ad_millis is within the remote removal duration. Otherwise it is true only
     * when key_purchase_status is 2, with 1 as the default.
     */
    public static boolean isRewardAdActive(RemoteConfigManager remoteConfigManager) {
        boolean isRunningInFirbaseTestLab = false;
        try {
            isRunningInFirbaseTestLab = "true".equals(Settings.System.getString(LApplication.instance.getContentResolver(), "firebase.test.lab"));
        } catch (Exception ex) {

        }
        if (isRunningInFirbaseTestLab)
            return false;
        // The bound is inclusive: with reward time T and duration D, the check returns false up to
        // and including T + D; with no saved reward time the base is 0.
        if (System.currentTimeMillis() <= Prefs.prefs.getLong("key_reward_ad_millis", 0L) + remoteConfigManager.remoteConfig.getLong("rewarded_ads_removal_duration_millis"))
            return false;
        return 2 == Prefs.getInt("key_purchase_status", 1);
    }

    public static boolean isVideoFile(String f) {
        // Lower-casing makes the suffix check case-insensitive, so CLIP.MKV matches.
        String path = f.toLowerCase();
        return (path.endsWith(".mp4") || path.endsWith("avi") || path.endsWith("mkv")
                || path.endsWith("flv") || path.endsWith("mpeg") || path.endsWith("mpg")
                || path.endsWith("ogv") || path.endsWith("mov") || path.endsWith("wmv")
                || path.endsWith("3g2") || path.endsWith("3gp") || path.endsWith("m2ts")
                || path.endsWith("mts"));
    }
}
