package com.telrilin.nns;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The value is this package name followed by .permission.C2D_MESSAGE, mirroring the
         * manifest.
         */
        public static final String C2D_MESSAGE="com.telrilin.nns.permission.C2D_MESSAGE";
    }
}
