/*
 * Base fragment for actions on a favourite media item: deleting, renaming, showing details, and
 * placing banner ads. Delete and rename use plain java.io calls when the file is writable.
 * Otherwise they fall back to a DocumentFile reached through the tree URI saved under "SD_URI".
 * When no URI is saved, or the fallback fails, they show an access dialog whose Select button
 * opens the system folder picker, and onActivityResult stores the picked URI for the next attempt.
 * Each success broadcasts a media-scanner intent and calls onFileDeleted or onFileRenamed, which
 * do nothing here. The ad helpers read adConfig, which exists only after onActivityCreated.
 */
package app.favourites;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AlertDialog;

import app.media.AppState;

import player.core.events.FlagState;
import player.core.events.SelectionState;
import player.core.ads.AdConfig;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;

import app.media.scan.FileUtils;
import app.media.scan.FileItem;
import app.remoteconfig.RemoteConfigManager;


import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileActionsFragment extends Fragment {

    /**
     * Extension with its dot, as split off by showRenameDialog ("clip.mp4" gives ".mp4"), or ""
     * when there is none; it is re-appended to whatever name the user types.
     */
    public String fileExtension = "";
    /**
     * Path of the item being renamed; set when the rename dialog opens and replaced with the new
     * absolute path after a successful rename.
     */
    public String filePath = "";
    /**
     * Null until onActivityCreated runs, so buildBannerConfig and addBannerAd must not be called
     * before then.
     */
    public RemoteConfigManager adConfig;

    /**
     * Called after a successful rename, with the item already holding its new path and name, and
     * with the path it had before.
     */
    public void onFileRenamed(AdItem adItem, String oldPath) {
    }

    /**
     * Called only after the file is gone, the scanner is notified and the favourite is removed.
     */
    public void onFileDeleted(AdItem adItem) {
    }

    public void onRefresh() {
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState selectionState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagState flagState) {
    }
    
    /**
     * A writable file is deleted directly; otherwise deletion goes through a DocumentFile, which
     * needs a saved SD tree URI. Each failure ends in a toast or the access dialog and returns
     * early, so onFileDeleted sees only real deletions.
     */
    public void deleteFile(final AdItem adItem) {

        try {
            File file = new File(adItem.details.path);

            if (!file.canWrite()) {
                // With no tree URI there is no DocumentFile route, so the user is asked to grant
                // folder access instead.
                if (Prefs.getString("SD_URI", null) == null) {
                    showRootAccessDialog();
                    return;
                }

                try {
                    // Any exception in this block, including a null document file, is treated as
                    // missing access and brings back the access dialog.
                    DocumentFile documentFile = FileUtils.getDocumentFile(file, true, getContext());
                    if (!documentFile.delete()) {
                        AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
                        return;
                    }
                    // The scan broadcast lets the media index drop the removed file, and the
                    // favourite entry is removed under the same path string.
                    getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    AppState.removeFavourite(file.getPath());
                    AppState.showShortToast(getLifecycleActivity(), R.string.deleted);
                } catch (Exception e) {
                    showRootAccessDialog();
                    return;
                }

            } else {
                if (!new File(adItem.details.path).delete()) {
                    AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
                    return;
                } else {
                    AppState.showShortToast(getLifecycleActivity(), R.string.deleted);
                    getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    AppState.removeFavourite(file.getPath());
                }
            }
            // Reached only after one branch deleted the file; every failure path above returns
            // first.
            onFileDeleted(adItem);
        } catch (Exception e) {
            // Any other exception, such as from a null item or details, ends in a long toast
            // instead of a crash.
            AppState.showLongToastText(getLifecycleActivity(), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Reads the first ad slot and the repeat interval from remote config, then picks a size from
     * adType. Any other type leaves adSize as AdConfig sets it, and addBannerAd skips a config
     * whose adSize is null.
     */
    public AdConfig buildBannerConfig(String adUnitId, String adType) {
        AdConfig bannerConfig = new AdConfig();
        bannerConfig.adUnitId = adUnitId;

        bannerConfig.firstPosition = adConfig.remoteConfig.getLong("ad_banner_first_index");
        bannerConfig.repeatInterval = adConfig.remoteConfig.getLong("ad_banner_frequency");

        if (adType.equals("adaptive_banner")) {
            Display defaultDisplay = getLifecycleActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(outMetrics);
            // The adaptive size takes a width in dp: 1080 px at density 3.0 gives 360.
            bannerConfig.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getLifecycleActivity(), (int) (outMetrics.widthPixels / outMetrics.density));
        } else if (adType.equals("smart_banner")) {
            bannerConfig.adSize = AdSize.SMART_BANNER;
        } else if (adType.equals("banner")) {
            bannerConfig.adSize = AdSize.BANNER;
        }
        return bannerConfig;
    }

    /**
     * The theme follows the night-mode preference. Select starts the folder picker through
     * OpenTreeClickListener, and Cancel only closes the dialog.
     */
    public void showRootAccessDialog() {
        AlertDialog.Builder builder;

        View viewInflated = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_root_folder_access, null);

        if (Prefs.getBoolean("key_night_mode", false)) {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogDark);
        } else {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogLight);
        }
        builder.setView(viewInflated);
        builder.setTitle(R.string.needs_access);

        builder.setPositiveButton(R.string.select, new OpenTreeClickListener(this));

        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

        builder.create().show();

    }

    public void addBannerAd(final LinearLayout linearLayout, AdConfig adConfig) {
        // No banner unless FileUtils approves the fragment's config, and then only once the stored
        // app-open count reaches min_count_for_showing_ads, for example 3 against a minimum of 3.
        if (!FileUtils.isRewardAdActive(this.adConfig)) {
            return;
        }

        if (Prefs.getInt("key_app_open_count", 0) >= this.adConfig.remoteConfig.getLong("min_count_for_showing_ads")) {

            if (adConfig.adSize != null) {
                // A layout with exactly one child is taken as already holding its banner, so
                // repeated calls do not add a second ad there.
                if (1 == linearLayout.getChildCount()) {
                    return;
                }
                final AdView adView = new AdView(getLifecycleActivity());
                adView.setAdSize(adConfig.adSize);
                adView.setAdUnitId(adConfig.adUnitId);
                // The view stays GONE, taking no space, until onAdLoaded makes it visible; a
                // failed load leaves it hidden.
                adView.setVisibility(View.GONE);
                linearLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });

                adView.loadAd(FileUtils.buildAdRequest());
            }
        }
    }

    public FragmentActivity getLifecycleActivity() {
        // Null when the fragment is not attached, and every caller here dereferences it.
        return getActivity();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Opens a dialog pre-filled with the name without its extension, and renames on Done or the
     * keyboard's Done key. The dialog stays open on an empty name or a name already taken.
     */
    public void showRenameDialog(final AdItem adItem) {
        final FileItem fileItem = adItem.details;
        filePath = fileItem.path;

        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        String baseName = "Unknown";
        try {
            // The name is the part after the last slash, so "/sdcard/Movies/clip.mp4" gives
            // "clip.mp4". A path made only of slashes splits into an empty array, and the catch
            // then keeps "Unknown".
            String[] split = filePath.split("/");
            baseName = split[split.length - 1];
        } catch (Exception e) {
        }
        final String initialName = baseName;
        View viewInflated = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_rename_file, null);

        AlertDialog.Builder builder;
        if (Prefs.getBoolean("key_night_mode", false)) {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogDark);
        } else {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogLight);
        }
        builder.setView(viewInflated);
        builder.setTitle(R.string.rename_file);

        final EditText nameInput = viewInflated.findViewById(R.id.et_file_name);
        // Drops a just-typed character that is not allowed in file names
        nameInput.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the last character of the inserted text is checked, and it is dropped when
                // it is one of the listed ones. Typing ":" inserts nothing, while pasting "a:b" is
                // kept whole because its last character is allowed.
                if (charSequence.length() < 1) {
                    return null;
                }
                if ("?:,\"*|/\\<>".indexOf(charSequence.charAt(charSequence.length() - 1)) > -1) {
                    return charSequence.subSequence(0, charSequence.length() - 1);
                }
                return null;
            }
        }});

        // Requiring the dot past index 0 keeps names like ".nomedia" whole with no extension;
        // "my.clip.mp4" splits at the last dot into "my.clip" and ".mp4".
        if (initialName.indexOf(".") > 0) {
            baseName = initialName.substring(0, initialName.lastIndexOf("."));
            fileExtension = initialName.substring(initialName.lastIndexOf("."));
        } else {
            baseName = initialName;
            fileExtension = "";
        }
        nameInput.setText(baseName);
        nameInput.setSelection(baseName.length());

        builder.setNegativeButton(R.string.cancel, null);
        // The builder's listener only makes the button exist, because a builder listener closes
        // the dialog on every click. The real handler is set on the button after show(), since
        // getButton returns null before then, so invalid input can leave the dialog open.
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Opens the keyboard together with the dialog so the name can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The trimmed input plus the kept extension; blank input with ".mp4" yields just
                // ".mp4", which is rejected as empty.
                String newName = nameInput.getText().toString().trim() + fileExtension;
                if (newName.equals(fileExtension)) {
                    AppState.showLongToast(getLifecycleActivity(), R.string.enter_valid_file_name);
                } else {
                    // An unchanged name skips the rename and just closes the dialog.
                    if (!newName.equals(initialName)) {
                        String oldFilePath = filePath;
                        File oldFile = new File(filePath);
                        File newFile = new File(oldFile.getParent(), newName);
                        // The clash check runs before either rename route, so an existing file is
                        // never overwritten.
                        if (newFile.exists()) {
                            AppState.showLongToast(getLifecycleActivity(), R.string.file_name_exists);
                            return;
                        }
                        if (oldFile.canWrite()) {
                            if (!oldFile.renameTo(newFile)) {
                                AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
                                return;
                            }
                        } else if (Prefs.getString("SD_URI", null) == null) {
                            showRootAccessDialog();
                            return;
                        } else {
                            // A null document file fails inside the try below and brings up the
                            // access dialog.
                            DocumentFile documentFile = FileUtils.getDocumentFile(oldFile, false, getContext());
                            try {
                                if (!documentFile.renameTo(newName)) {
                                    AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
                                    return;
                                }
                            } catch (Exception e) {
                                showRootAccessDialog();
                                return;
                            }
                        }

                        // The fragment and the item both take the new path. Then the old and the
                        // new path are each scanned, so the media index drops the old entry and
                        // adds the new one.
                        filePath = newFile.getAbsolutePath();
                        fileItem.path = filePath;
                        fileItem.name = newName;
                        getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldFilePath))));
                        getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        onFileRenamed(adItem, oldFilePath);
                    }

                    // Hides the keyboard before dismissing, using the input's window token, which
                    // is still valid at this point.
                    inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });
        // The keyboard's Done key renames as the dialog's Done button does
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions return false so the keyboard handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Creates the config that the ad methods read and starts fetching its remote values.
        adConfig = new RemoteConfigManager(getLifecycleActivity());
        adConfig.fetchRemoteConfig();
    }

    /**
     * Shows name, size, date and path from the item, and the video size read from the file's
     * metadata.
     */
    public void showFileInfoDialog(FileItem fileItem) {
        View viewInflated = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_file_info, null);

        AlertDialog.Builder builder;
        if (Prefs.getBoolean("key_night_mode", false)) {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogDark);
        } else {
            builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogLight);
        }
        builder.setView(viewInflated);
        builder.setTitle(R.string.details);

        String filePath = fileItem.path;
        long height = 0;
        long width = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                // Non-video or unreadable files give null metadata, so parseInt throws and both
                // sizes stay 0. Width and height are assigned only after both parse, so the pair
                // is never half set.
                long videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                long videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                width = videoWidth;
                height = videoHeight;
            } catch (Exception e) {
            }
            // Skipped when an exception comes out of the block above; the outer catch absorbs
            // failures of creating or releasing the retriever.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }

        TextView tv_file_name = viewInflated.findViewById(R.id.tv_file_name);
        TextView tv_size = viewInflated.findViewById(R.id.tv_size);
        TextView tv_date_modified = viewInflated.findViewById(R.id.tv_date_modified);
        TextView tv_path = viewInflated.findViewById(R.id.tv_path);
        TextView tv_resolution = viewInflated.findViewById(R.id.tv_resolution);
        tv_file_name.setText(fileItem.name);
        tv_path.setText(fileItem.path);
        tv_size.setText(fileItem.sizeText);
        tv_date_modified.setText(fileItem.modifiedText);
        // Shows, for example, "1920 X 1080", or "0 X 0" when the metadata could not be read.
        tv_resolution.setText(width + " X " + height);

        builder.setPositiveButton(R.string.okay, null);
        builder.create().show();
    }

    /**
     * Opens this app's system details page, and falls back to the general app list when no
     * activity handles that page.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getLifecycleActivity().getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    // Stores the tree URI picked for SD card access
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            String uri = intent.getData().toString();
            // Written straight to the shared preferences under the key that deleteFile and
            // showRenameDialog read, so the next attempt takes the DocumentFile route.
            SharedPreferences.Editor edit = Prefs.prefs.edit();
            edit.putString("SD_URI", uri);
            edit.apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistering in onStop, so the fragment is never
        // registered twice and receives events only while started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
