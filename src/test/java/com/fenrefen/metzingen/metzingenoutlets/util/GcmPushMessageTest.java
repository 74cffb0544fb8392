/*
 * Tests how GCM push messages are handled, depending on whether the app is in front. The push
 * helper broadcasts a GCM receive intent addressed to the app and idles the main looper so the
 * receiver runs. It then checks that the receiver started GcmIntentService, runs that service on
 * the same intent, and idles again so anything the service posted has run before the assertions. A
 * message in the background becomes a notification whose tap opens AppActivity. With the main
 * screen in front, a message becomes a broadcast and a dialog. Send errors and deleted messages
 * become notifications with fixed prefixes.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: push messages, GcmBroadcastReceiver handing on to GcmIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushMessageTest {
    /**
     * The dialog test scans every broadcast sent during the test for this action together with the
     * pushed text.
     */
    static final String GOOGLE_PUSH = "com.fenrefen.metzingen.metzingenoutlets.action.GOOGLE_PUSH";
    Application app;

    @Before
    public void setUp() {
        // Runs before each test, so no test sees what another one left in the backend or the
        // database.
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /** A push as the GCM client delivers it; returns the intent the receiver handed to the service. */
    Intent push(String type, String message) {
        // The category is the app's own package, and the text travels in the "message" extra that
        // the handler reads.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message);
        // A null type leaves message_type out entirely, which is the case the background test
        // checks.
        if (type != null) gcm.putExtra("message_type", type);
        app.sendBroadcast(gcm);
        // Broadcasts are delivered on the main looper, so the service start is only recorded after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run an IntentService by itself; handleIntent calls its work method
        // directly on the started intent.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // The service may post to the main thread, for example a dialog or a broadcast, and this
        // second idle lets that run.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }


    @Test
    public void messageInBackgroundIsANotificationOpeningTheText() {
        TestSupport.appInForeground(false);
        push(null, "Late night shopping until 22:00");
        // The latest wake lock must be released once the push is handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification n = TestSupport.notification();
        assertEquals("Late night shopping until 22:00", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(-5, tap.getIntExtra("pushaddressId", 0));
        assertEquals("Late night shopping until 22:00", tap.getStringExtra("text"));
    }

    @Test
    public void messageWithTheMainScreenInFrontIsADialog() {
        TestSupport.appInForeground(true);
        // The main screen is started first, so the push arrives while it is shown.
        Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class).putExtra("pushaddressId", 0)).setup();
        push("gcm", "Free parking today");
        assertNull(TestSupport.notification());
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // With |= the flag stays true once any broadcast matches, and action and text must
            // match in the same intent.
            sent |= GOOGLE_PUSH.equals(i.getAction()) && "Free parking today".equals(i.getStringExtra("text"));
        }
        assertTrue(sent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Free parking today", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sendErrorsAndDeletedMessagesAreNotified() {
        TestSupport.appInForeground(true);
        push("send_error", "x");
        // Each notification is read straight after its own push, so the prefix checked belongs to
        // that message type.
        assertTrue(shadowOf(TestSupport.notification()).getContentText().toString().startsWith("Send error: "));
        push("deleted_messages", "x");
        assertTrue(shadowOf(TestSupport.notification()).getContentText().toString().startsWith("Deleted messages on server: "));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
