/*
 * Resolves the app's declared services for the Firebase messaging and instance-id actions. It then
 * runs the token-refresh service and checks its log line, and runs the messaging service with a
 * title extra through create, start and destroy, which must not throw.
 */
package com.myapplication.acc_viewer.firebase;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.myapplication.acc_viewer.TestSupport.context;
import static org.junit.Assert.assertEquals;

/** The push message and token services. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    private static final String MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    private static final String TOKEN = "com.google.firebase.INSTANCE_ID_EVENT";

    private static String serviceFor(String action) {
        PackageManager pm = context().getPackageManager();
        // Limiting the intent to this package makes resolveService pick this app's declared
        // service. If none matches, resolveService returns null and the serviceInfo access throws
        // NullPointerException.
        return pm.resolveService(new Intent(action).setPackage(context().getPackageName()), 0).serviceInfo.name;
    }

    @Test
    public void theDeclaredServicesTakeAMessageAndATokenRefresh() {
        assertEquals(FirebaseStuff.class.getName(), serviceFor(MESSAGE));
        assertEquals(FirebaseTokenManager.class.getName(), serviceFor(TOKEN));

        Robolectric.buildService(FirebaseTokenManager.class, new Intent(TOKEN)).create().startCommand(0, 1);
        // The last entry logged under the tag ContentValues must carry the token
        // FirebaseInstanceId gives now.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("ContentValues");
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logged.get(logged.size() - 1).msg);

        Intent message = new Intent(MESSAGE).putExtra("title", "Payment received");
        Robolectric.buildService(FirebaseStuff.class, message).create().startCommand(0, 1).destroy();
    }
}
