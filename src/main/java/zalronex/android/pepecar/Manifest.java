/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package zalronex.android.pepecar;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "zalronex.android.pepecar.permission.C2D_MESSAGE";
    }
}
