/*
 * Binds a list of Video items to inflated "video_row" views for a list widget, reusing recycled
 * rows through a tag-held ViewHolder. getView fills each row's text, loads its thumbnail through
 * AQuery and applies the Roboto typefaces when the constructor managed to load them. A row tap is
 * passed to the OnVideoSelected listener with the video bound to that row. The adapter reads and
 * appends to the list it was given, so getCount, getItem and getView all see whatever addItems
 * added.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import fb.video.down.R;

import items.Video;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import listeners.OnVideoSelected;

public class VideoAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<Video> videos;
	private OnVideoSelected listener;
	private Typeface roboto, robotoBold;

	public VideoAdapter(Context context, List<Video> videos, OnVideoSelected listener) {
		this.context = context;
		this.videos = videos;
		this.listener = listener;
		// Either typeface may stay null if loading fails; getView checks each one before applying
		// it.
		try {
			roboto = Typeface.createFromAsset(context.getAssets(),
					"fonts/roboto.ttf");
			robotoBold = Typeface.createFromAsset(context.getAssets(),
					"fonts/roboto_regular.ttf");

		} catch (Exception e) {
			// Fonts are optional; the default typeface is kept when they can't be loaded.
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only fresh inflations run findViewById; recycled rows get their views back from the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.video_row, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.video_thumbnail);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.video_title);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.video_description);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.video_duration);
			holder.createdView = (TextView) convertView
					.findViewById(R.id.video_created);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Video video = videos.get(position);

		// A new listener is set on each bind, so a recycled row reports the video it now shows,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onVideoSelected(video);
			}

		});

		// Title and description are capped at 55 characters and hidden when empty.
		ellipsizeText(holder.descriptionView, video.description, 55);
		ellipsizeText(holder.titleView, video.title, 55);
		holder.durationView.setText(video.duration);
		holder.createdView.setText(video.createdTime);

		ImageOptions options = new ImageOptions();
		options.round = 0;
		options.animation = AQuery.FADE_IN;
		// Thumbnails are cached in memory only, not on disk.
		options.fileCache = false;
		options.memCache = true;
		AQuery aq = new AQuery(context);
		aq.id(holder.imageView).image(video.thumbnail, options);

		if (robotoBold != null) {
			holder.titleView.setTypeface(robotoBold);
		}

		if (roboto != null) {
			holder.createdView.setTypeface(roboto);
			holder.descriptionView.setTypeface(roboto);
			holder.durationView.setTypeface(roboto);
		}

		return convertView;
	}

	/**
	 * Requires a non-null s. For example, a 60-character s shows its first 55 characters plus
	 * "...", 58 in all, while an empty s hides the view.
	 */
	private void ellipsizeText(TextView t, String s, int maxSize) {
		if (s.length() > 0) {
			if (s.length() > maxSize) {
				t.setText(s.substring(0, maxSize) + "...");
			} else {
				t.setText(s);
			}

			t.setVisibility(View.VISIBLE);
		} else {
			t.setVisibility(View.GONE);
		}
	}

	public String getCreatedHuman(long epoch) {
		DateFormat df = SimpleDateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// The input is in seconds and Date needs milliseconds, so 1 becomes 1000.
		return df.format(new Date(epoch * 1000));
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids follow the list's order rather than the
		// videos.
		return position;
	}

	/**
	 * Holds the row's child views so they are looked up only once per inflated row.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView descriptionView;
		public TextView durationView;
		public TextView createdView;

	}

	@Override
	public void onClick(View v) {

	}

	public void addItems(List<Video> newVideos) {
		// Appends to the same list the constructor received; this method does not notify the list
		// view of the change.
		videos.addAll(newVideos);
	}

}
