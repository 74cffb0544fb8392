/*
 * Robolectric run that follows the app's launch chain. It starts the backend and builds the
 * launcher activity, then waits for its background tasks and visible spinners. Next it prints the
 * title, the visible texts, list rows and newly shown dialogs. After that it moves on to whatever
 * activity that screen started, and stops when a screen starts none. print, spinning, page and
 * collect share one rule: only visible views count, and a pager counts only through its current
 * page.
 */
package com.fenrefen.metzingen.metzingenoutlets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the app as the phone does and prints what
 * each screen shows. Not matched by surefire's default includes; run with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Dialogs already printed. SHOWN.add returns false for one seen before, so a dialog still open
     * on a later screen is listed once.
     */
    static final Set<Dialog> SHOWN = new HashSet<>();

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        // Robolectric has created the Application (util.MyApplication) from the manifest
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // The component class named by the intent is loaded by name. asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start, postCreate, resume and visible, as a real launch does.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // its background work: the tasks it started, which run one after another on AsyncTask's serial
            // executor (a second round for those queued by the first), then the loader of the list shown
            for (int round = 0; round < 2; round++) {
                AtomicBoolean done = new AtomicBoolean();
                // A marker queued on the serial executor runs only after every task queued before
                // it, so its flag shows that those tasks have finished.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
                // idleUntil pumps the main looper, so the tasks' results posted there are
                // delivered while waiting. Its boolean result is ignored, so after its roughly 10
                // s limit the run goes on anyway.
                TestSupport.idleUntil(done::get);
            }
            // A finishing activity may never hide its spinner, so finishing also ends the wait.
            TestSupport.idleUntil(() -> activity.isFinishing() || !spinning(activity.getWindow().getDecorView()));
            print(activity);
            // getNextStartedActivity returns null when the screen started nothing, which ends the
            // loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        TextView title = activity.getWindow().getDecorView().findViewById(R.id.customTitle);
        // The title comes from the first source that exists: the customTitle view, then the
        // activity title when there is an action bar, otherwise "(none)".
        System.out.println("title: " + (title != null ? title.getText() : activity.getActionBar() != null ? activity.getTitle() : "(none)"));
        List<String> lines = new ArrayList<>();
        // collect skips customTitle, so the title is not printed a second time among the texts.
        collect(activity.getWindow().getDecorView(), lines, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and not yet printed are added, each under a "dialog:"
            // line and indented two spaces.
            if (dialog.isShowing() && SHOWN.add(dialog)) {
                lines.add("dialog:");
                collect(dialog.getWindow().getDecorView(), lines, "  ");
            }
        }
        for (String line : lines) {
            System.out.println(line);
        }
    }

    /** True while the screen shows a spinner (a list still loading). */
    static boolean spinning(View view) {
        // A hidden or gone subtree never counts, so an invisible progress bar does not hold up the
        // wait.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewPager) {
            // Only the page on screen is searched, so spinners on pages beside it are ignored.
            return spinning(page((ViewPager) view));
        }
        // List views are not entered, because their children are adapter rows. A spinner inside a
        // row therefore does not count.
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view of the page the pager shows. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll offset. With
            // 1080-pixel pages, no margin and item 2 shown, scrollX is 2160, which matches the
            // child laid out at left 2160.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // null when no child matches, for example before layout; spinning and collect both treat
        // null as nothing.
        return null;
    }

    static void collect(View view, List<String> lines, String indent) {
        // A skipped view takes all its children with it.
        if (view == null || view.getVisibility() != View.VISIBLE || view.getId() == R.id.customTitle) {
            return;
        }
        // A TextView with text gives one line, and this also covers Buttons and EditTexts. An
        // empty TextView falls through to the branches below, and since it is no ViewGroup it
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(indent + ((TextView) view).getText());
        } else if (view instanceof ViewPager) {
            // The header carries the current item index. Only that page's views follow, two spaces
            // deeper.
            lines.add(indent + "page " + ((ViewPager) view).getCurrentItem() + ":");
            collect(page((ViewPager) view), lines, indent + "  ");
        } else if (view instanceof AbsListView) {
            // Rows come from the adapter, not from the children on screen, so items scrolled out
            // of view are printed too. Each row's texts are joined with " | ", and rows without
            // text are dropped.
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                // getView gets no view to recycle, so each row is inflated fresh for printing.
                collect(adapter.getView(i, null, (ViewGroup) view), row, "");
                if (!row.isEmpty()) {
                    lines.add(indent + "row: " + String.join(" | ", row));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Plain containers pass the same indent down, so nesting depth does not show in
                // the output.
                collect(((ViewGroup) view).getChildAt(i), lines, indent);
            }
        }
    }
}
