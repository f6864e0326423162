/*
 * Lists pages and opens a video list for the page that is tapped. The list is restored from saved
 * state or fetched with GetPagesTask behind a progress view, kept in pages, and drawn through a
 * PagesAdapter. A tap asks the ContainerPageFragment from MainActivity's pager adapter to show
 * that page's videos. Search filters the kept list by name without changing it.
 */
package fragments;

import activities.MainActivity;
import activities.Utils;

import adapters.PagesAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import connections.FacebookProvider;

import fb.video.down.R;

import interfaces.SearchableFragment;

import java.util.ArrayList;

import listeners.OnPageResult;
import listeners.OnPageSelected;

import tasks.GetPagesTask;

public class PageFragment extends Fragment implements SearchableFragment {

	private ArrayList<FacebookProvider.Page> pages;
	private ListView listView;
	private ProgressBar progressBar;
	private ViewSwitcher switcher;
	private RelativeLayout mainView;

	public PageFragment() {
	}

	public static PageFragment newInstance() {
		return new PageFragment();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.video_result, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		switcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);
		mainView = (RelativeLayout) rootView.findViewById(R.id.mainView);

		// Restored pages skip the network fetch. The key exists only if pages was non-null when
		// state was saved.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("pages")) {
			pages = (ArrayList<FacebookProvider.Page>) savedInstanceState.getSerializable("pages");
		}
		if (pages == null) {
			fetchPages();
		} else {
			displayPages(pages);
		}

		return rootView;
	}

	public void fetchPages() {
		showLoading(true);
		// The progress view is hidden on every result. An error shows a message, and a null list
		// with no error changes nothing.
		new GetPagesTask(getActivity(), new OnPageResult() {

			@Override
			public void onPageResult(ArrayList<FacebookProvider.Page> items, Exception e) {

				showLoading(false);
				if (e != null) {
					Utils.showErrorMessage(getActivity(), e);
				} else if (items != null) {
					pages = items;
					displayPages(pages);
				}

			}
		}).execute();
	}

	/**
	 * Stores the full kept list, not a search subset, since search never assigns pages.
	 */
	public void onSaveInstanceState(Bundle outstate) {
		if (pages != null) {
			outstate.putSerializable("pages", pages);
		}
	}

	/**
	 * Each call replaces the adapter, so the list always shows exactly the given pages. Before
	 * onCreateView, listView is null and the call does nothing.
	 */
	public void displayPages(ArrayList<FacebookProvider.Page> pages) {
		if (listView != null) {
			listView.setAdapter(new PagesAdapter(getActivity(), pages,
					new OnPageSelected() {

						@Override
						public void onPageSelected(final FacebookProvider.Page page) {

								// Unlike the friends list, a tap opens the videos directly with no
								// dialog. The host must be a MainActivity for the cast to succeed.
								MainActivity m = (MainActivity) getActivity();
								ContainerPageFragment f = m.getPagerAdapter()
                                        .getContainerPageFragment();

								f.showVideoFragment(page);

						}
					}));
		}

	}

	@Override
	public void search(String query) {
		ArrayList<FacebookProvider.Page> pagesResult = new ArrayList<FacebookProvider.Page>();
		if (pages != null) {
			for (FacebookProvider.Page p : pages) {
				// Case-insensitive substring match. For example, the query "news" keeps "Daily
				// News", and an empty query keeps every page.
				if (p.name.toLowerCase().contains(query.toLowerCase())) {
					pagesResult.add(p);
				}
			}
		}
		displayPages(pagesResult);
	}

	public void showLoading(boolean loading) {
		View v;
		if (loading) {
			v = progressBar;
		} else {
			v = mainView;
		}
		// With two children in the switcher, this shows the wanted view if it is next and does
		// nothing if it is already showing.
		while (switcher.getNextView().equals(v)) {
			switcher.showNext();
		}

	}
}
