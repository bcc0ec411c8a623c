package com.dravalix.fanxian;

// The distribution platform the game runs on; its id goes to the native game in checkPlatform.
public enum Platform {
	Platform91
}
