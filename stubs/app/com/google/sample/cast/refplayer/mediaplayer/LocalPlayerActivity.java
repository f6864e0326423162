// Stand-in for the cast sample's player base class, which no registry here serves: a small local
// player on a VideoView with a play/pause button, a seek bar, the title, controls that hide after
// a while and full screen in landscape. Only the members LocalPlayerActivityExt uses are here; the
// cast parts (mini controller, cast listener) have no device to talk to and do nothing.
package com.google.sample.cast.refplayer.mediaplayer;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import fb.video.down.R;

public class LocalPlayerActivity extends ActionBarActivity {

    private static final int CONTROLLERS_DELAY_MS = 5000;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    public enum PlaybackLocation {
        LOCAL, REMOTE
    }

    protected AQuery mAquery;
    protected VideoCastManager mCastManager;
    protected MediaInfo mSelectedMedia;
    protected boolean mShouldStartPlayback;
    protected VideoView mVideoView;
    protected TextView mTitleView;
    protected PlaybackState mPlaybackState = PlaybackState.IDLE;
    protected PlaybackLocation mLocation = PlaybackLocation.LOCAL;
    protected boolean initiallyLandscape;

    private View mControllers;
    private Button mPlayPause;
    private SeekBar mSeekbar;
    private final Handler mHandler = new Handler();

    private final Runnable hideControllers = new Runnable() {
        @Override
        public void run() {
            mControllers.setVisibility(View.INVISIBLE);
        }
    };

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.getDuration() > 0) {
                mSeekbar.setMax(mVideoView.getDuration());
                mSeekbar.setProgress(mVideoView.getCurrentPosition());
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    protected void loadViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mTitleView = (TextView) findViewById(R.id.titleView);
        mControllers = findViewById(R.id.controllers);
        mPlayPause = (Button) findViewById(R.id.playPauseButton);
        mSeekbar = (SeekBar) findViewById(R.id.seekBar);
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    protected void setupControlsCallbacks() {
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(hideControllers);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startControllersTimer();
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mControllers.setVisibility(View.VISIBLE);
                startControllersTimer();
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlaybackState = PlaybackState.IDLE;
                updatePlayButton(mPlaybackState);
            }
        });
        mHandler.post(updateProgress);
    }

    protected void setupMiniController() {
    }

    protected void setupCastListener() {
    }

    protected void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
    }

    protected void updatePlayButton(PlaybackState state) {
        mPlayPause.setText(state == PlaybackState.PLAYING ? R.string.pause : R.string.play);
    }

    protected void startControllersTimer() {
        mHandler.removeCallbacks(hideControllers);
        mHandler.postDelayed(hideControllers, CONTROLLERS_DELAY_MS);
    }

    protected void togglePlayback() {
        if (mPlaybackState == PlaybackState.PLAYING) {
            mVideoView.pause();
            mPlaybackState = PlaybackState.PAUSED;
        } else {
            mVideoView.start();
            mPlaybackState = PlaybackState.PLAYING;
            startControllersTimer();
        }
        updatePlayButton(mPlaybackState);
    }

    protected void updateMetadata(boolean visible) {
        if (mSelectedMedia != null && mSelectedMedia.getMetadata() != null) {
            String title = mSelectedMedia.getMetadata().getString(MediaMetadata.KEY_TITLE);
            mTitleView.setText(title);
            setTitle(title);
        }
        mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Landscape fills the screen with the video; portrait brings the bars back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        ActionBar actionBar = getSupportActionBar();
        if (landscape) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (actionBar != null) {
                actionBar.show();
            }
        }
        updateMetadata(!landscape);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
