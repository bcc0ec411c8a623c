/*
 * Declares static native entry points into the game's native code: server and account ids, repair
 * mode, warning messages, a keyed integer lookup, crash reporting and log upload.
 */
package com.dravalix.fanxian;

public class Java2C {
	native public  static int getGSId();
	native public  static int getLSId();
	native public  static long getUserId();
	native public  static long getActorId();

	native public static void setRepair(int type);
	native public static String lowRam();
	native public static String lowGreem();
	
	public native static int getIntegerForKey(String key);
	
	public native static void InitCrashReport();
	
	public native static void uploadLog();
	public native static void upLoadDump();

	public native static void wirteLog();
}
