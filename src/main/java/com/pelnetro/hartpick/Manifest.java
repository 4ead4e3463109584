/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.pelnetro.hartpick;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelnetro.hartpick.permission.C2D_MESSAGE";
    }
}
