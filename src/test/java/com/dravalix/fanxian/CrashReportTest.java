/*
 * Checks the crash path end to end under Robolectric: an exception thrown on a new thread after a
 * first FanXian start is written to the crash file and makes the game write its log once. The next
 * start then uploads the log and the dump once and removes the file. Each NativeGame count is read
 * before a step and compared after it, so calls made by setup or by earlier tests don't matter.
 * The second test checks that a start with no saved crash uploads nothing but still starts the
 * crash report.
 */
package com.dravalix.fanxian;

import static com.dravalix.fanxian.FanXianTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashIsSavedAndUploadedOnceByTheNextStart() throws Exception {
        ActivityController<FanXian> first = Robolectric.buildActivity(FanXian.class).setup();
        File crash = UnCaughtException.getCrashFile(first.get());
        int logsWritten = NativeGame.calls("wirteLog");
        // The thread sets no handler of its own, so its uncaught exception reaches the default
        // handler that setup installed; join makes sure the file has been written before it is
        // read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in the game thread");
        });
        thread.start();
        thread.join();
        assertTrue(new String(Files.readAllBytes(crash.toPath()), "UTF-8").contains("boom in the game thread"));
        assertEquals(logsWritten + 1, NativeGame.calls("wirteLog"));
        first.pause().stop().destroy();

        int uploads = NativeGame.calls("uploadLog");
        int dumps = NativeGame.calls("upLoadDump");
        ActivityController<FanXian> next = Robolectric.buildActivity(FanXian.class).setup();
        // The file may disappear only after setup returns, so waitFor polls for up to about 5 s
        // before the upload counts are compared.
        waitFor(() -> !crash.exists());
        assertEquals(uploads + 1, NativeGame.calls("uploadLog"));
        assertEquals(dumps + 1, NativeGame.calls("upLoadDump"));
        // A second call finds no file and must not upload again, which is the "once" in the test
        // name.
        C2Java.dumpFileExit();
        assertEquals(uploads + 1, NativeGame.calls("uploadLog"));
        next.pause().stop().destroy();
    }

    @Test
    public void nothingIsUploadedWhenNoCrashWasSaved() throws Exception {
        int inits = NativeGame.calls("InitCrashReport");
        ActivityController<FanXian> controller = Robolectric.buildActivity(FanXian.class).setup();
        assertFalse(UnCaughtException.getCrashFile(controller.get()).exists());
        int uploads = NativeGame.calls("uploadLog");
        C2Java.dumpFileExit();
        assertEquals(uploads, NativeGame.calls("uploadLog"));
        // The start is expected to call InitCrashReport exactly once, even with nothing to upload.
        assertEquals(inits + 1, NativeGame.calls("InitCrashReport"));
        controller.pause().stop().destroy();
    }
}
