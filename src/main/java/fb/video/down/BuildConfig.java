package fb.video.down;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
