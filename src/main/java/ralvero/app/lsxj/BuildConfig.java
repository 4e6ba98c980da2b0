package ralvero.app.lsxj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
