package zalronex.android.pepecar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
