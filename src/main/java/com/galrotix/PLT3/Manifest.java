/*
 * Holds the package's custom permission name as a compile-time constant.
 */
package com.galrotix.PLT3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galrotix.PLT3.permission.C2D_MESSAGE";
    }
}
