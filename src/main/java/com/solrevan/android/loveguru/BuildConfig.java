package com.solrevan.android.loveguru;

/*
 * Class used for keeping track of which build type in use
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
