/*
 * Holds the application's custom permission names as string constants for lookup in code.
 */
package com.torletec.zing;

/** Permissions used by the application. */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torletec.zing.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.torletec.zing.permission.MAPS_RECEIVE";
    }
}
