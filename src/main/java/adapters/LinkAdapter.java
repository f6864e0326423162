/*
 * Lists the formats of one Video, each row with its label and two buttons. Both buttons call
 * onButtonClick, which builds a DownloadInfo from the video and the chosen format and passes it
 * with the clicked button's view id to the OnLinkSelected listener, so the listener tells preview
 * from download by that id. setOnLinkSelected and setDirectoryTextView must be called before any
 * button is pressed, since the click handler reads both. Every field is transient, so a serialized
 * adapter carries none of its state.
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
import android.widget.Button;
import android.widget.TextView;

import fb.video.down.R;

import fragments.DownloadSectionFragment.DownloadInfo;

import items.Video;
import items.Video.Format;

import java.io.Serializable;
import java.util.List;

import listeners.OnLinkSelected;

public class LinkAdapter extends BaseAdapter implements Serializable{

	private transient Activity context;
	private transient List<Format> links;
	private transient OnLinkSelected listener;
	private transient Typeface roboto;
	private transient Video v;
	private transient TextView directoryTextView;

	
	class ViewHolder { 
		public TextView titleView;
		public Button previewButton;
		public Button downloadButton;
		public boolean loaded;
	}
	
	
	public LinkAdapter(Activity context, Video v) {
		super();
		this.context = context;
		this.v = v;
		this.links = v.formats;
		
		try {
			roboto = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
		} catch (Exception e) {}
	}
	
	public void setOnLinkSelected(OnLinkSelected listener) {
		this.listener = listener;
	}
	
	public void setDirectoryTextView(TextView directoryTextView) {
		this.directoryTextView = directoryTextView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	   	if (convertView == null) {
	   		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
			// Inflating against the parent without attaching gives the row the parent's layout
			// parameters.
			convertView = vi.inflate(R.layout.link_row, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.link_desc);
			holder.downloadButton = (Button)convertView.findViewById(R.id.download_button);
			holder.previewButton = (Button)convertView.findViewById(R.id.preview_button);
			
			convertView.setTag(holder);
	   	} else {
	   		holder = (ViewHolder)convertView.getTag();
	   	}
	   	
	   	Format f = links.get(position);
		
	   	holder.titleView.setText(f.format);
		
		if (roboto != null) {
			holder.titleView.setTypeface(roboto);
			holder.downloadButton.setTypeface(roboto);
			holder.previewButton.setTypeface(roboto);
		}
		
		// Listeners are set again on every bind so a recycled row reports its current position.
		holder.downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(v, position);
			}
		});
		
	   	holder.previewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(v, position);
			}
		});
	   	
		return convertView;
	}

	@Override
	public int getCount() {
		return links.size();
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return links.get(position);
	}

	public void onButtonClick(View view, int position) {
		Format f = links.get(position);
		
		// The extension is always mp4, and the output directory is read from the text view at
		// click time, so later edits to it are picked up; the output path itself is not set here.
		DownloadInfo info = new DownloadInfo();
		info.extension = "mp4";
		info.title = v.title;
		info.url = f.url;
		info.description = v.description;
		info.thumbnail_large = v.thumbnail_large;
		info.thumbnail = v.thumbnail;
		info.outputDir = directoryTextView.getText().toString();
		
		listener.onLinkSelected(view.getId(), info);
	}
}
