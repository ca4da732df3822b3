package tw.fenrimex.i_pmap;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
