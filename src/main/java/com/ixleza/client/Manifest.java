/*
 * Holds the permission name constant for this package's C2D_MESSAGE permission.
 */
package com.ixleza.client;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ixleza.client.permission.C2D_MESSAGE";
    }
}
