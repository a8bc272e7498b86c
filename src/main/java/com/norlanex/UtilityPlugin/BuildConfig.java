package com.norlanex.UtilityPlugin;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
