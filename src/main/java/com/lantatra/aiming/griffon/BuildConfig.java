package com.lantatra.aiming.griffon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
