/*
 * Launch screen that goes fullscreen and asks for the runtime permissions XASdk read from
 * metadata. After a delay it hands off to XASdk.startNextActivity, which opens the next splash or
 * the main activity, and then it finishes itself. When no permission is missing, a timer started
 * in onCreate moves on. Otherwise the move waits for onRequestPermissionsResult.
 */
package com.lanmera.sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends Activity {
    private static final String TAG = "XASdk";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int intentFlags = getIntent().getFlags();

        // 如果不是首次启动
        if (( intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        hideNav();
        setContentView(R.layout.xa_sdk_launch_activity);
        // Empty when attachBaseContext did not finish, in which case no request is made and only
        // the timer runs.
        List<String> permissions = XASdk.Inst().getPermissions();
        Log.d(TAG, "permissions:" + permissions.size());
        String [] arr = new String[permissions.size()];
        List<String> needReq = new ArrayList<>();
        // Runtime checks exist only from API 23. Below that, needReq stays empty and the timer
        // path is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.size() > 0) {
            PackageManager pm = getPackageManager();
            for (String perm : permissions) {
                boolean granted = pm.checkPermission(perm, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    needReq.add(perm);
                }
            }
            // Only the missing count decides whether to ask. The array handed over holds every
            // listed permission.
            if (needReq.size() > 0)
                requestPermissions(permissions.toArray(arr), 1);
        }
        Log.d(TAG, "needReq:" + needReq.size());

        XAParams params = XASdk.Inst().getMetaParams();
        // Default of 1000 ms, replaced by the LAUNCH_START_NEXT_TIME metadata value when present.
        int delay = 1000;
        if (params != null && params.contains("LAUNCH_START_NEXT_TIME")) {
            delay = params.getInt("LAUNCH_START_NEXT_TIME");
        }
        if (needReq.size() == 0) {
            Log.d(TAG, "not need request permissions");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNext();
                }
            }, delay);
        }
    }

    /**
     * Starts the next screen from this activity and then closes the launcher, so back navigation
     * does not return here.
     */
    private void startNext() {
        XASdk.Inst().startNextActivity(LaunchActivity.this);
        LaunchActivity.this.finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            int result = grantResults[i];
        }
        // Moves on after a fixed 1000 ms whatever the grant results are, without reading the
        // metadata delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        }, 1000);
    }

    /**
     * Immersive sticky mode hides both the status and navigation bars. A swipe shows them only
     * briefly.
     */
    public void hideNav() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        Log.d(TAG, "隐藏导航栏");
    }
}
