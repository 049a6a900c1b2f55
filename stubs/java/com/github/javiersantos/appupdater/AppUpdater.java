// Stand-in for the AppUpdater library (com.github.javiersantos.appupdater), which no registry here serves:
// start() fetches the update JSON {"latestVersion": "x.y", "url": "...", "releaseNotes": ["...", ...]} on a
// background thread and, when latestVersion is newer than the installed versionName (dotted numbers compared
// part by part), shows a dialog on the main thread whose "Update" button opens url.
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works only from a JSON URL. The source passed to setUpdateFrom is stored but never read in this
 * stub, whereas the library picks where it looks for the latest version by that setting, with
 * Google Play as its default.
 */
public class AppUpdater {
    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.JSON;
    private String updateJson;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setUpdateJSON(String url) {
        this.updateJson = url;
        return this;
    }

    public void start() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(updateJson).openConnection();
                JSONObject update;
                try (InputStream in = connection.getInputStream()) {
                    update = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    connection.disconnect();
                }
                String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String latest = update.getString("latestVersion");
                if (compare(latest, installed) > 0) {
                    new Handler(Looper.getMainLooper()).post(() -> show(latest, update));
                }
            } catch (Exception e) {
                Log.w("AppUpdater", "no update check from " + updateJson, e);
            }
        }).start();
    }

    private void show(String latest, JSONObject update) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        StringBuilder message = new StringBuilder("Version " + latest + " is available.");
        JSONArray notes = update.optJSONArray("releaseNotes");
        if (notes != null && notes.length() > 0) {
            message.append("\n\nWhat's new:");
            for (int i = 0; i < notes.length(); i++) {
                message.append("\n- ").append(notes.optString(i));
            }
        }
        String url = update.optString("url");
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Update", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton("Dismiss", null)
                .show();
    }

    /** Compares dotted versions part by part as numbers (the digits in each part), a missing part counting 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = (b == null ? "" : b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
