/*
 * Lists videos fetched by GetVideoTask for an optional friend or page, with a tagged flag. It uses
 * the same loading switcher, search filter and LinksFragment dialog as the stream list, and adds a
 * text shown when a list is empty. The factory methods put friend, page and tagged into the
 * arguments Bundle. onCreate copies them into fields, and fetchVideos forwards all three to the
 * task. Results land in the videos field, which onSaveInstanceState keeps, so a recreated view
 * shows them without fetching again.
 */
package fragments;

import activities.Utils;

import adapters.VideoAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import connections.FacebookProvider;

import fb.video.down.R;

import interfaces.SearchableFragment;

import items.Video;

import java.io.Serializable;
import java.util.ArrayList;

import listeners.OnVideoResult;
import listeners.OnVideoSelected;

import tasks.GetVideoTask;

public class VideoFragment extends Fragment implements Serializable, SearchableFragment {

    private ListView listView;
    private RelativeLayout mainView;
    private ProgressBar progressBar;
    private ViewSwitcher switcher;
    private ArrayList<Video> videos;
    private FacebookProvider.Friend friend;
    private boolean isTagged;
    private TextView novideoView;
    private FacebookProvider.Page page;

    /**
     * Passes a null friend, which onCreate then leaves unset.
     */
    public static VideoFragment newInstance(boolean isTagged) {
        return newInstance(null, isTagged);
    }

    public static VideoFragment newInstance(FacebookProvider.Friend friend, boolean isTagged) {
        VideoFragment f = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("friend", friend);
        args.putBoolean("tagged", isTagged);
        f.setArguments(args);
        return f;
    }

    /**
     * Stores no "tagged" entry, so isTagged stays false for a page list.
     */
    public static VideoFragment newInstance(FacebookProvider.Page page) {
        VideoFragment f = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instanceof check also tests whether the entry is present. A missing key or a stored
        // null fails the check and leaves the field at its default; for example, friend stays null
        // after newInstance(false).
        if (getArguments() != null) {

            if (getArguments().getSerializable("friend") instanceof FacebookProvider.Friend) {
                friend = (FacebookProvider.Friend) getArguments().getSerializable("friend");
            }

            if (getArguments().getSerializable("tagged") instanceof Boolean) {
                isTagged = getArguments().getBoolean("tagged");
            }

            if (getArguments().getSerializable("page") instanceof FacebookProvider.Page) {
                page = (FacebookProvider.Page) getArguments().getSerializable("page");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_result, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        switcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);
        mainView = (RelativeLayout) rootView.findViewById(R.id.mainView);
        novideoView = (TextView) rootView.findViewById(R.id.novideoView);

        // Any failure while loading the font is ignored, and the empty-list text keeps its default
        // typeface.
        try {
            Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/roboto.ttf");
            novideoView.setTypeface(roboto);
        } catch (Exception e) {

        }
        // A saved list from onSaveInstanceState, or a field that is still set, avoids running
        // GetVideoTask again.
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


    /**
     * onCreate has already filled friend, page and isTagged by the time onCreateView calls this.
     * The method only forwards them, and GetVideoTask decides which ones it uses.
     */
    public void fetchVideos() {
        showLoading(true);
        OnVideoResult listener = new OnVideoResult() {

            @Override
            public void onVideoResult(ArrayList<Video> items, Exception e) {
                // Hides the progress bar on every outcome. A non-null error goes to Utils, and
                // only a non-null list replaces videos.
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
        };
        GetVideoTask task = new GetVideoTask(getActivity(), listener);
        task.setFriend(friend);
        task.setPage(page);
        task.setIsTagged(isTagged);
        task.execute();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (videos != null) {
            outState.putSerializable("videos", videos);
        }
    }


    /**
     * Visibility is reset first so that an earlier empty result cannot hide a later non-empty one.
     * An empty list, including a search with no matches, shows novideoView and hides the list, and
     * the old adapter stays in place.
     */
    public void displayVideos(ArrayList<Video> videos) {
        novideoView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        if (listView != null) {
            if (videos.size() == 0) {
                novideoView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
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
    }

    @Override
    public void search(String query) {
        ArrayList<Video> videosResult = new ArrayList<Video>();
        if (videos != null) {
            for (Video v : videos) {
                // Ignores case on both sides, so "CAT" matches "black cat". An empty query keeps
                // every video.
                if (v.title.toLowerCase().contains(query.toLowerCase())) {
                    videosResult.add(v);
                }
            }
        }

        displayVideos(videosResult);
    }

    /**
     * Makes the progress bar or mainView current. The loop steps only while the target is the next
     * child, so a target that is already showing stays as it is.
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
