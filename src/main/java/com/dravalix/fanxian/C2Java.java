package com.dravalix.fanxian;

import java.io.File;

public class C2Java {
	// Run at start: a crash saved by an earlier run is uploaded by the game once, then removed.
	public static void dumpFileExit() {
		File crash = UnCaughtException.getCrashFile(FanXian.context);
		if (crash.exists()) {
			Java2C.uploadLog();
			Java2C.upLoadDump();
			crash.delete();
		}
	}
}
