/*
 * Gives the SDK the running activity and passes every later lifecycle step on to it, so plugs see
 * the same order the screen goes through; each call follows the superclass step.
 */
package com.lanmera.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanmera.sdk.sdk.XASdk;

import org.json.JSONObject;

/**
 * The host game's main screen, started by the SDK's splash; it forwards its lifecycle and
 * reports that the game started.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Runs before customEvent, so the SDK has been handed the activity when game_start is
        // reported; an empty object is sent as the event data.
        XASdk.Inst().onActivityCreate(this, savedInstanceState);
        XASdk.Inst().customEvent("game_start", new JSONObject());
    }

    @Override
    protected void onStart() {
        super.onStart();
        XASdk.Inst().onActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XASdk.Inst().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XASdk.Inst().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XASdk.Inst().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XASdk.Inst().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XASdk.Inst().onActivityDestory();
    }
}
