/*
 * Covers FanXian's lifecycle under Robolectric: what setup attaches and starts, what pause and
 * stop release, that only one game activity lives at a time, and when the low-memory warning is
 * left out. NativeGame.answer sets the texts the game returns for lowRam and lowGreem, so a toast
 * with that text shows that the warning path ran. waitFor, shared with the other test classes,
 * polls a condition until it holds or time runs out.
 */
package com.dravalix.fanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanXianTest {
    private ActivityController<FanXian> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startRunsTheLifeCycle() throws Exception {
        // Toasts are matched by these texts, so both answers must be set before setup starts the
        // activity.
        NativeGame.answer("lowRam", "memory is low");
        NativeGame.answer("lowGreem", "screen is small");
        controller = Robolectric.buildActivity(FanXian.class).setup();
        FanXian activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Cocos2dxActivity.framelayout, content.getChildAt(0));
        assertTrue(ShadowToast.showedToast("screen is small"));
        assertTrue(ShadowToast.showedToast("memory is low"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // One bound connection after start and one unbound after stop show that the binding made
        // on start is released on stop.
        assertEquals(1, app.getBoundServiceConnections().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The token line may be logged after setup returns, so the test polls the log for it.
        waitFor(() -> ShadowLog.getLogsForTag(Utils.TAG).stream().anyMatch(log -> log.msg.startsWith("Token:")));

        controller.pause().stop();
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.destroy();
        // Cleared so that tearDown doesn't run pause, stop and destroy a second time on an
        // activity already destroyed.
        controller = null;
    }

    @Test
    public void aSecondGameActivityFinishesAtOnce() {
        controller = Robolectric.buildActivity(FanXian.class).setup();
        // Only create is run on the second activity; it is expected to finish itself and leave the
        // first one as FanXian.context.
        ActivityController<FanXian> second = Robolectric.buildActivity(FanXian.class).create();
        assertTrue(second.get().isFinishing());
        assertSame(controller.get(), FanXian.context);
    }

    @Test
    public void noLowMemoryWarningWithEnoughFreeMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // One byte more than 201 MB free; with this much memory the test expects no lowRam toast
        // even though the answer is set.
        info.availMem = 201L * 1024 * 1024 + 1;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
        NativeGame.answer("lowRam", "memory is low");
        controller = Robolectric.buildActivity(FanXian.class).setup();
        assertFalse(ShadowToast.showedToast("memory is low"));
    }

    /**
     * Polls every 50 ms for at most 100 tries (about 5 s), then asserts once more, so a condition
     * still false fails as a plain assertion error.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
