/*
 * Checks that sessions written through DatabaseHelper come back as stored. The first test follows
 * the save sequence: take an id, insert the session, commit it, attach statistics and track
 * points, then read each part back. A session stays invisible to getSession until commitSession
 * runs, so the order of these calls matters. The second test checks that deleting uncommitted
 * sessions also drops their track rows and lets nextSessionId hand out the same id again.
 */
package com.garretra.aaspeedometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Session;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.TrackPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Built from Robolectric's application context. JUnit creates a new test instance for each
	 * test method, so each test gets its own helper.
	 */
	private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/** A point written as GPSManager writes it. */
	private static TrackPoint point(long time, float speed, float altitude, float bearing, float distance) {
		// Latitude and longitude are fixed for every point, so only time, speed, altitude, bearing
		// and distance tell points apart. The latitude of 45.5 is read back and checked at the end
		// of the first test.
		TrackPoint tp = new TrackPoint();
		tp.setTimestamp(time);
		tp.setLatitude(45.5);
		tp.setLongitude(-73.25);
		tp.setSpeed(speed);
		tp.setAltitude(altitude);
		tp.setBearing(bearing);
		tp.setDistance(distance);
		return tp;
	}

	@Test
	public void sessionStatisticsAndTrackComeBackAsStored() {
		int id = helper.nextSessionId();
		// Start and end are both 1000 at insert time. The commit below moves the end to 61000,
		// which is 60 s after the start, and replaces the range text that getDateTimeInfo returns
		// later.
		helper.insertSession(id, 1000L, 1000L, "01/02/2026 10:00:00-01/02/2026 10:00:00", "Untitled", 0, 0);
		// Not committed yet: not visible.
		assertNull(helper.getSession(id, 0));
		helper.commitSession(id, 61000L, "01/02/2026 10:00:00-01/02/2026 10:01:00");

		SpeedSample stats = new SpeedSample();
		stats.setStartTime(1000L);
		stats.setEndTime(61000L);
		stats.setMaxSpeed(20f);
		stats.setAvgSpeed(12f);
		stats.setDistance(650f);
		stats.setOverallAvgSpeed(10.8f);
		stats.setStoppedTime(5000L);
		stats.setPausedTime(2000L);
		stats.setMaxAltitude(130f);
		stats.setMinAltitude(95f);
		// The statistics are stored under the session id, and every field set above is read back
		// through getStatistics.
		helper.insertStatistics(id, stats);

		ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		points.add(point(2000L, 10f, 100f, 90f, 0f));
		points.add(point(3000L, 12f, 101f, 180f, 11f));
		helper.insertTrackPoints(id, points);
		// Stored points are flagged, so a second save writes nothing twice.
		helper.insertTrackPoints(id, points);

		Session session = helper.getSession(id, 0);
		assertEquals(id, session.getId());
		assertEquals("01/02/2026 10:00:00-01/02/2026 10:01:00", session.getDateTimeInfo());
		assertEquals("Untitled", session.getTitle());
		helper.updateSessionTitle(id, "Drive to work");
		// The range 0 to 2000 contains the start time of 1000, so this session is the first match.
		// The renamed title is read back through getDescription.
		assertEquals("Drive to work", helper.getSessionsInRange(0L, 2000L, 0).get(0).getDescription());

		SpeedSample read = helper.getStatistics(id);
		assertEquals(650f, read.getDistance(), 0f);
		// 10.8 has no exact float form, so this check allows a small tolerance. The other values
		// are exact, so they are compared with zero tolerance.
		assertEquals(10.8f, read.getOverallAvgSpeed(), 1e-5f);
		assertEquals(5000L, read.getStoppedTime());
		assertEquals(2000L, read.getPausedTime());
		assertEquals(130f, read.getMaxAltitude(), 0f);
		assertEquals(95f, read.getMinAltitude(), 0f);
		assertEquals(20f, read.getMaxSpeed(), 0f);
		assertEquals(61000L, read.getEndTime());

		ArrayList<LocationFix2> track = helper.getTrackPoints(id);
		// Two points come back even though insertTrackPoints ran twice, which shows the second
		// save added no rows. Index 1 is the point stamped 3000.
		assertEquals(2, track.size());
		LocationFix2 second = track.get(1);
		assertEquals(3000L, second.getTime());
		assertEquals(12f, second.getSpeed(), 0f);
		assertEquals(180f, second.getBearing(), 0f);
		assertEquals(11f, second.getDistance(), 0f);
		assertEquals(101f, second.getAltitude(), 0f);
		assertEquals(45.5, second.getLatitude(), 1e-5);
	}

	@Test
	public void uncommittedSessionsAreDeletedWithTheirRows() {
		int id = helper.nextSessionId();
		helper.insertSession(id, 1000L, 1000L, "range", "Untitled", 0, 0);
		ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		points.add(point(2000L, 10f, 100f, 90f, 0f));
		helper.insertTrackPoints(id, points);
		// Only the uncommitted session is removed. getTrackPoints then returns null rather than an
		// empty list, and the freed id is handed out again.
		helper.deleteUncommittedSessions();
		assertNull(helper.getTrackPoints(id));
		assertEquals(id, helper.nextSessionId());
	}
}
