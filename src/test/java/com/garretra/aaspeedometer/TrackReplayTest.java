package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.TrackPoint;
import com.garretra.aaspeedometer.ui.TrackMapOverlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackReplayTest {
	/**
	 * 86,400,000 ms, used below to move the stored first-use time back by whole days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Settings2.appEnabled is static and outlives each test, so it is put back to true (the free
	 * edition) in case a test switched it off.
	 */
	@After
	public void freeEditionAgain() {
		Settings2.appEnabled = true;
	}

	@Test
	public void replayMovesThroughTheTrackAndItsButtonsJumpToEitherEnd() throws Exception {
		// Four points at latitudes 48.000, 48.001, 48.002 and 48.003.
		int sessionId = storeSession(4);
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class,
				new Intent().putExtra("sessionID", sessionId)).setup().get();
		TrackMapOverlayView overlay = track.findViewById(R.id.mapView);
		assertEquals(48.0, overlay.getCurrentTrackPoint().getLatitude(), 1e-9);
		// The overlay is measured and drawn off screen at a fixed 480 x 640, so its drawing code
		// runs at a non-zero size; nothing is checked beyond it not throwing.
		overlay.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		overlay.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));

		track.findViewById(R.id.playButton).performClick();
		assertEquals(View.VISIBLE, track.findViewById(R.id.pauseButton).getVisibility());
		// Faster: 1000 ms down to 500 ms a point. Each step shows the point the replay is at when the
		// main thread handles it, so the steps stay far longer than a busy machine's delay.
		track.findViewById(R.id.forwardButton).performClick();
		ArrayList<Double> shown = replay(track, overlay);
		// Four distinct latitudes means no point was skipped and none was counted twice.
		assertEquals(4, shown.size());
		assertEquals(48.003, shown.get(3), 1e-9);
		assertEquals(View.GONE, track.findViewById(R.id.pauseButton).getVisibility());

		// Stop returns to the first point and go-to-end jumps to the last, both without playing.
		track.findViewById(R.id.stopButton).performClick();
		assertEquals(48.0, overlay.getCurrentTrackPoint().getLatitude(), 1e-9);
		track.findViewById(R.id.gotoEndButton).performClick();
		assertEquals(48.003, overlay.getCurrentTrackPoint().getLatitude(), 1e-9);
		// The stored speed and bearing reach the overlay in the fields it reads them from.
		LocationFix2 end = overlay.getCurrentTrackPoint();
		// storeSession gives point i the speed 10 + i, so the last point (i = 3) has 13; every
		// point has bearing 90.
		assertEquals(13f, end.getSpeed(), 0.001f);
		assertEquals(90f, end.getBearing(), 0.001f);
	}

	@Test
	public void playAfterPauseGoesOnPointByPointAndStopOrEndBringBackPlay() throws Exception {
		Intent intent = new Intent().putExtra("sessionID", storeSession(4));
		ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class, intent);
		// stop, pressed before the map is ready
		shadowOf(Looper.getMainLooper()).pause();
		TrackActivity track = controller.create().get();
		TrackMapOverlayView overlay = track.findViewById(R.id.mapView);
		assertNull(overlay.getCurrentTrackPoint());
		track.findViewById(R.id.stopButton).performClick();
		controller.start().resume().visible();
		// Running the queued work now must still show the first point; the early stop may not
		// leave the overlay empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(48.0, overlay.getCurrentTrackPoint().getLatitude(), 1e-9);

		// Play after pause must go on from where it stopped and still reach all four points.
		track.findViewById(R.id.playButton).performClick();
		track.findViewById(R.id.pauseButton).performClick();
		track.findViewById(R.id.playButton).performClick();
		assertEquals(4, replay(track, overlay).size());

		// Pressed during a replay, both stop and go-to-end must bring play back and hide pause.
		for (int button : new int[] { R.id.stopButton, R.id.gotoEndButton }) {
			track.findViewById(R.id.playButton).performClick();
			track.findViewById(button).performClick();
			assertEquals(View.VISIBLE, track.findViewById(R.id.playButton).getVisibility());
			assertEquals(View.GONE, track.findViewById(R.id.pauseButton).getVisibility());
		}
	}

	/** Lets the replay run to its end; returns the points shown, in turn. */
	private static ArrayList<Double> replay(TrackActivity track, TrackMapOverlayView overlay) throws InterruptedException {
		ArrayList<Double> shown = new ArrayList<Double>();
		// At most 400 rounds of 50 ms, about 20 s, and it ends as soon as play shows again.
		for (int i = 0; i < 400 && track.findViewById(R.id.playButton).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				// One task at a time, reading the latitude after each, so points posted close
				// together are each seen.
				shadowOf(Looper.getMainLooper()).runOneTask();
				double latitude = overlay.getCurrentTrackPoint().getLatitude();
				// Only changes are kept, so redraws of the same point count once.
				if (shown.isEmpty() || shown.get(shown.size() - 1) != latitude)
					shown.add(latitude);
			}
		}
		return shown;
	}

	@Test
	public void freeEditionReplaysForFourteenDaysFromFirstUseThenOffersTheUpgrade() {
		int sessionId = storeSession(2);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
				new Intent().putExtra("sessionID", sessionId)).setup().get();
		View viewTrack = statistics.findViewById(R.id.buttonViewTrack);

		viewTrack.performClick();
		assertEquals(TrackActivity.class.getName(), shadowOf(statistics).getNextStartedActivity().getComponent().getClassName());
		// The first click stores the first-use time in the name/value table, and it must be close
		// to now.
		long firstUse = Long.parseLong(db.getNameValue("viewTrackStartDateTime"));
		assertTrue(System.currentTimeMillis() - firstUse < 60000);

		// 13 days back is still inside the 14-day window; 15 days back is past it.
		db.updateNameValuePair("viewTrackStartDateTime", "" + (System.currentTimeMillis() - 13 * DAY));
		viewTrack.performClick();
		assertEquals(TrackActivity.class.getName(), shadowOf(statistics).getNextStartedActivity().getComponent().getClassName());

		db.updateNameValuePair("viewTrackStartDateTime", "" + (System.currentTimeMillis() - 15 * DAY));
		viewTrack.performClick();
		// Past the window nothing is started and the dialog carries the full-version message.
		assertNull(shadowOf(statistics).getNextStartedActivity());
		assertEquals(statistics.getString(R.string.full_version_feature),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

		// The paid edition has no such limit.
		Settings2.appEnabled = false;
		viewTrack.performClick();
		assertEquals(TrackActivity.class.getName(), shadowOf(statistics).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Stores a session with its statistics and a track of points 0.001 degrees apart, as
	 * GPSManager does.
	 */
	static int storeSession(int points) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		int sessionId = db.nextSessionId();
		// The session began a minute ago; with points 10 s apart, four points span 30 s of its 50
		// s.
		long start = System.currentTimeMillis() - 60000;
		db.insertSession(sessionId, start, start + 50000, "12/01/2026 10:00:00-12/01/2026 10:01:00", "Untitled", 1, 0);
		SpeedSample statistics = new SpeedSample();
		statistics.setStartTime(start);
		statistics.setEndTime(start + 50000);
		db.insertStatistics(sessionId, statistics);
		ArrayList<TrackPoint> track = new ArrayList<TrackPoint>();
		for (int i = 0; i < points; i++) {
			TrackPoint point = new TrackPoint();
			// Latitude steps 0.001 degrees, about 111 m, which matches the stored distance of i *
			// 111.
			point.setLatitude(48.0 + i * 0.001);
			point.setLongitude(11.0);
			point.setTimestamp(start + i * 10000);
			point.setSpeed(10 + i);
			point.setAltitude(500);
			point.setBearing(90);
			point.setDistance(i * 111);
			track.add(point);
		}
		db.insertTrackPoints(sessionId, track);
		return sessionId;
	}
}
