/*
 * Dialog that shows a Video's available formats and the output directory, and acts on the format
 * the user picks. The video arrives through the arguments bundle. The output directory is the one
 * saved in shared preferences; failing that, the public Downloads folder when external storage is
 * mounted; failing that, the system root directory. LinkAdapter draws the formats and reports
 * button presses to onLinkListener: download passes the DownloadInfo to MainActivity and closes
 * the dialog, while preview starts LocalPlayerActivityExt. Tapping the directory label opens
 * DirectoryChooserFragment, and the chosen path is shown and written back to preferences.
 */
package fragments;

import activities.MainActivity;
import activities.Utils;

import adapters.LinkAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.sample.cast.refplayer.mediaplayer.LocalPlayerActivityExt;

import fb.video.down.R;

import items.Video;

import java.io.Serializable;

import listeners.OnLinkSelected;

/**
 * Every field is transient, so serializing this object keeps none of its state.
 */
public class LinksFragment extends DialogFragment implements Serializable {

	public static final String VIDEO_OBJECT = "VIDEO_OBJECT";
	public static final String DATA_DIRECTORY = "DATA_DIRECTORY";
	public static final String ON_LINK_SELECTED_LISTENER = "ON_LINK_SELECTED_LISTENER";

	private transient Video v;
	private transient TextView outputDirView;

	private transient OnLinkSelected onLinkListener;
	private transient String outputPath;
	private transient ListView linksListView;
	private transient LinkAdapter linkAdapter;

	public LinksFragment() {

	}

	public static LinksFragment newInstance(Video v) {
		LinksFragment f = new LinksFragment();
		Bundle args = new Bundle();
		// The video travels in the arguments, so onCreate can read it back after the fragment is
		// recreated.
		args.putSerializable("v", v);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		v = (Video) getArguments().getSerializable("v");

		if (getSavedSelectedDirectory() != null) {
			outputPath = getSavedSelectedDirectory();
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) != null) {
			outputPath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();
		} else {
			// Last fallback when no directory was saved and external storage is not usable. The
			// path is shown in the label and passed to the chooser as its start.
			outputPath = Environment.getRootDirectory().getAbsolutePath();
		}

		onLinkListener = new OnLinkSelected() {
			@Override
			public void onLinkSelected(int id, DownloadSectionFragment.DownloadInfo info) {

				// Presses are ignored once the fragment has lost its activity or the activity is
				// finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					switch (id) {
					// Download needs the host to be a MainActivity, or the cast throws, and it
					// closes this dialog. Preview leaves the dialog open so another format can
					// still be chosen.
					case R.id.download_button:
						((MainActivity) getActivity()).download(info);
						dismiss();
						break;
					case R.id.preview_button:
						Intent intent = new Intent(getActivity(),
								LocalPlayerActivityExt.class);
						intent.putExtra("media", Utils.fromDownloadInfo(info));
						intent.putExtra("shouldStart", true);
						startActivity(intent);
						break;
					}
				}
			}
		};
	}

	private String getSavedSelectedDirectory() {
		// Uses the same preferences file and key as saveSelectedDirectory, so a directory chosen
		// once is reused by later dialogs. Null means none has been saved.
		SharedPreferences settings = getActivity().getSharedPreferences(
				"FbVideoDownloadActivity", Context.MODE_PRIVATE);
		return settings.getString("outputPath", null);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItemCompat.setShowAsAction(menu.add("Pick dir")
				.setIcon(R.drawable.ic_action_collection)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						showSelectedDirectoryFragment();
						return true;
					}
				}), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	protected void showSelectedDirectoryFragment() {
		// The callback updates the field, the label and the preferences together, so all three
		// show the same directory.
		DirectoryChooserFragment dirChooserFragment = DirectoryChooserFragment
				.newInstance("download", outputPath,
						new DirectoryChooserFragment.OnDirSelected() {

							@Override
							public void onSelectDirectory(String selectedDir) {
								outputPath = selectedDir;
								outputDirView.setText(outputPath);
								saveSelectedDirectory();

							}
						});
		// The chooser is added without a container and on the back stack, so a back press removes
		// it.
		getFragmentManager().beginTransaction()
				.add(dirChooserFragment, "dirChooser").addToBackStack(null)
				.commit();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Makes the dialog fill the screen instead of wrapping its content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	protected void saveSelectedDirectory() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"FbVideoDownloadActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("outputPath", outputPath);
		// commit writes synchronously and returns once the value is stored.
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.video_info, container, false);
		getDialog().setTitle(R.string.select_video_format);

		TextView t = (TextView) rootView.findViewById(R.id.video_info_title);
		t.setText(v.title);
		outputDirView = (TextView) rootView.findViewById(R.id.output_dir);
		outputDirView.setText(outputPath);
		outputDirView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectedDirectoryFragment();
			}
		});

		linksListView = (ListView) rootView.findViewById(R.id.linksListView);

		setTypeface(rootView);
		updateVideoFormats(v);

		return rootView;
	}

	private void updateVideoFormats(Video v) {
		// Builds a fresh adapter on each call and gives it the listener and the output label
		// before attaching it. Without an activity the list stays empty.
		if (getActivity() != null) {
			linkAdapter = new LinkAdapter(getActivity(), v);
			linkAdapter.setOnLinkSelected(onLinkListener);
			linkAdapter.setDirectoryTextView(outputDirView);
			getListView().setAdapter(linkAdapter);
		}
	}

	public ListView getListView() {
		return linksListView;
	}

	private void setTypeface(View rootView) {
		// Any failure, such as a missing font asset, is caught and dropped, leaving the views with
		// whatever fonts they had at that point.
		try {
			Typeface roboto = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/roboto.ttf");
			Typeface robotoBold = Typeface.create(Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/roboto_regular.ttf"), Typeface.BOLD);

			// Recursion only enters LinearLayout children; other containers, the ListView among
			// them, are left untouched.
			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
				View nextChild = ((ViewGroup) rootView).getChildAt(i);
				if (nextChild instanceof TextView) {
					TextView t = (TextView) nextChild;
					// Text views that are already bold get robotoBold, and all others get roboto.
					if (t.getTypeface() != null
							&& t.getTypeface().getStyle() == Typeface.BOLD) {
						t.setTypeface(robotoBold);
					} else {
						t.setTypeface(roboto);
					}
				} else if (nextChild instanceof LinearLayout) {
					setTypeface(nextChild);
				}
			}
		} catch (Exception e) {
		}
	}

}
