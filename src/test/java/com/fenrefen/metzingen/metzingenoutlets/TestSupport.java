package com.fenrefen.metzingen.metzingenoutlets;

import android.os.Looper;

import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in, and waiting for the app's background work. */
public final class TestSupport {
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
