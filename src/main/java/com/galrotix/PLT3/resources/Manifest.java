/*
 * Exposes the C2D_MESSAGE permission name as a constant under the resources package.
 */
package com.galrotix.PLT3.resources;

public final class Manifest {
    /**
     * Same permission string as com.galrotix.PLT3.Manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.galrotix.PLT3.permission.C2D_MESSAGE";
    }
}
