/*
 * Shows the list of downloads. onCreateView builds a DownloadAdapter over the download_list view,
 * and addDownload and search pass their input straight to that adapter. DownloadInfo is the
 * serializable record that describes one download.
 */
package fragments;

import adapters.DownloadAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fb.video.down.R;

import interfaces.SearchableFragment;

import java.io.Serializable;

public class DownloadSectionFragment extends Fragment implements
		SearchableFragment {

	private ListView downloadListView;
	private DownloadAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public DownloadSectionFragment() {
	}

	public static DownloadSectionFragment newInstance() {
		return new DownloadSectionFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.download_result, container, false);

		downloadListView = (ListView) rootView.findViewById(R.id.download_list);

		// The adapter exists only once onCreateView has run, so addDownload and search must not be
		// called before the view is created.
		adapter = new DownloadAdapter(getActivity());
		downloadListView.setAdapter(adapter);

		return rootView;
	}

	public void addDownload(DownloadInfo downloadInfo) {
		adapter.addDownload(downloadInfo);
	}

	@Override
	public void search(String query) {
		adapter.search(query);
	}

	/**
	 * Plain holder with public fields. needsDownload is a boxed Boolean, so it can hold null as
	 * well as true or false.
	 */
	public static class DownloadInfo implements Serializable {

		private static final long serialVersionUID = 5207109289938637851L;

		public Boolean needsDownload;
		public String outputDir;
		public String description;
		public long startedMills;

		public String title;
		public String outputPath;
		public String thumbnail;
		public String thumbnail_large;
		public String url;
		public String extension;
		public long queueId;
	}

}
