package com.nortavo.kuaidian;

public final class Manifest {
    public static final class permission {
        /**
         * These must match the permission names declared in the app manifest.
         */
        public static final String C2D_MESSAGE = "com.nortavo.kuaidian.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.nortavo.kuaidian.permission.JPUSH_MESSAGE";
        /** Held by apps signed as this one: the only ones whose sign-in broadcast LoginActivity takes. */
        public static final String SIGNLOGIN = "com.nortavo.kuaidian.permission.SIGNLOGIN";
    }
}
