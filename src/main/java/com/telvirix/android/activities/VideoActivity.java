/*
 * Plays the video whose URL comes in the VIDEO_URL_EXTRA intent extra. A MediaController is
 * attached, playback starts at once and the controls stay on screen.
 */
package com.telvirix.android.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telvirix.android.activities.base.BridgeActivity;
import com.bridgeathletic.R;

public class VideoActivity extends BridgeActivity {

	public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";

	private VideoView video;
	private MediaController ctlr;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.activity_video);

		// getExtras returns null when the intent has no extras, so callers must always put
		// VIDEO_URL_EXTRA.
		String url = getIntent().getExtras().getString(VIDEO_URL_EXTRA);
		video = (VideoView) findViewById(R.id.video);
		video.setVideoPath(url);

		ctlr = new MediaController(this);

		ctlr.setMediaPlayer(video);
		video.setMediaController(ctlr);
		video.requestFocus();
		video.start();
		// A timeout of 0 keeps the controls visible until they are hidden.
		ctlr.show(0);

	}
}
