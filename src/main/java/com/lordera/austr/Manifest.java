/*
 * Holds one permission name constant built from the app package.
 */
package com.lordera.austr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lordera.austr.permission.C2D_MESSAGE";
    }
}
