/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ixvarex.catpunch;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvarex.catpunch.permission.C2D_MESSAGE";
    }
}
