/*
 * Tests the main screen: the tab titles, search going to the current tab or to the stream, the
 * share and settings items, the stream shown over the tabs and closed by back, and a stream error.
 * Menu items are triggered by passing a RoboMenuItem with just an id to onOptionsItemSelected.
 * find() walks the view tree depth-first to reach the action bar's SearchView.
 */
package fb.video.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.SettingsActivity;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppTest {

    @Test
    public void fiveTabsWithTheirTitles() {
        MainActivity main = openMain();
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) {
            // Titles are read from the adapter, position by position.
            titles[i] = main.getPagerAdapter().getPageTitle(i).toString();
        }
        assertEquals(Arrays.asList("Friends", "My videos", "Tagged videos", "Pages", "Downloads"), Arrays.asList(titles));
    }

    @Test
    public void searchBoxFiltersTheCurrentTabAndClearingShowsAll() {
        MainActivity main = openMain();
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);

        // "CAR" matches only "Carol" regardless of case; an empty query shows both friends again.
        search.setQuery("CAR", false);
        assertEquals(Arrays.asList("Carol"), shown(tab(main, 0)));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Bob", "Carol"), shown(tab(main, 0)));
    }

    @Test
    public void shareSendsTheAppText() {
        MainActivity main = openMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=fb.video.down"));
    }

    @Test
    public void settingsOpenWithTheirFourPreferences() {
        MainActivity main = openMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The settings screen has four preferences; friend_pic_quality defaults to "2", chosen
        // from "1" to "3".
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        ListPreference quality = (ListPreference) settings.findPreference("friend_pic_quality");
        assertEquals("2", quality.getValue());
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(quality.getEntryValues()));
        assertTrue(settings.findPreference("show_friend_video_number") != null);
    }

    @Test
    public void streamShowsOverTheTabsTakesTheSearchAndBackClosesIt() {
        MainActivity main = openMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_stream));
        View stream = main.findViewById(R.id.stream_container);
        // The container becomes visible once the back stack listener sees the stream fragment.
        host.Host.waitUntil(() -> stream.getVisibility() == View.VISIBLE);

        android.support.v4.app.Fragment streamList = main.getSupportFragmentManager().findFragmentById(R.id.stream_container);
        // The post row joins the attachment name, the description, the Length property text and
        // the formatted created_time.
        List<String> post = Arrays.asList("Cat piano | Look | 2:10 | " + new connections.FacebookProvider().getWriteDateFormat()
                .format(new java.util.Date(1705000000000L)));
        assertEquals(post, shown(streamList));

        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // An empty list shows that the query reached the stream, not the Friends tab underneath.
        search.setQuery("zebra", false);
        assertEquals(Arrays.asList(), shown(streamList));
        search.setQuery("", false);
        assertEquals(post, shown(streamList));
        // Back pops the stream, so the container hides and the activity keeps running.
        main.onBackPressed();
        host.Host.waitUntil(() -> stream.getVisibility() == View.GONE);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void streamErrorFromGraphShowsItsMessage() throws Exception {
        MainActivity main = openMain();
        // Serves only the user record, so the stream request fails with "Error: Unsupported call".
        graph.load("{me:{id:'1',name:'Alice'}}");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_stream));
        host.Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Error: Unsupported call"));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Checks root before its children, in depth-first pre-order, and returns the first match,
        // or null if there is none.
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
