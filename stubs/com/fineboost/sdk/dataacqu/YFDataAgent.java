/*
 * Small working replacement for the YFDataAgent analytics client, which no package registry
 * serves: only the members that EASPlug calls. Instead of sending to a server, it writes each
 * event, with the super properties, and each user property to the log (tag YFDataAgent).
 * Set-once user properties are kept in the app's storage, so the first value of a key stays.
 */
package com.fineboost.sdk.dataacqu;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static boolean logSwitch;
    private static SharedPreferences store;
    private static JSONObject superProperties = new JSONObject();

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    /**
     * Answers on the main looper, after the call returns.
     */
    public static void init(Application app, final AcquInitCallBack callBack) {
        store = app.getSharedPreferences("yf_data_agent", Application.MODE_PRIVATE);
        if (logSwitch) {
            Log.d(TAG, "init " + app.getPackageName());
        }
        // The stub's init always succeeds: it never calls onInitFailed, and it sets up nothing
        // beyond the preference store.
        new Handler(Looper.getMainLooper()).post(callBack::onInitSuccess);
    }

    public static void setSuperProperties(JSONObject properties) {
        superProperties = merge(superProperties, properties);
    }

    public static void trackEvents(String eventName, String properties) {
        try {
            JSONObject event = merge(superProperties, new JSONObject(properties));
            print("event " + eventName + " " + event);
        } catch (JSONException e) {
            Log.e(TAG, "bad event properties: " + properties);
        }
    }

    public static void trackUserSet(String properties) {
        print("user set " + properties);
    }

    /**
     * A key that already has a value keeps it.
     */
    public static void trackUserSetOnce(String properties) {
        try {
            JSONObject given = new JSONObject(properties);
            JSONObject kept = new JSONObject(store.getString("user_once", "{}"));
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!kept.has(key)) {
                    kept.put(key, given.get(key));
                }
            }
            store.edit().putString("user_once", kept.toString()).apply();
            print("user set once " + kept);
        } catch (JSONException e) {
            Log.e(TAG, "bad user properties: " + properties);
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        try {
            JSONObject out = new JSONObject(into.toString());
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, from.get(key));
            }
            return out;
        } catch (JSONException e) {
            return into;
        }
    }

    private static void print(String line) {
        Log.i(TAG, line);
    }
}
