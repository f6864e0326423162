/*
 * Binds a list of pages to rows showing the page name and its picture loaded by AQuery, reusing
 * the friend row layout. Tapping a row passes that row's page to the OnPageSelected listener given
 * to the constructor. The name font is loaded once from roboto_regular.ttf; if that fails the
 * field stays null and the default font is kept.
 */
package adapters;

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

import connections.FacebookProvider.Page;

import fb.video.down.R;

import java.util.List;

import listeners.OnPageSelected;

import views.DynamicImageView;

public class PagesAdapter extends BaseAdapter implements OnClickListener {

	class ViewHolder { 
	    public DynamicImageView imageView;
	    public TextView nameView;
	    /**
	     * Held from the shared friend row layout; this adapter never sets it.
	     */
	    public TextView countView;
	}
	
	private Activity context;
	private List<Page> pages;
	private OnPageSelected listener;
	private Typeface robotoBold;
	
	public PagesAdapter(Activity context, List<Page> pages, OnPageSelected listener) {
		super();
		this.context = context;
		this.pages = pages;
		this.listener = listener;
		
		try {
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
	   	
	   	final Page page = pages.get(position);
	   	
		// Set again on every bind so a recycled row reports the page it shows now.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPageSelected(page);	
			}
		});
	   	
		holder.nameView.setText(page.name);
		if (robotoBold != null) holder.nameView.setTypeface(robotoBold);
		
		// Pictures are kept in the memory cache but not the file cache, unrounded and faded in.
		ImageOptions options = new ImageOptions();
		options.round = 0;
		options.animation = AQuery.FADE_IN;
		options.fileCache = false;
		options.memCache = true;
		
		AQuery aq = new AQuery(context);
		aq.id(holder.imageView).image(page.picture, options);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int pos) {
		return pages.get(pos);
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
