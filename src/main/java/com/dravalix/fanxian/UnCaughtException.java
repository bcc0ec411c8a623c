package com.dravalix.fanxian;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// Saves an uncaught exception where the next start finds it (C2Java.dumpFileExit), has the game
// write its own log, then hands the exception on to the handler that was there before.
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	public static final String CRASH_FILE = "crash.log";
	private static final UnCaughtException INSTANCE = new UnCaughtException();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static UnCaughtException getInstance() {
		return INSTANCE;
	}

	public static File getCrashFile(Context context) {
		return new File(context.getFilesDir(), CRASH_FILE);
	}

	public void init(Context context) {
		mContext = context;
		// A second init in the same process must not hand crashes on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try (PrintWriter writer = new PrintWriter(new FileWriter(getCrashFile(mContext)))) {
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(Utils.TAG, "crash not saved", e);
		}
		Java2C.wirteLog();
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
