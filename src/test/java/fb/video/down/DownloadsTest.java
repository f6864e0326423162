/*
 * Tests the formats dialog, the folder chooser, and downloads queued through Android's
 * DownloadManager, which runs under Robolectric's shadow. Tests drive a download by setting the
 * shadow request's sizes and status, then wait for the row text or the toast. Further tests cover
 * the list saved in Db, opening, removing and searching downloads. mainWithDownloads saves entries
 * through one MainActivity and opens a second one, so the Downloads tab loads them from Db.
 */
package fb.video.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fragments.DirectoryChooserFragment;
import fragments.DownloadSectionFragment.DownloadInfo;
import fragments.LinksFragment;

import host.Host;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.Db;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadsTest extends AppTest {

    /**
     * Title of my only video: the dialog and the downloads list show it in full, while the video
     * list cuts it.
     */
    static final String TITLE = "A very long title that goes on and on past fifty-five chars";

    /** Taps my first video and returns the formats dialog it opens. */
    static LinksFragment openFormats(MainActivity main) {
        // Tab 1 is My videos, whose only row is the video with TITLE.
        tapRow(tab(main, 1).getView(), 0);
        // The formats dialog is looked up among the activity's fragments, after the tap has shown
        // it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LinksFragment) {
                return (LinksFragment) f;
            }
        }
        throw new AssertionError("no formats dialog");
    }

    static View downloadRow(MainActivity main, int i) {
        ListView list = (ListView) tab(main, 4).getView().findViewById(R.id.download_list);
        return list.getAdapter().getView(i, null, list);
    }

    static ShadowDownloadManager.ShadowRequest request(MainActivity main, long id) {
        // Shadow.extract gives Robolectric's shadow of the DownloadManager, which returns each
        // enqueued request by its id.
        ShadowDownloadManager dm = Shadow.extract(main.getSystemService(Context.DOWNLOAD_SERVICE));
        return Shadow.extract(dm.getRequest(id));
    }

    @Test
    public void formatsDialogShowsTitleDownloadsFolderAndOneRowPerFormat() {
        // With storage mounted, the dialog's default folder is the public Downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LinksFragment links = openFormats(openMain());

        // Two format rows follow the folder lines; row 1 (1080p) downloads src_hq, as the enqueue
        // test shows.
        assertEquals(Arrays.asList(TITLE, "Output folder (tap to change)",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                "480p | Preview | Download", "1080p | Preview | Download"), Host.shown(links.getView()));
    }

    @Test
    public void chosenFolderShowsIsSavedAndNextDialogStartsThere() throws Exception {
        File start = new File(app.getCacheDir(), "out");
        assertTrue(new File(start, "clips").mkdirs());
        // The outputPath value in these preferences sets the folder the dialog shows and the
        // folder the chooser starts in.
        app.getSharedPreferences("FbVideoDownloadActivity", 0).edit().putString("outputPath", start.getPath()).commit();
        MainActivity main = openMain();
        LinksFragment links = openFormats(main);
        TextView label = (TextView) links.getView().findViewById(R.id.output_dir);
        assertEquals(start.getPath(), label.getText().toString());

        label.performClick();
        Host.waitUntil(() -> links.getFragmentManager().findFragmentByTag("dirChooser") != null);
        View chooser = links.getFragmentManager().findFragmentByTag("dirChooser").getView();
        ListView dirs = (ListView) chooser.findViewById(R.id.dir_list);
        // "out" has one sub-folder, so the chooser shows the up entry and "clips".
        assertEquals(Arrays.asList("..", "clips"), Host.shown(dirs));
        // Goes through the ListView's item click listener: position 1 enters "clips".
        dirs.performItemClick(null, 1, 1);
        // Creates the new folder inside "clips"; the expected path shows its name is "download".
        chooser.findViewById(R.id.new_folder_button).performClick();
        chooser.findViewById(R.id.select_folder_button).performClick();

        String chosen = new File(start, "clips/download").getAbsolutePath();
        assertTrue(new File(chosen).isDirectory());
        assertEquals(chosen, label.getText().toString());
        links.dismiss();
        // A dialog opened later starts from the saved folder.
        assertEquals(chosen, ((TextView) openFormats(main).getView().findViewById(R.id.output_dir)).getText().toString());
    }

    @Test
    public void downloadEnqueuesShowsProgressAndFinishedToastAndIsKept() throws Exception {
        File folder = app.getCacheDir();
        app.getSharedPreferences("FbVideoDownloadActivity", 0).edit().putString("outputPath", folder.getPath()).commit();
        // File name built from TITLE: spaces become underscores, and a trailing underscore comes
        // before a number.
        String name = "A_very_long_title_that_goes_on_and_on_past_fifty-five_chars_";
        // With name0.mp4 already present, the expected destination is name1.mp4, the next free
        // number.
        assertTrue(new File(folder, name + "0.mp4").createNewFile());
        MainActivity main = openMain();
        LinksFragment links = openFormats(main);
        ListView formats = (ListView) links.getView().findViewById(R.id.linksListView);
        // Clicks the download button of the 1080p row, so the request URL ends in 10hq.mp4.
        formats.getAdapter().getView(1, null, formats).findViewById(R.id.download_button).performClick();
        Host.waitUntil(() -> true);

        // download() switched the pager to tab 4, Downloads.
        assertEquals(4, pager(main).getCurrentItem());
        assertEquals(TITLE, Host.shown(downloadRow(main, 0)).get(0));
        // The queue id saved in Db for the first entry finds the matching DownloadManager request.
        ShadowDownloadManager.ShadowRequest request = request(main, new Db(main).getList().get(0).queueId);
        assertEquals("http://localhost:9/10hq.mp4", request.getUri().toString());
        assertEquals(TITLE, request.getTitle());
        assertEquals(Uri.fromFile(new File(folder, name + "1.mp4")), request.getDestination());

        // 10 MiB total and 5 MiB done show as "5.0MB / 10.0MB - " followed by a speed in kB/s.
        request.setTotalSize(10 * 1024 * 1024);
        request.setBytesSoFar(5 * 1024 * 1024);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        TextView size = (TextView) ((ListView) tab(main, 4).getView().findViewById(R.id.download_list)).getChildAt(0)
                .findViewById(R.id.download_size);
        Host.waitUntil(() -> size.getText().toString().startsWith("5.0MB / 10.0MB - "));
        assertTrue(size.getText().toString().endsWith(" kB/s"));

        // A successful status produces the "<title> downloaded" toast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.waitUntil(() -> (TITLE + " downloaded").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A new activity still reads the entry from Db, so the list outlives the activity.
        List<DownloadInfo> saved = new Db(openMain()).getList();
        assertEquals(1, saved.size());
        assertEquals(TITLE, saved.get(0).title);
    }

    @Test
    public void failedDownloadShowsTheFailure() {
        MainActivity main = openMain();
        DownloadInfo info = info("Clip", app.getCacheDir() + "/clip.mp4");
        // An output folder is set, because this entry does not go through the formats dialog.
        info.outputDir = app.getCacheDir().getPath();
        main.download(info);
        // queueId becomes nonzero once the entry has been enqueued.
        Host.waitUntil(() -> info.queueId != 0);

        // A failed status produces the "Error: Download failed" toast.
        request(main, info.queueId).setStatus(DownloadManager.STATUS_FAILED);
        Host.waitUntil(() -> "Error: Download failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rowRecycledForAnotherEntryTakesNoMoreOfTheFirstOnesProgress() {
        MainActivity main = openMain();
        DownloadInfo first = info("First", null), second = info("Second", null);
        first.outputDir = second.outputDir = app.getCacheDir().getPath();
        main.download(first);
        main.download(second);
        Host.waitUntil(() -> first.queueId != 0 && second.queueId != 0);
        ListView list = (ListView) tab(main, 4).getView().findViewById(R.id.download_list);
        View row = list.getChildAt(0);
        // Rebinds the row view showing the first entry to the second entry, as list recycling
        // would.
        list.getAdapter().getView(1, row, list);

        ShadowDownloadManager.ShadowRequest request = request(main, first.queueId);
        request.setTotalSize(10 * 1024 * 1024);
        request.setBytesSoFar(5 * 1024 * 1024);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.waitUntil(() -> "First downloaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the rebind, the first entry's 5.0MB progress must not appear on that row.
        assertFalse(((TextView) row.findViewById(R.id.download_size)).getText().toString().startsWith("5.0MB"));
        request(main, second.queueId).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.waitUntil(() -> "Second downloaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Builds an entry with a fixed URL and extension; path may be null, for entries whose file is
     * not set yet.
     */
    static DownloadInfo info(String title, String path) {
        DownloadInfo info = new DownloadInfo();
        info.title = title;
        info.url = "http://localhost:9/v.mp4";
        info.extension = "mp4";
        info.outputPath = path;
        info.needsDownload = false;
        return info;
    }

    /** The main screen with these finished downloads saved by an earlier run. */
    MainActivity mainWithDownloads(DownloadInfo... infos) throws Exception {
        // Saves through the Db of one activity, then opens another, so the Downloads tab loads the
        // saved list.
        new Db(openMain()).saveList(new ArrayList<>(Arrays.asList(infos)));
        return openMain();
    }

    @Test
    public void tappingADownloadOpensItsFileAsVideo() throws Exception {
        MainActivity main = mainWithDownloads(info("Clip", "/sdcard/clip.mp4"));
        downloadRow(main, 0).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void removeYesDeletesFileNoKeepsItDoNothingKeepsAll() throws Exception {
        File yes = new File(app.getCacheDir(), "yes.mp4");
        File no = new File(app.getCacheDir(), "no.mp4");
        assertTrue(yes.createNewFile() && no.createNewFile());
        MainActivity main = mainWithDownloads(info("Yes", yes.getPath()), info("No", no.getPath()), info("Keep", "/sdcard/k.mp4"));

        // The positive button deletes the file and shows "File deleted". Each removal shifts the
        // rows up, so row 0 is the next entry every time.
        remove(main, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(yes.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // The negative button removes the entry but keeps its file.
        remove(main, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(no.exists());
        // The neutral button closes the dialog and keeps the "Keep" entry in place.
        remove(main, 0, DialogInterface.BUTTON_NEUTRAL);

        assertEquals(Arrays.asList("Keep"), Host.shown(tab(main, 4).getView()));
        assertEquals(1, new Db(main).getList().size());
    }

    static void remove(MainActivity main, int row, int button) {
        downloadRow(main, row).findViewById(R.id.remove_download).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Waits for the dialog to close before the next removal reads the rows.
        Host.waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void searchFiltersDownloadsByTitleAndKeepsTheSavedList() throws Exception {
        MainActivity main = mainWithDownloads(info("Beach trip", "/sdcard/b.mp4"), info("City walk", "/sdcard/c.mp4"));
        pager(main).setCurrentItem(4);
        SearchView search = MainScreenTest.find(main.getWindow().getDecorView(), SearchView.class);

        // "CITY" matches "City walk" regardless of case.
        search.setQuery("CITY", false);
        assertEquals(Arrays.asList("City walk"), Host.shown(tab(main, 4).getView()));
        DownloadInfo downloading = info("Beach city", "/sdcard/bc.mp4");
        downloading.outputDir = app.getCacheDir().getPath();
        main.download(downloading);
        Host.waitUntil(() -> downloading.queueId != 0);
        // The new entry "Beach city" also matches, so it is added to the filtered list.
        assertEquals(Arrays.asList("City walk", "Beach city"), Host.shown(tab(main, 4).getView()));
        // The filter changes only what is shown; Db holds all three entries.
        assertEquals(3, new Db(main).getList().size());
        search.setQuery("", false);
        assertEquals(3, ((ListView) tab(main, 4).getView().findViewById(R.id.download_list)).getAdapter().getCount());
        // Finishes the queued request and waits for its toast.
        request(main, downloading.queueId).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.waitUntil(() -> "Beach city downloaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
