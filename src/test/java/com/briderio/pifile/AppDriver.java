package com.briderio.pifile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: starts the app under Robolectric and drives its screens as a user would. */
public final class AppDriver {
    public final ActivityController<MainActivity> controller;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
    }

    /** Starts MainActivity as the system does and lets it settle. */
    public static AppDriver start() {
        AppDriver app = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        app.settle();
        return app;
    }

    /** Starts the app on a fresh data directory and creates the data file with this password (J01). */
    public static AppDriver startWithNewFile(String password) {
        AppDriver app = start();
        // A user looks at the dialog a moment before typing: its delayed focus request runs first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        app.typePasswords(app.fragment("newpwd"), null, password, password);
        return app;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public MainFragment main() {
        return (MainFragment) fragment("main");
    }

    /** Runs the main looper, giving background work (coroutines, tasks) time to post back. */
    public void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment with this tag, searched through every fragment manager of the activity. */
    public Fragment fragment(String tag) {
        return find(activity().getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        if (found != null) {
            return found;
        }
        for (Fragment child : fm.getFragments()) {
            if (child.isAdded() && (found = find(child.getChildFragmentManager(), tag)) != null) {
                return found;
            }
        }
        return null;
    }

    /** Fills a password dialog (new, change or login) and taps its toolbar OK or button. */
    public void typePasswords(Fragment dialog, String old, String first, String second) {
        View root = dialog.requireView();
        if (old != null) {
            ((TextView) root.findViewById(R.id.oldpwd)).setText(old);
        }
        ((TextView) root.findViewById(R.id.newpwd)).setText(first);
        ((TextView) root.findViewById(R.id.newpwd2)).setText(second);
        tapToolbar(root, R.id.ok);
    }

    /** Taps a toolbar menu item of a screen. */
    public void tapToolbar(View root, int itemId) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Taps a view and lets the app settle. */
    public void tap(View view) {
        view.performClick();
        settle();
    }

    /** Touches the centre of a view as a finger would: a down and an up sent to its window. */
    public void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps an item of the main screen's options menu. */
    public void menu(int itemId) {
        shadowOf(activity()).clickMenuItem(itemId);
        settle();
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public String text(int resId, Object... args) {
        return activity().getString(resId, args);
    }

    /** Taps the item with this id in the popup menu shown last (the newest window holding a list). */
    public void tapPopup(int itemId) {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            android.widget.ListView list = findList(wm.getRootView(names[i]));
            for (int p = 0; list != null && p < list.getAdapter().getCount(); p++) {
                if (((android.view.MenuItem) list.getAdapter().getItem(p)).getItemId() == itemId) {
                    list.performItemClick(null, p, itemId);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
