/*
 * Robolectric tests that LzToast adds its view to the window manager and removes it on its timer
 * or on hide(). The window contents are read through the shadow window manager's list of added
 * views. The main looper is idled to run posted show and hide work, and advanced in time to reach
 * the timeout.
 */
package com.valvilin.tool.toast;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LzToastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    /** Job 30: the toast window shows the text and is removed when its time is up. */
    @Test
    public void toastShowsAndHidesAfterItsTime() {
        LzToast.showToast(app, "saved", LzToast.LENGTH_SHORT);
        // Idling runs any work LzToast posted to the main looper before the window is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", shownText());

        // Advancing the clock by LENGTH_SHORT treats it as milliseconds, and the view must be gone
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LzToast.LENGTH_SHORT));
        assertTrue(views().isEmpty());
    }

    /** A toast of duration 0 stays until hide(); a new toast shown through showToast replaces the shown one. */
    @Test
    public void zeroDurationWaitsForHideAndNewToastReplaces() {
        LzToast toast = LzToast.makeText(app, "manual", 0);
        toast.show();
        // Ten seconds must pass without a duration-0 toast being removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("manual", shownText());
        toast.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views().isEmpty());

        LzToast.showToast(app, "first", LzToast.LENGTH_LONG);
        shadowOf(Looper.getMainLooper()).idle();
        LzToast.showToast(app, "second", LzToast.LENGTH_LONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", shownText());
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private String shownText() {
        assertEquals(1, views().size());
        // Expects exactly one window: a ViewGroup whose first child is the TextView holding the
        // message.
        return ((TextView) ((ViewGroup) views().get(0)).getChildAt(0)).getText().toString();
    }
}
