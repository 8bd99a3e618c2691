/*
 * Holds the name of the C2D_MESSAGE permission as a constant.
 */
package jp.co.valraria.library;

public final class Manifest {
	    public static final class permission {
	        public static final String C2D_MESSAGE="com.ixvarex.catpunch.permission.C2D_MESSAGE";
	    }
}
