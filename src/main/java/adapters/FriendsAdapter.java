/*
 * Binds a list of friends to rows showing name, an optional video count and a picture loaded by
 * AQuery. Tapping a row passes that row's friend to the OnFriendSelected listener given to the
 * constructor. Fonts are loaded once from assets; if loading fails the fields stay null and the
 * rows keep their default fonts.
 */
package adapters;

import activities.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import connections.FacebookProvider.Friend;

import fb.video.down.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import listeners.OnFriendSelected;

import views.DynamicImageView;

public class FriendsAdapter extends BaseAdapter implements OnClickListener {

	class ViewHolder { 
	    public DynamicImageView imageView;
	    public TextView nameView;
	    public TextView countView;
	}
	
	private Activity context;
	private List<Friend> friends;
	private OnFriendSelected listener;
	/**
	 * roboto is used for the video count and robotoBold, loaded from roboto_regular.ttf, for the
	 * name.
	 */
	private Typeface roboto, robotoBold;
	
	public FriendsAdapter(Activity context, List<Friend> friends, OnFriendSelected listener) {
		super();
		this.context = context;
		this.friends = friends;
		this.listener = listener;
		
		try {
			roboto = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
			robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		} catch (Exception e) {}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	   	if (convertView == null) {
	   		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
			convertView = vi.inflate(R.layout.friend_row, null); 
			
			holder = new ViewHolder();
			holder.imageView = (DynamicImageView) convertView.findViewById(R.id.friend_thumbnail);
            holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
            holder.countView = (TextView) convertView.findViewById(R.id.friend_video_count);   
            
            convertView.setTag(holder);
        } 
        else {
            holder = (ViewHolder)convertView.getTag();
        }
	   	
	   	// The click listener is set again on every bind so a recycled row reports the friend it
	   	// shows now.
	   	final Friend friend = friends.get(position);
	   	
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFriendSelected(friend);	
			}
		});
	   	
		holder.nameView.setText(friend.name);
		if (robotoBold != null) holder.nameView.setTypeface(robotoBold);
		
		// The count text is set only when Utils.showVideoCount allows it.
		if (Utils.showVideoCount(context)) {
			holder.countView.setText(context.getString(R.string.videos, friend.videosCount));
			if (roboto != null) holder.countView.setTypeface(roboto);
		}
		
		// Pictures are kept in the memory cache but not the file cache, unrounded and faded in.
		ImageOptions options = new ImageOptions();
		options.round = 0;
		options.animation = AQuery.FADE_IN;
		options.fileCache = false;
		options.memCache = true;
		
		AQuery aq = new AQuery(context);
		aq.id(holder.imageView).image(friend.picture, options);
		
		return convertView;
	}

	/**
	 * Takes seconds since the epoch and multiplies by 1000 for Date, which expects milliseconds;
	 * the result uses the default locale's short date and time style.
	 */
	public String getCreatedHuman(long epoch) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		return df.format(new Date(epoch * 1000L));
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int pos) {
		return friends.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Left empty; row taps are handled by the listener set on each row in getView.
	 */
	@Override
	public void onClick(View v) {
	}
}
