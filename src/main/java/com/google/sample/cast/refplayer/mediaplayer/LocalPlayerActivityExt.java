/*
 * Starts playback of one video, either on the device's VideoView or through the cast manager when
 * a cast session is connected. onCreate builds the UI and wires the cast callbacks, turns the
 * launching intent into a MediaInfo with toMediaInfo, and then chooses local or remote playback.
 * toMediaInfo reads either a "media" bundle with explicit metadata keys or a bare path, which
 * getFilePath finds in the intent data, the data string or an extras key, after isValidUrl screens
 * it. The selected media, playback state, video view and cast manager are shared with the parent
 * class, whose helpers this class calls. An ad banner is loaded last.
 */
package com.google.sample.cast.refplayer.mediaplayer;

import activities.Utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.cast.refplayer.CastApplication;
import com.google.sample.castcompanionlibrary.utils.LogUtils;

import fb.video.down.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPlayerActivityExt extends LocalPlayerActivity {

    private AdView adView;

    /**
     * Keys read from the "media" bundle in toMediaInfo.
     */
    private static final String KEY_URL = "movie-urls";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_CUSTOM_DATA = "custom-data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_cast);
        mAquery = new AQuery(this);
        loadViews();
        mCastManager = CastApplication.getCastManager(this);
        setupActionBar();
        setupControlsCallbacks();
        setupMiniController();
        setupCastListener();

        // Can be null when the intent has no usable path; toMediaInfo has then already called
        // finish, so the playback block below is skipped.
        mSelectedMedia = toMediaInfo(getIntent());
        mShouldStartPlayback = true;

        int startPosition = 0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The start position comes from the extras key "startPosition"; it is applied only for
            // local playback and only when it is above 0.
            startPosition = b.getInt("startPosition", 0);
        }
        if (mSelectedMedia != null) {
            mVideoView.setVideoURI(Uri.parse(mSelectedMedia.getContentId()));

            Log.d("LocalPlayerActivity", "Setting url of the VideoView to: " + mSelectedMedia.getContentId());
            // Without a cast connection the video plays locally right away; otherwise the location
            // is set to remote and togglePlayback starts from the paused state set just before it.
            if (!mCastManager.isConnected()) {
                mPlaybackState = PlaybackState.PLAYING;
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                updatePlayButton(mPlaybackState);
                if (startPosition > 0) {
                    mVideoView.seekTo(startPosition);
                }
                mVideoView.start();
                startControllersTimer();
            } else {
                updatePlaybackLocation(PlaybackLocation.REMOTE);
                mPlaybackState = PlaybackState.PAUSED;
                updatePlayButton(mPlaybackState);
                togglePlayback();
            }

            // Metadata is updated only when the layout supplies a title view.
            if (mTitleView != null) {
                updateMetadata(true);
            }
        }
        
        // Runs even when no media was found.
        loadAdvertisements();
    }

    /**
     * Converts the incoming {@link Intent} into a {@link MediaInfo} object, either from its
     * "media" bundle or from a video path found in the intent.
     *
     * @param intent The intent to convert.
     * @return A Media object representing the selected media item, or null if none was found.
     */
    public MediaInfo toMediaInfo(Intent intent) {

        if (intent == null) {
            return null;
        }
        MediaInfo media = null;

        Bundle bundle = intent.getBundleExtra("media");
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        // A "media" bundle takes precedence over any path in the intent.
        if (bundle != null)
        {
            // Now create and populate a MediaMetadata object.
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE,
                    bundle.getString(MediaMetadata.KEY_SUBTITLE));
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, bundle.getString(MediaMetadata.KEY_TITLE));
            mediaMetadata.putString(MediaMetadata.KEY_STUDIO, bundle.getString(MediaMetadata.KEY_STUDIO));

            ArrayList<String> imageUrls = bundle.getStringArrayList(KEY_IMAGES);
            if (imageUrls != null && !imageUrls.isEmpty()) {
                for (String url : imageUrls) {
                    Uri uriAddr = Uri.parse(url);
                    mediaMetadata.addImage(new WebImage(uriAddr));
                }
            }
            JSONObject customData = null;
            String customDataString = bundle.getString(KEY_CUSTOM_DATA);
            if (!TextUtils.isEmpty(customDataString)) {
                try {
                    customData = new JSONObject(customDataString);
                } catch (JSONException e) {
                    LogUtils.LOGE("LocalPlayerActivity", "Failed to deserialize the custom data string: custom data= "
                            + customDataString);
                }
            }

            MediaInfo.Builder builder = new MediaInfo.Builder(
                    bundle.getString(KEY_URL));
            // A missing stream type reads as 0, Bundle's default for getInt.
            builder.setStreamType(bundle.getInt(KEY_STREAM_TYPE));
            builder.setContentType(bundle.getString(KEY_CONTENT_TYPE));
            builder.setMetadata(mediaMetadata);
            builder.setCustomData(customData);

            media = builder.build();
        }
        else
        {
            // getFilePath returns an empty string rather than null when nothing matches, so the
            // empty check below covers a missing path.
            String filePath = getFilePath(intent);

            // Now create and populate a MediaMetadata object.
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, filePath);
            mediaMetadata.putString(MediaMetadata.KEY_STUDIO, "");

            if (filePath == null || filePath.length() == 0 ) {
                Utils.showMessage(this, "Video url not found");
                finish();
            } else {
                // A bare path is always treated as a buffered MP4 stream.
                MediaInfo.Builder builder = new MediaInfo.Builder(filePath);

                builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                builder.setMetadata(mediaMetadata);
                builder.setContentType("video/mp4");

                media = builder.build();
            }
        }

        return media;
    }
    
    private boolean isValidUrl(String url)
    {
    	return (url != null && (url.startsWith("www") || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:/") || url.startsWith("content://") || url.endsWith("mp4") || url.endsWith("avi")));
    }

    private String getFilePath(Intent intent)
    {
    	String  filePath = "";
    	
    	if (intent != null)
    	{
			// Sources are tried in order: the data Uri, then the data string, then the extras
			// keys.
			if (intent.getData() != null && isValidUrl(intent.getData().toString()))
			{
				filePath = intent.getData().toString();
			}
			else if	(intent.getDataString() != null && isValidUrl(intent.getDataString()))
			{
				filePath = intent.getDataString();
			}
			else if (intent.getExtras() != null)
			{
				// Some callers pass the video path as an extras key.
				for ( String key : intent.getExtras().keySet() )
				{
					// Extras keys are tested, not their values, and the first key that passes in
					// keySet iteration order is used.
					if (isValidUrl(key))
					{
						filePath = key;
						break;
					}
				}
			}
    	}
    	
    	return filePath;
    }


    private void loadAdvertisements()
    {
    	try
    	{
    		adView = (AdView) findViewById(R.id.adView);

    		// The emulator is registered as a test device for ad requests.
    		AdRequest adRequest = new AdRequest.Builder()
    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    		.build();

    		adView.loadAd(adRequest);

    		// When the activity opens in landscape, onConfigurationChanged is called with the
    		// current configuration, so the landscape handling applies without an actual rotation.
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			initiallyLandscape = true;
    			onConfigurationChanged(getResources().getConfiguration());
    		}
    		else
    			initiallyLandscape = false;
    	}
    	catch (Exception e)
    	{

    	}
    }
}
