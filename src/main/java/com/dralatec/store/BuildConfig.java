package com.dralatec.store;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
