package fb.video.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.sample.cast.refplayer.mediaplayer.LocalPlayerActivityExt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerTest extends AppTest {

    static LocalPlayerActivityExt play(Intent intent) {
        return Robolectric.buildActivity(LocalPlayerActivityExt.class, intent).setup().get();
    }

    static ShadowVideoView video(LocalPlayerActivityExt player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    @Test
    public void previewPlaysTheFormatWithItsTitleAndPauses() {
        ListView formats = (ListView) DownloadsTest.openFormats(openMain()).getView().findViewById(R.id.linksListView);
        formats.getAdapter().getView(0, null, formats).findViewById(R.id.preview_button).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalPlayerActivityExt.class.getName(), preview.getComponent().getClassName());

        LocalPlayerActivityExt player = play(preview);
        assertEquals("http://localhost:9/10.mp4", video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(DownloadsTest.TITLE, ((TextView) player.findViewById(R.id.titleView)).getText().toString());

        View playPause = player.findViewById(R.id.playPauseButton);
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
        assertEquals("Play", ((TextView) playPause).getText().toString());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    }

    @Test
    public void viewIntentOrExtrasKeyPlaysThatPath() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/movie.mp4"));
        assertEquals("file:///sdcard/movie.mp4", video(play(view)).getVideoURIString());
        Intent content = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/42"));
        assertEquals("content://media/42", video(play(content)).getVideoURIString());

        Intent extras = new Intent().putExtra("/sdcard/clip.avi", true);
        assertEquals("/sdcard/clip.avi", video(play(extras)).getVideoURIString());
    }

    @Test
    public void noUsableUrlSaysSoAndCloses() {
        LocalPlayerActivityExt player = play(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://localhost/42")));

        assertEquals("Video url not found", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartFillsTheScreen() {
        LocalPlayerActivityExt player = play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:9/v.mp4")));

        assertFalse(player.getSupportActionBar().isShowing());
        assertEquals(View.GONE, player.findViewById(R.id.titleView).getVisibility());
    }
}
