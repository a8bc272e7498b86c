package com.norlanex.GooglePlayPlugin;

/**
 * Shared settings for the billing plugin; Logger.Debug reads IS_DEBUG.
 */
public final class Constants {
	// MonoBehaviour Object Name for Unity Callbacks
	public static final String NOTIFY_GAMEOBJECT_NAME = "GameMainObject";
	// Local Debug Flag
	public static final Boolean IS_DEBUG = false;
}
