/*
 * Shows a searchable list of videos loaded by StreamTask, using a ViewSwitcher to swap between a
 * progress bar and the list. onCreateView binds the views, then either restores the list saved in
 * the Bundle under "videos" or starts fetchVideos. The task callback stores its result in the
 * videos field and passes it to displayVideos. search filters that same field without replacing
 * it, so an empty query shows every video again. Choosing a row opens a LinksFragment dialog for
 * that video.
 */
package fragments;

import activities.Utils;

import adapters.VideoAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import fb.video.down.R;

import interfaces.SearchableFragment;

import items.Video;

import java.io.Serializable;
import java.util.ArrayList;

import listeners.OnVideoResult;
import listeners.OnVideoSelected;

import tasks.StreamTask;

public class StreamFragment extends Fragment implements Serializable, SearchableFragment {

    private ListView listView;
    private RelativeLayout mainView;
    private ProgressBar progressBar;
    private ViewSwitcher switcher;
    private ArrayList<Video> videos;

    /**
     * Takes no arguments, because the list is loaded later in onCreateView.
     */
    public static StreamFragment newInstance() {
        return new StreamFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_result, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        switcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);
        mainView = (RelativeLayout) rootView.findViewById(R.id.mainView);

        // A Bundle written by onSaveInstanceState carries the last fetched list, so recreation
        // skips StreamTask. An instance whose field is still set skips it too.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("videos")) {
                videos = (ArrayList<Video>) savedInstanceState.getSerializable("videos");
            }
        }

        if (videos == null) {
            fetchVideos();
        } else {
            displayVideos(videos);
        }
        return rootView;
    }


    public void fetchVideos() {
        showLoading(true);
        // The progress bar is shown first. The callback hides it again whatever the outcome and
        // reports errors through Utils. It replaces videos only when a non-null list arrives, so a
        // null list with no error leaves the earlier list on screen.
        new StreamTask(getActivity(), new OnVideoResult() {

            @Override
            public void onVideoResult(ArrayList<Video> items, Exception e) {
                showLoading(false);
                if (e != null) {
                    Utils.showErrorMessage(getActivity(), e);
                } else {
                    if (items != null) {
                        videos = items;
                        displayVideos(videos);
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a fetched list is saved. While the field is null the key is absent, so the next
        // onCreateView fetches again.
        if (videos != null) {
            outState.putSerializable("videos", videos);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before onCreateView runs, listView is still null and displayVideos does nothing, so this
        // call only takes effect when the view already exists.
        displayVideos(videos);
    }

    /**
     * Builds a new VideoAdapter on each call. The list passed in may be a search result rather
     * than the stored field.
     */
    public void displayVideos(ArrayList<Video> videos) {
        if (listView != null) {
            listView.setAdapter(new VideoAdapter(getActivity(),
                    videos, new OnVideoSelected() {

                @Override
                public void onVideoSelected(Video video) {
                    LinksFragment f = LinksFragment
                            .newInstance(video);
                    f.setCancelable(true);
                    f.setShowsDialog(true);
                    f.show(getFragmentManager(), "");
                }
            }));
        }
    }

    public void search(String query) {
        ArrayList<Video> videosResult = new ArrayList<Video>();
        if (videos != null) {
            for (Video v : videos) {
                // Matches a substring of the title, ignoring case. For example, query "cat" keeps
                // "My Cat Clip", and an empty query keeps every video.
                if (v.title.toLowerCase().contains(query.toLowerCase())) {
                    videosResult.add(v);
                }
            }
        }

        displayVideos(videosResult);
    }

    /**
     * If the target view is the switcher's next child, showNext makes it current, and the loop
     * then stops because the next child is the other one. If the target is already showing, the
     * loop body never runs, so repeated calls change nothing.
     */
    public void showLoading(boolean show) {
        View v = null;
        if (show) {
            v = progressBar;
        } else {
            v = mainView;
        }
        while (switcher.getNextView().equals(v)) {
            switcher.showNext();
        }
    }
}
