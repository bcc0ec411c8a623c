package com.dravalix.fanxian;

/** The tests' view of the native game stand-in (stubs/native/game.c), which FanXian loads. */
public class NativeGame {
    static {
        System.loadLibrary("game");
    }

    /** The last value that Java handed to the native method name, or null if it was never called. */
    public static native String given(String name);

    public static native int calls(String name);

    /** Sets what the game answers under name (gsId, lowRam, ...). */
    public static native void answer(String name, String value);
}
