package com.ixvarex.catpunch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
