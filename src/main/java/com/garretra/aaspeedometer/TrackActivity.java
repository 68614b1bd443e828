/*
 * Replays the recorded track of one session on a map. onCreate loads the points for the
 * "sessionID" extra, flags long stops and wires up the playback buttons. onMapReady centres the
 * map on the first point and hands the track to the overlay view. Playback runs on a background
 * thread that reads the flags, playIndex and playDelay set by the buttons and posts messages to
 * playHandler, which moves the camera and the overlay on the main thread. Points posted before the
 * map is ready are ignored.
 */
package com.garretra.aaspeedometer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.ui.TrackMapOverlayView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrackActivity extends AAMapActivity implements OnMapReadyCallback {
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private ArrayList<LocationFix2> trackPoints;
	private TrackMapOverlayView mapOverlay;
	/**
	 * The buttons and the thread share these flags: playing while a thread runs forward or back,
	 * paused after Pause, stopped after Stop or at the end of the track, and finished after Stop,
	 * go-to-end or leaving the activity.
	 */
	private boolean playing = false;
	private boolean stopped = true;
	private boolean paused = false;
	private boolean finished = false;
	/**
	 * Milliseconds between steps; the speed buttons halve it down to 62 and reset it to 1000.
	 */
	private long playDelay = 1000;
	/**
	 * Index of the point on screen; the playback thread advances it and the buttons may reset it.
	 */
	private int playIndex = 0;
	/**
	 * When true, the playback thread walks the index down towards 0 instead of up.
	 */
	private boolean reverse = false;
	private boolean formatDateExtra=false;
	/** The thread of the latest play; an older one ends when it wakes. */
	private Thread trackThread;

	/**
	 * Created on the main thread, so its messages run there and may touch views.
	 */
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The step message shows the point at the current playIndex.
			case 9527:
				showCurrentPoint();
				break;
			// The end-of-track message swaps the pause button back to the play button.
			case 9528:
				ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
				ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseButton);
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A new thread is started for each play. The loop exits as soon as it sees finished, stopped
	 * or paused set by the buttons; stopped also resets the index. A thread that a later play has
	 * replaced ends when it wakes, without moving the index.
	 */
	private void startPlayback(final ArrayList<LocationFix2> trackPoints) {
		trackThread = new Thread("TrackThread") {
			@Override
			public void run() {
				// Each pass checks the flags, shows the current point, waits playDelay and then
				// moves one step.
				while (true) {

					if (finished) {
						return;
					}
					if (stopped) {
						playIndex = 0;
						return;
					}
					if (paused) {
						return;
					}
					Message msg = Message.obtain(playHandler,
							9527);
					msg.what = 9527;
					playHandler.sendMessage(msg);

					try {
						sleep(playDelay);
					} catch (Exception e) {
					}
					if (trackThread != this) {
						return;
					}
					// Reverse play ends after showing index 0. Forward play ends after the index
					// has been moved to trackPoints.size(), a position that showCurrentPoint skips
					// because it lies past the last point.
					if (reverse) {
						if (playIndex > 0) {
							playIndex--;
						} else {
							break;							
						}
					} else {
						if (playIndex < trackPoints.size()) {
							playIndex++;
						} else {
							break;
						}
					}
				}
				// reached the end of the track
				playing = false;
				stopped = true;
				paused = false;
				playIndex = 0;
				Message msg = Message.obtain(playHandler,
						9528);
				msg.what = 9528;
				playHandler.sendMessage(msg);

			}
		};
		trackThread.start();
	}
	private void showCurrentPoint(){
		// Until the map is ready there is no overlay to move.
		if (trackPoints == null || mapOverlay == null)
			return;
		// This check also covers playIndex equal to the size, which is reached at the end of
		// forward play.
		if (playIndex < 0 || playIndex > trackPoints.size() - 1)
			return;
		LocationFix2 locFix = trackPoints.get(this.playIndex);
		LatLng coord = new LatLng(locFix
				.getLatitude(), locFix.getLongitude());
		// Moves the camera without animation so it keeps pace with short play delays.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
		mapOverlay.setCurrentTrackPoint(locFix);
		mapOverlay.setFormatDateExtra(formatDateExtra);
		mapOverlay.invalidate();
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		// With no points the overlay is never set, so showCurrentPoint does nothing.
		if (trackPoints == null || trackPoints.size() == 0) {
			return;
		}
		LocationFix2 locFix = this.trackPoints.get(0);
		LatLng firstCoord= new LatLng(locFix.getLatitude(), locFix
				.getLongitude());
		// Zoom level 16 around the first point.
		this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstCoord, 16));
		mapOverlay = (TrackMapOverlayView) findViewById(R.id.mapView);
		mapOverlay.setCurrentTrackPoint(locFix);
		mapOverlay.setFormatDateExtra(formatDateExtra);
		mapOverlay.setMap(googleMap);
		mapOverlay.setTrack(trackPoints);
		mapOverlay.invalidate();
		// Redraws the overlay on each camera move so the drawn track stays aligned with the map.
		this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				mapOverlay.invalidate();
			}
		});		

	}

	@Override
	protected void onDestroy() {
		// A running playback thread sees this flag on its next pass and returns.
		finished = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finished = true;
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		// The map arrives later in onMapReady, and loading continues in the meantime.
		mapFragment.getMapAsync(this);
		Intent intent = this.getIntent();
		// Session 0 is read when the extra is missing.
		int sessionID = intent.getIntExtra("sessionID", 0);
		formatDateExtra=this.getIntent().getBooleanExtra("formatDateExtra", false);
		DatabaseHelper helper = new DatabaseHelper(this);
		trackPoints = helper.getTrackPoints(sessionID);
		// An empty track returns early, which leaves the buttons without listeners and skips the
		// ads.
		if (trackPoints == null || trackPoints.size() == 0) {
			return;
		}
		// For each point with a speed of 0, finds the next point with a positive speed. If
		// that point lies more than 300,000 ms (5 minutes) later, the point is flagged and the
		// scan jumps ahead to it.
		for (int j = 0; j < trackPoints.size(); j++) {
			LocationFix2 point = trackPoints.get(j);
			if (point.getSpeed() == 0) {
				LocationFix2 nextPoint = null;
				int nextIndex = 0;
				// If no later point moves, nextPoint ends as the last point, so the gap is
				// measured to the end of the track; for the final point, nextPoint stays null.
				for (nextIndex = j + 1; nextIndex < trackPoints.size(); nextIndex++) {
					nextPoint = trackPoints.get(nextIndex);
					if (nextPoint.getSpeed() > 0) {
						break;
					}
				}
				if (nextPoint != null) {
					// mark points followed by a gap of more than five minutes
					if (nextPoint.getTime() - point.getTime() > 300000) {
						point.setLongStop(true);
						// Example: a stop at 0 ms whose next moving point is at 400,000 ms is
						// flagged, and j becomes nextIndex - 1 so the loop's increment lands on
						// that moving point.
						j = nextIndex - 1;
					}
				}

			}
		}
		ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
		ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseButton);
		ImageButton stopButton = (ImageButton) findViewById(R.id.stopButton);
		ImageButton forwardButton = (ImageButton) findViewById(R.id.forwardButton);
		ImageButton backwardButton = (ImageButton) findViewById(R.id.backwardButton);
		ImageButton gotoEndButton = (ImageButton) findViewById(R.id.gotoEndButton);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing Play while already playing only restores normal speed and forward
				// direction; no second thread is started.
				if (!playing) {
					playing = true;
					stopped = false;
					paused = false;
					finished = false;
					playDelay = 1000;
					reverse = false;
					// A new thread starts at the current playIndex, so Play after Pause continues
					// where it stopped.
					startPlayback(trackPoints);
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
				} else {
					playDelay = 1000;
					reverse = false;
				}
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The thread sees paused on its next pass and returns without resetting playIndex.
				playing = false;
				stopped = false;
				paused = true;
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		});
		stopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playing = false;
				stopped = true;
				paused = false;
				playDelay = 1000;
				// finished is checked first in the loop, so the thread returns on its next pass,
				// while the first point is shown at once here.
				finished = true;
				playIndex=0;
				showCurrentPoint();
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		});
		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playing) {
					if (reverse) {
						reverse=false;
						playDelay=1000;
					}else{
						// Halving from 1000 gives 500, 250, 125 and then 62, where the floor holds
						// it.
						playDelay = playDelay / 2;
						playDelay = Math.max(playDelay, 62);
					}
				}
			}
		});
		backwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playing) {
					if (reverse) {
						playDelay = playDelay / 2;
						playDelay = Math.max(playDelay, 62);
					} else {
						// Switching direction restarts at the normal 1000 ms delay.
						reverse = true;
						playDelay = 1000;
					}
				}
			}
		});
		gotoEndButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playing = false;
				stopped = true;
				paused = false;
				finished = true;
				// The last point is shown, then playIndex goes back to 0 so the next Play starts
				// from the beginning.
				playIndex = trackPoints.size() - 1;
				showCurrentPoint();
				playIndex=0;
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		});
		this.setupAds();
	}
}
