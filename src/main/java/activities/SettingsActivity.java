package activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import fb.video.down.R;

/**
 * Writes the default shared preferences that activities.Utils reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
