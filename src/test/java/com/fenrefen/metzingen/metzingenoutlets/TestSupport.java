package com.fenrefen.metzingen.metzingenoutlets;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in, and waiting for the app's background work. */
public final class TestSupport {
    /** The host has no package-monitor service: the share items' chooser model registers with it. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class NoPackageMonitor {
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    private TestSupport() {
    }

    public static void startBackend() {
        try {
            backend.BackendServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DatabaseHandler is a singleton that opens its database once per class loader; each test has a new app
     * folder, so it is opened again there (MyApplication's call found it already initialised).
     */
    public static void freshDatabase() {
        try {
            java.lang.reflect.Field initialized = DatabaseHandler.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(DatabaseHandler.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DatabaseHandler.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** Whether the backend answers: when not, the app's http calls go to a closed local port (the network stays up). */
    public static void backendAnswers(boolean answers) {
        if (answers) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "1");
        }
    }

    /** Which app the system reports in front: this one, or the launcher. */
    public static void appInForeground(boolean front) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(front ? app.getPackageName() : "com.android.launcher", "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The first notification posted, or null. */
    public static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there), 10 s at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
