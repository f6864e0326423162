/*
 * Base for the Robolectric tests. Before each test it clears the static Facebook session and
 * starts GraphStub with WORLD; after each test it stops GraphStub and clears the session again, so
 * no sign-in carries over between tests. openMain signs in, builds MainActivity and waits until
 * its content has loaded. The other helpers find the pager, a tab's fragment and the texts a view
 * shows, and tap list rows.
 */
package fb.video.down;

import activities.MainActivity;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;

import host.GraphStub;
import host.Host;
import host.SignInStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Graph stand-in on a small world; helpers to sign in, open the main screen and read it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Data served to the app: the signed-in user, two friends listed out of name order, three
     * videos (one title longer than 55 characters), a page with one video and a page with none,
     * and one stream post. Each "@" is replaced by a local HTTP prefix, so every picture and video
     * URL starts the same way.
     */
    static final String WORLD = ("{me:{id:'1',name:'Alice'},"
            + "friends:[{id:'3',name:'Carol',pic_small:'@s3',pic:'@p3',pic_big:'@b3'},{id:'2',name:'Bob',pic_small:'@s2',pic:'@p2',pic_big:'@b2'}],"
            + "videos:[{vid:'10',owner:'1',tags:['2'],title:'A very long title that goes on and on past fifty-five chars',description:'Sea',"
            + "length:125,created_time:1700000000,src:'@10.mp4',src_hq:'@10hq.mp4',thumbnail_link:'@t10',format:[{picture:'@f1'},{picture:'@f2'},{picture:'@f3'}]},"
            + "{vid:'11',owner:'2',tags:[],title:'Bob hike',description:'',length:61,created_time:1600000000,src:'@11.mp4',src_hq:'@11hq.mp4',thumbnail_link:'@t11',format:[]},"
            + "{vid:'12',owner:'2',tags:['1'],title:'Bob party',description:'',length:9,created_time:1650000000,src:'@12.mp4',src_hq:'@12hq.mp4',thumbnail_link:'@t12',format:[{picture:'@g1'}]}],"
            + "pages:[{page_id:'5',name:'Cooking',pic_small:'@ps5',pic:'@pp5',pic_big:'@pb5',videos:[{name:'Pasta',description:'Quick',picture:'@pv',"
            + "source:'@p.mp4',created_time:'2024-03-01T18:30:00+0000',format:[{picture:'@pf1'},{picture:'@pf2'}]}]},"
            + "{page_id:'6',name:'Astronomy',pic_small:'@ps6',pic:'@pp6',pic_big:'@pb6',videos:[]}],"
            + "stream:[{created_time:1705000000,description:'Look',attachment:{name:'Cat piano',media:[{src:'@s',video:{source_url:'@s.mp4'}}],"
            + "properties:[{name:'Length',text:'2:10'}]}}]}").replace("@", "http://localhost:9/");

    GraphStub graph;
    Application app;

    @Before
    public void startHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The active session is static, so it is cleared before GraphStub starts and again in
        // stopHosts.
        Session.setActiveSession(null);
        graph = GraphStub.startWith(WORLD);
    }

    @After
    public void stopHosts() {
        graph.stop();
        Session.setActiveSession(null);
    }

    /** Signed in with every permission the login button asks for, on the main screen, tabs loaded. */
    MainActivity openMain() {
        SignInStub.signIn(app, "user_videos", "user_friends", "friends_videos", "user_likes");
        // Opens the session that SignInStub wrote to the cache, so MainActivity starts already
        // signed in.
        Session.openActiveSessionFromCache(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until Host.loaded reports that the whole content view has finished loading,
        // covering every tab at once.
        Host.waitUntil(() -> Host.loaded(main.findViewById(android.R.id.content)));
        return main;
    }

    static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    static Fragment tab(MainActivity main, int position) {
        // The same lookup MainActivity uses. Every tab is kept alive, so any position can be read
        // without switching tabs.
        return (Fragment) main.getPagerAdapter().instantiateItem(pager(main), position);
    }

    static List<String> shown(Fragment f) {
        // Waits for the fragment's view to finish loading before reading it, so callers see the
        // settled texts.
        Host.waitUntil(() -> Host.loaded(f.getView()));
        return Host.shown(f.getView());
    }

    /** Taps row i of the first list under root, as the user would. */
    static void tapRow(View root, int i) {
        // Accepts either the ListView itself or a root that contains R.id.listView.
        ListView list = (ListView) (root instanceof ListView ? root : root.findViewById(R.id.listView));
        // Builds a fresh row view and clicks it, so the click listener set on the row itself runs,
        // not the ListView's item click listener.
        list.getAdapter().getView(i, null, list).performClick();
        Host.waitUntil(() -> true);
    }
}
