package activities;

import android.app.Application;

public class DefaultApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per process, before any activity of the app is created.
        loadAsyncClass();
    }

    private void loadAsyncClass() {
        // Forces AsyncTask class initialization on the main thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception ignored) {
        }
    }
}
