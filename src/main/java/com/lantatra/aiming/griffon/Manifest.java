package com.lantatra.aiming.griffon;

public final class Manifest {
    public static final class permission {
        /**
         * Push messages require this permission to reach the app.
         */
        public static final String C2D_MESSAGE = "com.lantatra.aiming.griffon.permission.C2D_MESSAGE";
    }
}
