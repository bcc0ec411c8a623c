/*
 * Drives FanXian's views and static helpers under Robolectric: the intro video and the return to
 * the game layout, the cover image and its repair-mode taps, the web page overlay, the network
 * type, started intents, device and memory queries, and the small-screen warning. Each test starts
 * a fresh activity through start, and tearDown runs pause, stop and destroy on it, so every test
 * must call start. Results reach the test through views, shadows of Android services, or
 * NativeGame's record of the last value and the call count of each native method.
 */
package com.dravalix.fanxian;

import static com.dravalix.fanxian.FanXianTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private ActivityController<FanXian> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private FanXian start() {
        controller = Robolectric.buildActivity(FanXian.class).setup();
        return controller.get();
    }

    /**
     * The first child of the content frame is the view shown now: the video's SurfaceView while it
     * plays, Cocos2dxActivity.framelayout after it.
     */
    private static View content(FanXian activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the video in the surface that the device now creates; returns the video's view. */
    private static SurfaceView surfaceCreated(FanXian activity) {
        SurfaceView video = (SurfaceView) content(activity);
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // called by hand with the video's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        return video;
    }

    @Test
    public void theIntroVideoOnStoragePlaysThenTheGameComesBack() throws Exception {
        // An empty intro.mp4 under sdRoot on mounted storage; the test expects exactly this path
        // to be the first source given to the player.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File copy = new File(Environment.getExternalStorageDirectory(), FanXian.sdRoot + "intro.mp4");
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        List<DataSource> played = new ArrayList<>();
        // The provider is asked about each data source the player is given and gives every one a
        // 1000 ms length, so the list records what was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        FanXian activity = start();
        View gameView = Cocos2dxActivity.framelayout.getChildAt(0);
        // While the video plays, the game's view stays in the framelayout but is GONE.
        assertEquals(View.GONE, gameView.getVisibility());
        assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), played.get(0));

        surfaceCreated(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the video's 1 s and a little
        // Once the length has run out on the main looper, the framelayout is back in the content
        // frame and the game view is visible again.
        assertSame(Cocos2dxActivity.framelayout, content(activity));
        assertEquals(View.VISIBLE, gameView.getVisibility());
    }

    @Test
    public void aTapTellsHowToSkipTheVideoAndALongPressSkipsIt() {
        // A 60 s video can't end by itself during the test, so only the long press can change the
        // shown view.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        FanXian activity = start();
        SurfaceView video = surfaceCreated(activity);
        // A single tap only shows the hint toast and leaves the video in place.
        video.performClick();
        assertTrue(ShadowToast.showedToast("长按跳过视频"));
        assertNotSame(Cocos2dxActivity.framelayout, content(activity));
        video.performLongClick();
        assertSame(Cocos2dxActivity.framelayout, content(activity));
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void theCoverHidesAndFiveTapsTurnOnRepairMode() {
        // Static fields can keep values from earlier tests in the same JVM, so both are reset to
        // start from zero taps.
        FanXian.g_clickCount = 0;
        FanXian.hasShowed = false;
        start();
        View cover = FanXian.s_coverImageView;
        assertSame(Cocos2dxActivity.framelayout, cover.getParent());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Over four calls the expected states are GONE, VISIBLE, then GONE after the fourth; the
        // state after the third call isn't checked.
        FanXian.clearCoverImage();
        assertEquals(View.GONE, cover.getVisibility());
        FanXian.clearCoverImage();
        assertEquals(View.VISIBLE, cover.getVisibility());
        FanXian.clearCoverImage();
        FanXian.clearCoverImage();
        assertEquals(View.GONE, cover.getVisibility());
        // By now the platform id has been passed to setPlatform as text.
        assertEquals(String.valueOf(FanXian.s_platformID), NativeGame.given("setPlatform"));

        int repairs = NativeGame.calls("setRepair");
        // Four taps on the cover leave setRepair uncalled; the fifth calls it with 1 and shows the
        // repair toast.
        for (int tap = 1; tap <= 4; tap++) {
            cover.performClick();
        }
        assertEquals(repairs, NativeGame.calls("setRepair"));
        cover.performClick();
        assertEquals("1", NativeGame.given("setRepair"));
        assertTrue(ShadowToast.showedToast("开启修复模式"));
    }

    @Test
    public void openWebShowsMovesAndClosesTheWebPage() {
        start();
        // The four numbers are x, y, width and height; sRLContent is expected to take them as left
        // margin, top margin, width and height, which the assert joins to compare in one step.
        FanXian.openWeb("http://game.example/notice", 10, 20, 300, 200);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) FanXian.sRLContent.getLayoutParams();
        assertSame(Cocos2dxActivity.framelayout, FanXian.sRLContent.getParent());
        assertEquals(View.VISIBLE, FanXian.sRLContent.getVisibility());
        assertEquals("10,20,300,200", place.leftMargin + "," + place.topMargin + "," + place.width + "," + place.height);
        assertEquals("http://game.example/notice", shadowOf(FanXian.sWebView).getLastLoadedUrl());
        // The progress bar shows while the page loads; the client's onPageFinished is called by
        // hand to end the load, after which the bar is INVISIBLE.
        assertEquals(View.VISIBLE, FanXian.mProgressBar.getVisibility());
        shadowOf(FanXian.sWebView).getWebViewClient().onPageFinished(FanXian.sWebView, "http://game.example/notice");
        assertEquals(View.INVISIBLE, FanXian.mProgressBar.getVisibility());

        // A second call while the page is open is expected to move and resize sRLContent and to
        // load the new URL.
        FanXian.openWeb("http://game.example/news", 30, 40, 100, 50);
        place = (FrameLayout.LayoutParams) FanXian.sRLContent.getLayoutParams();
        assertEquals("30,40,100,50", place.leftMargin + "," + place.topMargin + "," + place.width + "," + place.height);
        assertEquals("http://game.example/news", shadowOf(FanXian.sWebView).getLastLoadedUrl());
        // Closing leaves sRLContent INVISIBLE.
        FanXian.closeWebView();
        assertEquals(View.INVISIBLE, FanXian.sRLContent.getVisibility());
    }

    @Test
    public void connectedTypeIsWifiMobileOrNone() {
        FanXian activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network's type decides the answer: TYPE_WIFI gives WIFI, TYPE_MOBILE gives
        // MOBILE, and no active network gives NO_NET.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(FanXian.WIFI, FanXian.getConnectedType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(FanXian.MOBILE, FanXian.getConnectedType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(FanXian.NO_NET, FanXian.getConnectedType());
    }

    @Test
    public void wifiSettingsAndTheUpdateInstallerAreStarted() {
        FanXian activity = start();
        FanXian.openWiFiSettingActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The update is expected to start ACTION_VIEW on the file URI with the package-archive
        // MIME type and then kill its own process, which ShadowProcess records instead of ending
        // the test.
        FanXian.setupAPK("/sdcard/update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void deviceImeiAndMemoryReachTheGame() throws Exception {
        // Build.MODEL is changed between calls, and the test expects true for GT-I9100 and false
        // for Pixel 8; getDeviceInfo reports the model unchanged.
        ShadowBuild.setModel("GT-I9100");
        FanXian activity = start();
        assertTrue(FanXian.isShieldDevice());
        ShadowBuild.setModel("Pixel 8");
        assertFalse(FanXian.isShieldDevice());
        assertEquals("Pixel 8", FanXian.getDeviceInfo());

        // The permission is granted before the shadow's device id is set and read back through
        // getImei.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", ThirdPartSdk.getImei());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 512 MB free: getSystemFreeMemory returns kilobytes (512 × 1024 = 524288), while
        // setFreeMemory is given megabytes, "512", possibly later, hence the wait.
        assertEquals(512 * 1024, FanXian.getSystemFreeMemory());
        waitFor(() -> "512".equals(NativeGame.given("setFreeMemory")));
    }

    @Test
    public void onlyAScreenNoBiggerThan480By800GetsTheWarning() {
        NativeGame.answer("lowGreem", "screen is small");
        FanXian activity = start();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // Width by height; only 480×800 warns, while one pixel more on either side, or the same
        // size in landscape, gives no toast.
        int[][] sizes = {{480, 800}, {481, 800}, {480, 801}, {800, 480}};
        boolean[] warns = {true, false, false, false};
        for (int i = 0; i < sizes.length; i++) {
            display.setWidth(sizes[i][0]);
            display.setHeight(sizes[i][1]);
            // A warning is detected as a rise in the toast count across one suitScreenSize call.
            int shown = ShadowToast.shownToastCount();
            activity.suitScreenSize();
            assertEquals(sizes[i][0] + "x" + sizes[i][1], warns[i], ShadowToast.shownToastCount() > shown);
        }
    }
}
