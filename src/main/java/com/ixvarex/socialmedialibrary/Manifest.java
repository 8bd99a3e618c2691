/*
 * Exposes a permission name string as a constant in a nested class.
 */
package com.ixvarex.socialmedialibrary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvarex.catpunch.permission.C2D_MESSAGE";
    }

}
