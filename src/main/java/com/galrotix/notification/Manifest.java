/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.galrotix.notification;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.galrotix.PLT3.permission.C2D_MESSAGE";
    }
}
