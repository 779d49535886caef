/*
 * Bridges command strings from the SDK to Google Play features: an in-app review prompt, the app's
 * Play Store page, a plain-text share sheet and the Play subscriptions page. onActivityCreate has
 * to run before a review can be shown, because it creates the review manager and fetches a
 * ReviewInfo in the background into a static field. Until that fetch succeeds, showReviewAlert
 * returns without doing anything. The other commands build view or send intents and start them
 * from the SDK's current activity, and plugCall always returns null.
 */
package com.lanmera.sdk.plug.google.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class GoogleServicesPlug implements IPlug {
    private final String TAG = "XASdk-GoogleServices";

    @Override
    public String getName() {
        Log.d(TAG, "versionCode : 1.0.1");
        return "google_services";
    }

    private ReviewManager manager;
    /**
     * Static, so it is shared by every instance of the plug; it stays null until the request in
     * onActivityCreate succeeds, and showReviewAlert checks for that.
     */
    private static ReviewInfo reviewInfo;

    @Override
    public Object plugCall(String cmd, Object... values) {
        // Each command is checked with its own if, and an unrecognised command is ignored; only
        // startAppStore and shareText receive the extra values.
        if (cmd.equals("showReviewAlert")) {
            showReviewAlert();
        }
        if (cmd.equals("startAppStore")) {
            startAppStore(values);
        }
        if (cmd.equals("shareText")) {
            shareText(values);
        }
        if (cmd.equals("skipSub")) {
            skipSub();
        }
        return null;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // The review flow is requested here, early, so the ReviewInfo is likely to be ready by the
        // time showReviewAlert is called.
        manager = ReviewManagerFactory.create(XASdk.Inst().getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
                Log.d(TAG, "showReviewAlertReady");
            } else {
                // There was some problem, continue regardless of the result.
                Log.e(TAG, "showReviewAlertFail");
            }
        });
    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onAppCreate(Application application) {

    }

    public void showReviewAlert() {
        Log.d(TAG, "showReviewAlert: try");
        // A null ReviewInfo means the fetch failed or has not finished yet, so the prompt is
        // skipped quietly.
        if (reviewInfo == null) {
            return;
        }
        Task<Void> flow = manager.launchReviewFlow(XASdk.Inst().getActivity(), reviewInfo);
        flow.addOnCompleteListener(task -> {
            // The flow has finished. The API does not indicate whether the user
            // reviewed or not, or even whether the review dialog was shown. Thus, no
            // matter the result, we continue our app flow.
            Log.d(TAG, "showReviewAlert success");
        });
    }

    public void startAppStore(Object... values) {
        String AppID = "";
        // With no values, or a first value that is null or "", the app's own package name is used,
        // giving a link like details?id=<own package>.
        if (values.length > 0) {
            AppID = (String) values[0];
        }
        if (AppID == null || AppID.equals("")) {
            AppID = XASdk.Inst().getActivity().getPackageName();
        }
        try {
            Log.d(TAG, "startAppStore:" + AppID);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppID));
            // Limiting the intent to the Play Store app makes startActivity throw if that app is
            // missing; the catch below only logs it.
            it.setPackage("com.android.vending");
            XASdk.Inst().getActivity().startActivity(it);
        } catch (Exception e) {
            Log.e(TAG, "startAppStore: false" + e);
        }
    }

    public static void shareText(Object... values) {

        Activity activity = XASdk.Inst().getActivity();
        String pkgName = activity.getPackageName();
        // At least one value is expected; a null or empty message is replaced with a Play Store
        // link to this app.
        String message = (String) values[0];

        int ID = 1;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Without a message, share the Google Play link
        if (message == null || "".equals(message)) {
            message = "Google Play:\nhttps://play.google.com/store/apps/details?id=" + pkgName;
            intent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        // Request code 1 is passed to startActivityForResult, but no result is handled in this
        // plug.
        activity.startActivityForResult(Intent.createChooser(intent, "Share to"), ID);
    }

    public static void skipSub(Object... values) {
        Activity activity = XASdk.Inst().getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        activity.startActivity(intent);
    }

}
