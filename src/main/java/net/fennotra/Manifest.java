/*
 * Holds the app's JPUSH_MESSAGE permission name as a string constant.
 */
package net.fennotra;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "net.fennotra.permission.JPUSH_MESSAGE";
    }
}
