// The start command (see README): runs the app in its host, Robolectric, from FBActivity with the
// sign-in and Graph API stand-ins, prints what each tab of the main screen shows, and saves a
// screenshot where Robolectric's native graphics load.
package host;

import static org.robolectric.Shadows.shadowOf;

import activities.FBActivity;
import activities.MainActivity;

import adapters.CustomPageAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import fb.video.down.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        GraphStub graph = GraphStub.start(System.getProperty("graph.data", "stubs/host-data/graph-sample.json"));
        try {
            SignInStub.signIn(RuntimeEnvironment.getApplication(), "user_videos", "user_friends", "friends_videos", "user_likes");
            FBActivity login = Robolectric.buildActivity(FBActivity.class).setup().get();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                System.out.println("Still on the login screen.");
                return;
            }
            Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View root = main.findViewById(android.R.id.content);
            Host.waitUntil(() -> Host.loaded(root));
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            CustomPageAdapter tabs = main.getPagerAdapter();
            for (int i = 0; i < tabs.getCount(); i++) {
                System.out.println("== " + tabs.getPageTitle(i));
                for (String line : Host.shown(((Fragment) tabs.instantiateItem(pager, i)).getView())) {
                    System.out.println("   " + line);
                }
            }
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View decor = main.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                String file = System.getProperty("screenshot.file", "target/main-screen.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + file);
            }
        } finally {
            graph.stop();
        }
    }
}
