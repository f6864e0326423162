/*
 * Tests the browsing tabs against WORLD: friends with the chosen picture size and video counts, a
 * friend's uploaded or tagged videos, my videos and tagged videos, pages with and without videos,
 * and a Graph error. Each test reads the rendered texts with shown() and reads the picture URL
 * that androidquery stored on a row's image view. Back presses check that the container tabs
 * return to their lists, and that a final back press finishes the activity.
 */
package fb.video.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.androidquery.util.Constants;

import connections.FacebookProvider;

import fragments.FriendsFragment;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class BrowseTest extends AppTest {

    /**
     * Formats with the app's own write format, after converting seconds to milliseconds, so
     * expected strings match whatever time zone and locale the test runs in.
     */
    static String date(long seconds) {
        return new FacebookProvider().getWriteDateFormat().format(new Date(seconds * 1000));
    }

    static Object picture(Fragment f, int row, int imageId) {
        ListView list = (ListView) f.getView().findViewById(R.id.listView);
        // androidquery tags an image view with the URL it loads, so this returns the picture URL
        // the row chose.
        return list.getAdapter().getView(row, null, list).findViewById(imageId).getTag(Constants.TAG_URL);
    }

    @Test
    public void friendsShowChosenPictureAndVideoCounts() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("friend_pic_quality", "1").putBoolean("show_friend_video_number", true).commit();
        Fragment friends = tab(openMain(), 0);

        // WORLD lists the friends the other way round, so the list is shown in name order.
        assertEquals(Arrays.asList("Bob | 2 videos", "Carol | 0 videos"), shown(friends));
        assertEquals("http://localhost:9/s2", picture(friends, 0, R.id.friend_thumbnail));
    }

    @Test
    public void friendsUploadedOrTaggedVideosAndBackToTheList() {
        MainActivity main = openMain();
        Fragment friends = tab(main, 0);

        tapRow(friends.getView(), 0);
        // The positive button picks uploaded videos. These show newest first: created_time
        // 1650000000 before 1600000000, and lengths 9 and 61 give 00:09 and 01:01.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !shown(friends).get(0).equals("Bob"));
        assertEquals(Arrays.asList("Bob party | 00:09 | " + date(1650000000), "Bob hike | 01:01 | " + date(1600000000)), shown(friends));

        main.onBackPressed();
        Host.waitUntil(() -> shown(friends).get(0).equals("Bob"));
        assertEquals(Arrays.asList("Bob", "Carol"), shown(friends));
        // After back, the container no longer holds a video list fragment.
        assertEquals(null, ((fragments.ContainerFriendsFragment) friends).getVideoListFragment());

        tapRow(friends.getView(), 0);
        // The negative button picks videos the friend is tagged in, here the video with the long
        // title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> !shown(friends).get(0).equals("Bob"));
        assertTrue(shown(friends).get(0).startsWith("A very long title"));
    }

    @Test
    public void myVideosShowCutTitleDurationDateAndChosenThumbnail() {
        // Quality "3" picks the third format picture, f3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_pic_quality", "3").commit();
        Fragment mine = tab(openMain(), 1);

        // The title is cut to its first 55 characters plus "...", and length 125 becomes 02:05.
        assertEquals(Arrays.asList("A very long title that goes on and on past fifty-five c... | Sea | 02:05 | " + date(1700000000)),
                shown(mine));
        assertEquals("http://localhost:9/f3", picture(mine, 0, R.id.video_thumbnail));
    }

    @Test
    public void taggedVideosWithOneFormatTakeItsThumbnail() {
        Fragment tagged = tab(openMain(), 2);

        // Only the video that tags user '1' appears; since it has a single format, its one picture
        // g1 is taken.
        assertEquals(Arrays.asList("Bob party | 00:09 | " + date(1650000000)), shown(tagged));
        assertEquals("http://localhost:9/g1", picture(tagged, 0, R.id.video_thumbnail));
    }

    @Test
    public void pagesListTheirVideosOrNoVideoTextAndBackReturns() {
        MainActivity main = openMain();
        // Switches the pager to Pages first, so back presses reach this tab through
        // getCurrentFragment.
        pager(main).setCurrentItem(3);
        Fragment pages = tab(main, 3);
        assertEquals(Arrays.asList("Cooking", "Astronomy"), shown(pages));
        assertEquals("http://localhost:9/pp5", picture(pages, 0, R.id.friend_thumbnail));

        tapRow(pages.getView(), 0);
        Host.waitUntil(() -> !shown(pages).get(0).equals("Cooking"));
        // 1709317800 is the Pasta video's ISO created_time in epoch seconds, so the page's date
        // string is parsed and re-formatted.
        assertEquals(Arrays.asList("Pasta | Quick | " + date(1709317800)), shown(pages));

        main.onBackPressed();
        Host.waitUntil(() -> shown(pages).get(0).equals("Cooking"));
        tapRow(pages.getView(), 1);
        // The second page has an empty videos array, so the no-video text is shown instead of
        // rows.
        Host.waitUntil(() -> pages.getView().findViewById(R.id.novideoView).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No video found"), shown(pages));

        main.onBackPressed();
        Host.waitUntil(() -> shown(pages).get(0).equals("Cooking"));
        assertEquals(null, ((fragments.ContainerPageFragment) pages).getVideoFragment());
        // The tab is back at its list and does not take this back press, so it reaches super and
        // finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorFromGraphShowsToastAndKeepsTheList() throws Exception {
        Fragment friends = tab(openMain(), 0);
        FriendsFragment list = (FriendsFragment) friends.getChildFragmentManager().findFragmentByTag("friend_fragment");
        // Serves only the user record from now on, so the next friends request fails.
        graph.load("{me:{id:'1',name:'Alice'}}");

        list.fetchFriends();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Error: "));
        // The failed fetch leaves the earlier rows in place.
        assertEquals(Arrays.asList("Bob", "Carol"), shown(friends));
    }
}
