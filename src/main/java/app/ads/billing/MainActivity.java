/*
 * Base activity that ties together billing, ad state, remote config and app-wide dialogs, driven
 * mostly by EventBus events handled on the main thread. onCreate builds the remote config manager,
 * whose fetch result later arrives as a SelectionState event, and creates the billing client with
 * purchasesUpdatedListener. The activity is on the bus only between onStart and onStop, so the
 * handlers can rely on the fields set in onCreate. One dialog field is shared by the rating,
 * remove-ads and update dialogs, and each refuses to open while the stored one is showing.
 * Interstitial ads are cached in interstitialAd by loadInterstitial and consumed by
 * tryShowInterstitial, both gated by remote config frequencies and per-screen counters in Prefs.
 */
package app.ads.billing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.internal.play_billing.zza;
import com.google.firebase.analytics.FirebaseAnalytics;

import e.b.a.a.f0;
import e.b.a.a.g0;

import player.core.events.FlagState;
import player.core.events.SelectionState;
import player.core.events.SessionArgs;
import player.core.events.SessionCallback;
import player.core.events.SessionEvent;
import player.core.events.SessionHandle;
import player.core.events.SessionListener;
import player.core.events.SessionStub;
import player.core.events.ItemList;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;

import app.media.scan.FileUtils;
import app.media.AppState;
import app.remoteconfig.RemoteConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public boolean bannerLoaded;
    /**
     * Written by AdStateListener and NativeAdLoadListener: true after a successful load, false
     * after a failed one.
     */
    public boolean adReady;
    /**
     * Cleared by both ad listeners when a load finishes, whether it succeeded or failed.
     */
    public boolean adLoading;
    /**
     * Shared by the rating, remove-ads and update dialogs; each checks isShowing on it before
     * building a new one, so a second dialog is not opened over a visible one.
     */
    public AlertDialog dialog;
    public FirebaseAnalytics firebaseAnalytics;
    public RemoteConfigManager remoteConfigManager;
    /**
     * Holds at most one loaded interstitial; non-null means ready to show, and tryShowInterstitial
     * sets it back to null after showing.
     */
    public InterstitialAd interstitialAd;
    /**
     * True while an InterstitialAd.load request is in flight, so loadInterstitial does not start a
     * second one.
     */
    public boolean interstitialLoading;
    public boolean rewardedAdLoading;
    public AlertDialog pendingDialog;
    public ProgressDialog progressDialog;

    /**
     * Receives purchase updates from the billing client built in onCreate; for each purchased but
     * unacknowledged entry it requests acknowledgement, stores the purchase status, posts
     * SessionHandle and recreates the activity.
     */
    public e.b.a.a.j_2 purchasesUpdatedListener = new e.b.a.a.j_2() {
        @Override
        public void a(e.b.a.a.g_2 billingResult, List<Purchase> purchases) {

            // Proceeds only when billingResult.a is 0 and a purchase list was delivered; any other
            // result leaves all state unchanged.
            if (billingResult.a == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Raw state 4 is pending; every other value counts as purchased
                    if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
                        // A missing acknowledged field is read as true, so such a purchase is
                        // skipped; a missing purchaseState defaults to 1 and so counts as
                        // purchased.
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            // Grant entitlement to the user.
                            // Acknowledge the purchase if it hasn't already been acknowledged.
                            JSONObject jo = purchase.c;
                            // Prefers the token field and falls back to purchaseToken when it is
                            // absent.
                            String token = jo.optString("token", jo.optString("purchaseToken"));
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            // params.a carries the token into the request built below.
                            e.b.a.a.a params = new e.b.a.a.a();
                            params.a = token;
                            // Acknowledge through the billing client; the response listener ignores the result
                            e.b.a.a.d_2 client = (e.b.a.a.d_2) billingClient;
                            if (client.c()) {
                                // An empty token is only logged, so no acknowledge request goes
                                // out for this purchase.
                                if (TextUtils.isEmpty(params.a)) {
                                    zza.zzb("BillingClient", "Please provide a valid purchase token.");
                                } else if (client.l && client.g(new f0(client, params, billingStateListener),
                                        30000L, new g0(billingStateListener)) == null) {
                                    client.d();
                                }
                            }
                            // Runs whether or not a request was sent above, so the status is
                            // stored and the activity recreated even when client.c() is false or
                            // the token is empty.
                            Prefs.putInt("key_purchase_status", 3);
                            EventBus.getDefault().post(new SessionHandle());
                            // recreate() rebuilds the activity so its views are created again
                            // after the new status is stored; it is called once for each
                            // qualifying purchase in the list.
                            recreate();
                        }
                    }
                }
            }
        }
    };

    /**
     * Passed to f0 and g0 alongside the acknowledge request above.
     */
    public e.b.a.a.b billingStateListener = new e.b.a.a.b() {
        @Override
        public void a(e.b.a.a.g_2 billingResult) {
            // The acknowledge result needs no handling
        }
    };
    /**
     * Assigned in onCreate; used for purchase acknowledgement and by the SessionEvent handler.
     */
    public e.b.a.a.c_2 billingClient;

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so handlers only run between onStart and onStop;
        // sticky events posted earlier are delivered as soon as this registers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // The fetch started here completes asynchronously and posts a SelectionState event, which
        // onEvent(SelectionState) turns into the maintenance or update dialogs.
        remoteConfigManager = new RemoteConfigManager(this);
        remoteConfigManager.fetchRemoteConfig();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (purchasesUpdatedListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }

        // Builds the billing client with purchasesUpdatedListener as its update callback; the null
        // check above guards that argument.
        billingClient = new e.b.a.a.d_2(null, this, purchasesUpdatedListener);

    }

    // Sticky: the player posts its event from onCreate, before onStart registers the activity;
    // an activity still registered behind it gets it too, so only the delivery that takes it logs it
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(SessionArgs event) {
        if (EventBus.getDefault().removeStickyEvent(event)) {
            firebaseAnalytics.logEvent(event.tag, event.args);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow is treated as a back press; the super call still runs and supplies
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant result of 0 means granted and any other value marks the whole request as denied;
        // an empty result array leaves the flag true.
        boolean isAllPermisionGranted = true;
        for (int i : grantResults) {
            if (i != 0) {
                isAllPermisionGranted = false;
                break;
            }
        }
        // The posted FlagState carries the request code together with the combined outcome.
        if (isAllPermisionGranted)
            EventBus.getDefault().post(new FlagState(requestCode, true));
        else
            EventBus.getDefault().post(new FlagState(requestCode, false));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror the register in onStart; otherwise a stopped activity keeps receiving
        // events, and registering again on the next onStart would throw because EventBus rejects a
        // second registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Upper-cases only the first character, e.g. "acme" becomes "Acme"; a string already starting
     * upper-case comes back unchanged, and null or empty gives an empty string.
     */
    public final String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String deviceInfo() {
        final String manufactureName = Build.MANUFACTURER;
        final String model = Build.MODEL;
        String deviceName;
        // Avoids repeating the maker when the model already begins with it (case-sensitive):
        // manufacturer "acme" with model "acme X1" gives "Acme X1", and with model "X1" also gives
        // "Acme X1".
        if (model.startsWith(manufactureName)) {
            deviceName = capitalize(model);
        } else {
            deviceName = capitalize(manufactureName) + " " + model;
        }
        // Wraps the name and the OS release with its SDK level between separator lines;
        // sendFeedbackEmail puts this block in front of the message body.
        deviceName = "\n-----\n" + deviceName + "\nAndroid " + Build.VERSION.RELEASE + "(v" + Build.VERSION.SDK_INT + ")\n" + "\n************\n\n";
        return deviceName;
    }

    /**
     * Takes a string resource id for the title. The layout must contain R.id.toolbar; if it also
     * has a tv_title view, the title goes there instead of onto the toolbar.
     */
    public void setupToolbar(int string, boolean showBackOption) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(getString(string));
        } else {
            toolbar.setTitle(getString(string));
        }
        setSupportActionBar(toolbar);
        if (showBackOption) {
            // getSupportActionBar can return null, so the NullPointerException is caught and the
            // back arrow is simply not shown.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (NullPointerException e) {
            }
        }
    }

    public void loadInterstitial(String videoDetailsAdUnit, String interstitialKey) {
        // Loads only when FileUtils.isRewardAdActive returns true, no load is running and no ad is
        // cached.
        if (FileUtils.isRewardAdActive(remoteConfigManager)) {
            if (!interstitialLoading && interstitialAd == null) {
                // For the two known keys, the counter stored under the key must have reached the
                // remote frequency: with interstitial_home_frequency 3, a count of 2 returns early
                // and 3 loads. Any other key loads without a count check.
                if (interstitialKey.equals("key_home_screen_count")) {
                    if (Prefs.getInt(interstitialKey, 0) < remoteConfigManager.remoteConfig.getLong("interstitial_home_frequency"))
                        return;
                } else if (interstitialKey.equals("key_video_screen_count")) {
                    if (Prefs.getInt(interstitialKey, 0) < remoteConfigManager.remoteConfig.getLong("interstitial_video_frequency"))
                        return;
                }
                // Set before the asynchronous load so a repeated call cannot start a second
                // request; both callbacks clear it.
                interstitialLoading = true;
                InterstitialAd.load(this, videoDetailsAdUnit, FileUtils.buildAdRequest(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                interstitialAd = null;
                                interstitialLoading = false;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                interstitialLoading = false;
                            }
                        });
            }
        }
    }

    public void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app's market: scheme first; if no app handles it, startActivity
            // throws ActivityNotFoundException and the web listing opens instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException error) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        }
    }

    /**
     * Returns true only when an ad was actually shown. Unlike loadInterstitial, any key other than
     * the home or video counters never shows an ad.
     */
    public boolean tryShowInterstitial(final String interstitialKey) {
        if (!FileUtils.isRewardAdActive(remoteConfigManager))
            return false;
        if (interstitialAd != null) {
            if (interstitialKey.equals("key_home_screen_count")) {
                if (Prefs.getInt(interstitialKey, 0) < remoteConfigManager.remoteConfig.getLong("interstitial_home_frequency"))
                    return false;
            } else if (interstitialKey.equals("key_video_screen_count")) {
                if (Prefs.getInt(interstitialKey, 0) < remoteConfigManager.remoteConfig.getLong("interstitial_video_frequency"))
                    return false;
            } else {
                return false;
            }
            // After showing, the cached ad is dropped so loadInterstitial may fetch a new one, and
            // the counter restarts from 0: with frequency 3, the count has to climb back to 3
            // before the next ad.
            interstitialAd.show(this);
            interstitialAd = null;
            Prefs.putInt(interstitialKey, 0);
            return true;
        } else return false;
    }

    public void showRatingDialog() {
        // Does nothing while the shared dialog field holds a dialog that is on screen.
        if (dialog != null && dialog.isShowing())
            return;

        // Counts every opening of the rating dialog; the count is stored before the view is built.
        int count = Prefs.getInt("key_rating_threshold_count", 0);
        Prefs.putInt("key_rating_threshold_count", ++count);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_rate_us, null);
        AlertDialog.Builder builder;
        // Dark or light dialog style follows the stored night-mode preference, as in the other
        // dialogs.
        if (Prefs.getBoolean("key_night_mode", false))
            builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        else
            builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setView(dialogView);

        final RatingBar ratingBar = dialogView.findViewById(R.id.rb_stars);
        final EditText write_msg = dialogView.findViewById(R.id.et_feedback);
        ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Hides the feedback box for 4 or 5 stars, which go to the store, and shows it for lower
        // ratings.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int rate = (int) ratingBar.getRating();
                if (4 <= rate) {
                    write_msg.setVisibility(View.GONE);
                } else {
                    write_msg.setVisibility(View.VISIBLE);
                }
            }
        });

        // Registered with an empty listener so the button is created; its real handler is attached
        // after show().
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        // Not cancelable, so only the buttons close it.
        dialog.setCancelable(false);
        dialog.show();
        // getButton returns the button only after show(); a View.OnClickListener set on it
        // replaces the default handler, so the dialog stays open until dismiss is called below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating means no star was chosen; a toast asks for one and the dialog
                // stays open.
                if (0.0f == ratingBar.getRating()) {
                    AppState.showShortToast(MainActivity.this, R.string.select_the_rating);
                    return;
                }
                // Four stars or more opens the store listing; fewer sends a feedback email with
                // the star count in the subject, e.g. "Feedback (2 Stars)".
                if (4 <= ratingBar.getRating()) {
                    openPlayStore();
                } else {
                    sendFeedbackEmail("Feedback (" + (int) ratingBar.getRating() + " Stars)",
                            write_msg.getText().toString().trim());
                }
                // Logs the rating under app_rating with the stars as text, the trimmed feedback,
                // and the star count as the numeric value.
                Bundle bundle = new Bundle();
                bundle.putString("stars", "" + ((int) ratingBar.getRating()));
                bundle.putString("feedback", write_msg.getText().toString().trim());
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, (int) ratingBar.getRating());
                firebaseAnalytics.logEvent("app_rating", bundle);
                dialog.dismiss();
                Prefs.putBoolean("key_is_rating_given", true);
            }
        });
    }

    public void sendFeedbackEmail(String subject, String message) {

        try {
            // The SENDTO mailto intent serves only as the selector, so only email apps are
            // offered, while the ACTION_SEND intent carries recipient, subject and body.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            // Device details from deviceInfo come before the user's text.
            message = deviceInfo() + message;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The recipient address is read from remote config key feedback_email_id.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    remoteConfigManager.remoteConfig.getString("feedback_email_id")});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(
                    R.string.app_name) + ": (v2.0.3) -  " + subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.setSelector(intent);
            // Any exception while building or starting the chooser is swallowed, so a failure
            // leaves the screen as it was.
            startActivity(Intent.createChooser(emailIntent, "Send feedback"));
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionEvent event) {
        // When show_rewarded_ads is on, opens a dialog whose two rows are handled by
        // RewardedAdClickListener and BuyAdRemovalClickListener; otherwise no dialog is shown.
        if (remoteConfigManager.remoteConfig.getBoolean("show_rewarded_ads")) {
            if (dialog != null && dialog.isShowing())
                return;
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_remove_ads, null);
            AlertDialog.Builder builder;
            if (Prefs.getBoolean("key_night_mode", false))
                builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
            else
                builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setView(dialogView);

            TextView watchAdTv = dialogView.findViewById(R.id.tv_watch_ad);
            // Picks the singular text only when the remote removal hours equal exactly 1, and the
            // plural one for every other value, including 0; the hour count is formatted into
            // either.
            if(1L == remoteConfigManager.remoteConfig.getLong("rewarded_ads_removal_hour"))
                watchAdTv.setText(getString(R.string.watch_ad_singular,
                        remoteConfigManager.remoteConfig.getLong("rewarded_ads_removal_hour")));
            else
                watchAdTv.setText(getString(R.string.watch_ad_plural,
                        remoteConfigManager.remoteConfig.getLong("rewarded_ads_removal_hour")));

            dialogView.findViewById(R.id.rl_watch_ads).setOnClickListener(
                    new RewardedAdClickListener(this));
            dialogView.findViewById(R.id.rl_pay).setOnClickListener(
                    new BuyAdRemovalClickListener(this));

            dialog = builder.create();
            dialog.show();
        } else {
            // Passes a SkuDetailsListener bound to this activity to billingClient.b.
            billingClient.b(new SkuDetailsListener(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionStub event) {
        // Opens the rating dialog, which itself refuses while another dialog is showing.
        showRatingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionListener event) {
        // An empty message means the email body holds only the device details from deviceInfo.
        sendFeedbackEmail("Feedback", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState event) {

        // Checks three cases in order and shows at most one dialog: the maintenance notice, then a
        // forced update when must_have_version exceeds 22, then an optional update when
        // latest_version exceeds 22.
        if (remoteConfigManager.remoteConfig.getBoolean("temporarily_unavailable")) {
            // Each branch checks the shared dialog only after its own condition matched, so an
            // open dialog suppresses the new one instead of letting a later branch run.
            if (dialog != null && dialog.isShowing())
                return;
            AlertDialog.Builder builder;
            if (Prefs.getBoolean("key_night_mode", false))
                builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
            else
                builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
            builder.setView(dialogView);

            TextView title = dialogView.findViewById(R.id.tv_title);
            title.setText(remoteConfigManager.remoteConfig.getString("temporarily_unavailable_title"));
            TextView description = dialogView.findViewById(R.id.tv_description);
            // Turns each backslash-n pair stored in the remote value into a real line break.
            description.setText(remoteConfigManager.remoteConfig.getString(
                    "temporarily_unavailable_description").replace("\\n", "\n"));

            // The only button is Exit, and with cancel and outside touch disabled the notice
            // cannot be dismissed any other way.
            builder.setPositiveButton(R.string.exit, new ExitAppClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (remoteConfigManager.remoteConfig.getLong("must_have_version") > 22L) {
            // Forced update: with must_have_version at 23, 23 > 22 shows it; at 22 the check falls
            // through to latest_version.
            if (dialog != null && dialog.isShowing())
                return;
            AlertDialog.Builder builder;
            if (Prefs.getBoolean("key_night_mode", false))
                builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
            else
                builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
            builder.setView(dialogView);

            TextView title = dialogView.findViewById(R.id.tv_title);
            title.setText(remoteConfigManager.remoteConfig.getString("update_available_title"));
            TextView description = dialogView.findViewById(R.id.tv_description);
            description.setText(remoteConfigManager.remoteConfig.getString(
                    "update_available_description").replace("\\n", "\n"));

            builder.setPositiveButton(R.string.update, new NoOpClickListener(this));
            builder.setNegativeButton(R.string.exit, new ExitAppOnClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
            // Replacing the positive button's listener after show() keeps the dialog open when
            // Update is pressed; ActionClickListener then handles the press.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this));
        } else if (remoteConfigManager.remoteConfig.getLong("latest_version") > 22L) {
            // Optional update: shown only when the stored open count is strictly greater than
            // min_app_open_count_for_update, e.g. a count of 6 with minimum 5 shows it and a count
            // of 5 does not.
            int appOpenCount = Prefs.getInt("key_app_open_count_for_update", 0);

            if (appOpenCount > remoteConfigManager.remoteConfig.getLong("min_app_open_count_for_update")) {

                if (dialog != null && dialog.isShowing())
                    return;
                AlertDialog.Builder builder;
                if (Prefs.getBoolean("key_night_mode", false))
                    builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
                else
                    builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                builder.setView(dialogView);

                TextView title = dialogView.findViewById(R.id.tv_title);
                title.setText(remoteConfigManager.remoteConfig.getString("update_available_title"));
                TextView description = dialogView.findViewById(R.id.tv_description);
                description.setText(remoteConfigManager.remoteConfig.getString(
                        "update_available_description").replace("\\n", "\n"));

                builder.setPositiveButton(R.string.update, new NoOpDialogClickListener(this));
                // Maybe later resets the open count to 0 through ResetOpenCountListener, so the
                // prompt waits until the count climbs past the minimum again.
                builder.setNegativeButton(R.string.may_be_later, new ResetOpenCountListener(this));
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
                // Update opens the store through RateClickListener and, being set after show(),
                // leaves the dialog open.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RateClickListener(this));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionCallback event) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The share text is the remote share_app_text with literal backslash-n turned into
            // line breaks, directly followed by download_app_url with no separator.
            shareIntent.putExtra(Intent.EXTRA_TEXT, remoteConfigManager.remoteConfig.getString(
                    "share_app_text").replace("\\n", "\n") +
                    remoteConfigManager.remoteConfig.getString("download_app_url"));
            // Any exception from building or starting the chooser is swallowed.
            startActivity(Intent.createChooser(shareIntent, "Select"));
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ItemList event) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT,
                remoteConfigManager.remoteConfig.getString("share_video_text").replace(
                        "\\n", "\n") +
                        remoteConfigManager.remoteConfig.getString("download_app_url"));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.share_subject));
        ArrayList<Uri> fileUris = new ArrayList<>();
        // Each item's file path becomes a file URI; an empty item list still sends the intent with
        // an empty stream list.
        for (AdItem videoDetail : event.items)
            fileUris.add(Uri.fromFile(new File(videoDetail.details.path)));
        // If attaching the streams or starting the share fails, a long toast reports it and the
        // activity carries on.
        try {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            startActivity(intent);
        } catch (Exception ex) {
            AppState.showLongToast(this, R.string.something_went_wrong);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagState event) {

    }

}
