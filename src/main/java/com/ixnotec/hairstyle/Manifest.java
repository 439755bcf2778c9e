/*
 * Holds the permission name string under Manifest.permission.C2D_MESSAGE so code can refer to it
 * as a constant.
 */
package com.ixnotec.hairstyle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.splathaircolor.android.permission.C2D_MESSAGE";
    }
}
