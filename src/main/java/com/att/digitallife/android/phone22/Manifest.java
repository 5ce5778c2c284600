/*
 * Exposes one custom permission name as a compile-time String constant.
 */
package com.att.digitallife.android.phone22;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.att.digitallife.permission.C2D_MESSAGE";
    }
}
