/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * package.
 */
package net.mivonor.styledo.glb;

@SuppressWarnings("unused")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.mivonor.styledo.glb.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "net.mivonor.styledo.glb.permission.MIPUSH_RECEIVE";
    }
}
