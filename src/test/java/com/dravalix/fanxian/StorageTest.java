/*
 * Tests the copy of the files listed in base_res to storage, the fail reasons and the choice of
 * storage directory under Robolectric. setUp mounts external storage and registers its free space
 * before starting FanXian, so initSdcardPath and the space checks see a writable card. Copy tests
 * start startCopyFiles and poll getCopyFilePercent, where 500 marks a finished copy, and fail
 * tests read the tag handed to the game's setFailTag. The last two tests show which directory
 * initSdcardPath returns on current and on API 18 devices, and whether it is kept in shared
 * preferences.
 */
package com.dravalix.fanxian;

import static com.dravalix.fanxian.FanXianTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private ActivityController<FanXian> controller;
    private FanXian activity;
    private File sdcard;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowStatFs.registerStats(sdcard, 100000, 100000, 100000); // about 390 MB free
        controller = Robolectric.buildActivity(FanXian.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void copiesEveryListedFileToStorage() throws Exception {
        FanXian.startCopyFiles();
        // Per-file progress stops at 100 (count × 100 / total), so only the separate mark of 500
        // shows that every copy task has finished.
        waitFor(() -> FanXian.getCopyFilePercent() == 500);

        // The first comma field of the first line is the number of entries; the test checks that
        // it equals the number of lines that follow.
        String[] lines = read(activity.getAssets().open("base_res")).split("\n");
        assertEquals(Integer.parseInt(lines[0].split(",")[0]), lines.length - 1);
        for (String entry : Arrays.copyOfRange(lines, 1, lines.length)) {
            File copy = new File(FanXian.sdcardPath + FanXian.sdRoot + entry);
            // Both sides are read as ISO-8859-1, which maps each byte to one char, so binary
            // assets are compared byte for byte.
            assertEquals(entry, read(activity.getAssets().open(entry)), new String(Files.readAllBytes(copy.toPath()), "ISO-8859-1"));
        }
        assertFalse(FanXian.s_isFail);
        // The game is told 500 through setPercent possibly after the percent itself reads 500,
        // hence the second wait.
        waitFor(() -> "500".equals(NativeGame.given("setPercent")));
    }

    @Test
    public void aFileThatCannotBeWrittenFailsTheCopy() throws Exception {
        // With this file in place, mkdirs can't create the target folders, so the first
        // FileOutputStream throws an IOException and the task fails the copy with FILEERROR.
        new File(sdcard, "xiaoshimei_tencent").createNewFile(); // a file where the folder should go
        FanXian.s_isFail = false;
        FanXian.startCopyFiles();
        waitFor(() -> FanXian.s_isFail);
        assertEquals(String.valueOf(FanXian.FILEERROR), NativeGame.given("setFailTag"));
        // A failed copy never reaches the finished mark of 500.
        assertTrue(FanXian.getCopyFilePercent() < 500);
        int[] seen = {-1}; // the progress thread ends: setPercent stops being called
        // The expression compares the stored count with a new read before storing it, so the first
        // try, against -1, is false, and the condition holds once two reads 50 ms apart see the
        // same count.
        waitFor(() -> seen[0] == (seen[0] = NativeGame.calls("setPercent")));
    }

    @Test
    public void checkFailReasonTellsNoSpaceAndNoSdcard() {
        FanXian.s_isFail = false;
        // 100 MB is needed, more than the roughly 78 MB registered next, so the reason is NOSPACE.
        FanXian.s_needSpace = 100L * 1024 * 1024;
        ShadowStatFs.registerStats(sdcard, 100000, 20000, 20000); // about 78 MB free
        FanXian.CheckFailReason();
        assertTrue(FanXian.s_isFail);
        assertEquals(String.valueOf(FanXian.NOSPACE), NativeGame.given("setFailTag"));

        // With the card removed the reason becomes NOSDCARD, and initSdcardPath returns an empty
        // string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FanXian.CheckFailReason();
        assertEquals(String.valueOf(FanXian.NOSDCARD), NativeGame.given("setFailTag"));
        assertEquals("", FanXian.initSdcardPath(activity));
    }

    @Test
    public void isFileExistInAssetsLooksOnStorageThenInTheAssets() throws Exception {
        File onStorage = new File(sdcard, "res/only_on_storage.txt");
        onStorage.getParentFile().mkdirs();
        onStorage.createNewFile();
        // The true cases are found three ways: under the given folder on the card, as an asset
        // (res/version.txt with a folder that exists nowhere) and as an absolute path; missing.txt
        // is found by none of them.
        assertTrue(FanXian.isFileExistInAssets("res/", "only_on_storage.txt"));
        assertTrue(FanXian.isFileExistInAssets("nowhere/", "res/version.txt"));
        assertTrue(FanXian.isFileExistInAssets("nowhere/", onStorage.getAbsolutePath()));
        assertFalse(FanXian.isFileExistInAssets("res/", "missing.txt"));
    }

    @Test
    public void aboveApi18TheExternalDirectoryIsUsedAndNotRemembered() {
        // On this Robolectric SDK level, above 18, the external storage directory is returned and
        // nothing is stored under the key path.
        assertEquals(sdcard.toString(), FanXian.initSdcardPath(activity));
        assertFalse(prefs().contains("path"));
    }

    @Test
    public void onAnOldDeviceTheLargestVolumeIsChosenAndRemembered() {
        File small = new File(sdcard.getParentFile(), "small");
        File large = new File(sdcard.getParentFile(), "large");
        small.mkdirs();
        large.mkdirs();
        ShadowStatFs.registerStats(small, 1000, 1000, 1000);
        ShadowStatFs.registerStats(large, 200000, 200000, 200000);
        StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        for (File volume : new File[] {small, large}) {
            shadowOf(storage).addStorageVolume(
                    new StorageVolumeBuilder(volume.getName(), volume, volume.getName(), UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        }
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is set to 18 through reflection and put back in finally to keep
        // other tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            // The volume with more free space is chosen and stored under path; after small gets
            // more room, the stored path is still returned instead of a new choice.
            assertEquals(large.toString(), FanXian.initSdcardPath(activity));
            assertEquals(large.toString(), prefs().getString("path", ""));
            ShadowStatFs.registerStats(small, 900000, 900000, 900000);
            assertEquals(large.toString(), FanXian.initSdcardPath(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences(FanXian.DEFAULT_PATH, Context.MODE_APPEND);
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), "ISO-8859-1");
        }
    }
}
