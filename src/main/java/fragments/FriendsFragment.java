/*
 * Lists the user's friends and lets one be picked to browse that friend's videos. When the view is
 * created, the list comes from saved state if present; otherwise GetFriendsTask fetches it while a
 * progress view is shown. The result is kept in friends and drawn through a FriendsAdapter.
 * Picking a friend opens a dialog whose two buttons choose uploaded or tagged videos, and the
 * choice goes to the ContainerFriendsFragment held by MainActivity's pager adapter. Search filters
 * the kept list by name without changing it.
 */
package fragments;

import activities.MainActivity;
import activities.Utils;

import adapters.FriendsAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import listeners.OnFriendSelected;
import listeners.OnFriendsResult;

import tasks.GetFriendsTask;

public class FriendsFragment extends Fragment implements SearchableFragment {

	private ArrayList<FacebookProvider.Friend> friends;
	private ListView listView;
	private ProgressBar progressBar;
	private ViewSwitcher switcher;
	private RelativeLayout mainView;

	public FriendsFragment() {
	}

	public static FriendsFragment newInstance() {
		return new FriendsFragment();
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

		// Restoring from the bundle avoids a new fetch after recreation. The key is only written
		// when friends was non-null.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("friends")) {
			friends = (ArrayList<FacebookProvider.Friend>) savedInstanceState
					.getSerializable("friends");
		}
		if (friends == null) {
			fetchFriends();
		} else {
			displayFriends(friends);
		}

		return rootView;
	}

	public void fetchFriends() {
		showLoading(true);
		// The callback hides the progress view first, so it goes away on both error and success. A
		// null list with no error leaves the display as it was.
		new GetFriendsTask(getActivity(), new OnFriendsResult() {

			@Override
			public void onFriendsResult(ArrayList<FacebookProvider.Friend> items, Exception e) {

				showLoading(false);
				if (e != null) {
					Utils.showErrorMessage(getActivity(), e);
				} else if (items != null) {
					friends = items;
					displayFriends(friends);					
				}

			}
		}).execute();
	}

	/**
	 * Saves the full kept list, never a filtered search result, because search does not assign
	 * friends.
	 */
	public void onSaveInstanceState(Bundle outstate) {
		if (friends != null) {
			outstate.putSerializable("friends", friends);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// On the first attach listView is still null, so nothing is drawn; this only redraws when
		// a view already exists.
		displayFriends(friends);
	}

	public void refresh() {
		// Setting the same adapter again makes the list rebuild its rows from it.
		listView.setAdapter(listView.getAdapter());
	}

	/**
	 * A new adapter is built on every call, so each fetch or search replaces the whole list. Calls
	 * made before onCreateView are ignored.
	 */
	public void displayFriends(ArrayList<FacebookProvider.Friend> friends) {
		if (listView != null) {
			listView.setAdapter(new FriendsAdapter(getActivity(), friends,
					new OnFriendSelected() {

						@Override
						public void onFriendSelected(final FacebookProvider.Friend friend) {
							
							Activity activity = getActivity();
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// The container is looked up at click time, so the pager's
									// current instance receives the request.
									MainActivity m = (MainActivity) getActivity();
									ContainerFriendsFragment f = m
											.getPagerAdapter()
											.getContainerFriendsFragment();

									// Positive means uploaded videos and negative means tagged
									// videos, matching the button labels below. Any other button
									// code keeps false.
									boolean isTagged = false; 
									if (which == DialogInterface.BUTTON_POSITIVE) {
										isTagged = false;
									} else if (which == DialogInterface.BUTTON_NEGATIVE) {
										isTagged = true;
									}
									f.showVideosFragment(friend, isTagged);
								}
							};	
							
							// No dialog is shown when the fragment has no activity or the activity
							// is finishing.
							if(activity != null && !activity.isFinishing()) {							
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										activity);

								builder.setPositiveButton(activity.getString(R.string.uploaded_videos), listener);

								builder.setNegativeButton(activity.getString(R.string.tagged_videos),
										listener);

								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						}
					}));
		}

	}

	@Override
	public void search(String query) {
		ArrayList<FacebookProvider.Friend> friendsResult = new ArrayList<FacebookProvider.Friend>();
		if (friends != null) {
			for (FacebookProvider.Friend f : friends) {
				// Case-insensitive substring match. For example, the query "an" keeps "Anna" and
				// "Dan", and an empty query keeps every name.
				if (f.name.toLowerCase().contains(query.toLowerCase())) {
					friendsResult.add(f);
				}
			}
		}
		displayFriends(friendsResult);
	}

	public void showLoading(boolean loading) {
		View v;
		if (loading) {
			v = progressBar;
		} else {
			v = mainView;
		}
		// The ViewSwitcher has two children, so advancing while the next view is the wanted one
		// brings that view to the front. For example, with loading true and progressBar next, one
		// showNext shows it and the loop stops. If the wanted view is already showing, the loop
		// does not run.
		while (switcher.getNextView().equals(v)) {
			switcher.showNext();
		}

	}
}
