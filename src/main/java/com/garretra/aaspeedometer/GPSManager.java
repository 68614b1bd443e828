/*
 * Runs as a started Android service that listens for GPS fixes and turns them into a recorded
 * session: live speed, distance, altitude, averages, stopped and paused time, and a list of track
 * points saved to the database. A static Handler is the hub. The first fix starts a Timer whose
 * PeriodicTask posts numbered messages on every tick, and the handler dispatches them to the
 * single live instance to update elapsed time, process the position, speak announcements, save the
 * session and show or hide the floating speedometer overlay. onLocationUpdate does the per-tick
 * work: it reads the last known GPS location, updates the StatusInfo display values, plays limit
 * alerts and prepends track points. setRecording(true), run from onCreate, resets all state
 * through startNewSession and registers for updates, while stopTracking unregisters, cancels the
 * timer and shuts down speech.
 */
package com.garretra.aaspeedometer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.garretra.aaspeedometer.pro.AASpeedometerProActivity;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.SpeedLimitMarker;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.model.TrackPoint;
import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.ui.SpeedometerWindowView;
import com.garretra.middletier.utility.DebugLog;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.ResourceStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GPSManager extends Service implements LocationListener,
		TextToSpeech.OnInitListener, GpsStatus.Listener {
	/**
	 * Receives onSessionUpdated each time a type 0 message has updated the elapsed time; there is
	 * one listener at a time, and setListener replaces it.
	 */
	private static SessionUpdateListener listener;
	private static String TAG = "GPSManager";
	/**
	 * Built in the static initializer with the no-argument Handler constructor, so it runs on the
	 * Looper of the thread that initialises the class; every numbered message from the timer task,
	 * showOverlay and hideOverlay is handled there, one at a time.
	 */
	private static Handler messageHandler;
	/**
	 * Created on the first fix after locationReceived is cleared and cancelled in stopTracking; a
	 * cancelled Timer cannot be rescheduled, which is why a new one is built each time.
	 */
	private static Timer timer;
	/**
	 * Floating speedometer window created by createOverlay, made visible or invisible by messages
	 * 7 and 8, and removed from the window manager in onDestroy.
	 */
	private static SpeedometerWindowView overlayView;
	private TextToSpeech tts;
	private PowerManager.WakeLock wakeLock;
	private LocationManager locationManager;
	private static String locationServiceName = Context.LOCATION_SERVICE;
	private WindowManager.LayoutParams overlayParams;
	private int sessionId;
	private WindowManager windowManager;
	/**
	 * Newest point first, because addPoint inserts at index 0; onLocationUpdate relies on
	 * points.get(0) being the last recorded point.
	 */
	private ArrayList<TrackPoint> points;
	/**
	 * -1 means no session row exists yet; onLocationUpdate sets it and inserts the row on the
	 * first processed location, and the timer sends no elapsed-time message while it is -1.
	 */
	long startTime = -1;
	/**
	 * pauseStart and pauseEnd bracket one pause; setPaused adds their difference to pausedTotal on
	 * resume.
	 */
	private long pauseStart;
	private long pauseEnd;
	/**
	 * SystemClock.elapsedRealtime of the latest fix; onGpsStatusChanged keeps gpsFix true only
	 * while this is under 5000 ms old.
	 */
	private long lastLocationTime;
	/**
	 * Milliseconds spent at speed 0, grown slice by slice in onLocationUpdate.
	 */
	private long stoppedTime;
	/**
	 * Session time minus paused time in milliseconds, copied from the totalTime of each type 0
	 * message.
	 */
	private long elapsedTime;
	private boolean gpsEnabled = false;
	private TextToSpeech.EngineInfo ttsEngineInfo;
	private GnssStatus.Callback gnssCallback;
	/**
	 * speedSamples and speedSum count only positive speeds, so averageSpeed is the mean moving
	 * speed and standing still does not pull it down.
	 */
	private int speedSamples = 0;
	private float speedSum = 0;
	private float speed;
	private float maxSpeed;
	private float overallAverageSpeed;
	private float averageSpeed;
	private float totalDistance;
	private long stationaryStart;
	private long stationaryEnd;
	/**
	 * Start at the opposite extremes, so the first altitude replaces both through Math.max and
	 * Math.min.
	 */
	private float maxAltitude = -Float.MAX_VALUE;
	private float minAltitude = Float.MAX_VALUE;
	private float currentAccuracy;
	private float currentAltitude;
	private float bearing;
	/**
	 * Display-ready values in the preferred unit, refilled in place by UnitConversions on each
	 * tick and reset with setValue(0), so readers that hold these objects keep seeing current
	 * data.
	 */
	private StatusInfo speedValue = UnitConversions.speedInPreferredUnit(0);
	/**
	 * Speed as it was on the previous tick, used to detect an upward crossing of a speed limit;
	 * null until the first processed location.
	 */
	private StatusInfo previousSpeedValue = null;
	private StatusInfo averageSpeedValue = UnitConversions.speedInPreferredUnit(0);
	private StatusInfo overallAverageValue = UnitConversions.speedInPreferredUnit(0);
	private StatusInfo maxAltitudeValue = UnitConversions.altitudeInPreferredUnit(0);
	private StatusInfo minAltitudeValue = UnitConversions.altitudeInPreferredUnit(0);
	private StatusInfo distanceValue = UnitConversions.distanceInPreferredUnit(0);
	private StatusInfo maxSpeedValue = UnitConversions.speedInPreferredUnit(0);
	/**
	 * Filled through fillAltitude, the same length conversion used for altitude, because the
	 * accuracy reported by Location is a distance.
	 */
	private StatusInfo accuracyValue = UnitConversions.altitudeInPreferredUnit(0);
	private StatusInfo altitudeValue = UnitConversions.altitudeInPreferredUnit(0);

	/**
	 * Location from which the next distance is measured. It is cleared while paused, so the first
	 * location after resuming starts a new segment instead of adding the straight-line gap covered
	 * during the pause.
	 */
	private Location anchorLocation;
	private Location currentLocation;
	private String currentTimeText = "";

	/**
	 * Formats wall-clock time on the timer thread for the currentTime field of message 0.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss",
			Locale.US);
	private static TrackPoint currentPoint;
	private String speedLabel;
	private String distanceLabel;
	private String ttsUnavailableMessage;
	private String gpsUnavailableMessage;
	private String untitledTrackName;

	/**
	 * Set by stopTracking and cleared by startNewSession.
	 */
	private boolean released;
	/**
	 * True while speed is 0; it marks an open stopped span that starts at stationaryStart.
	 */
	private boolean stationary;
	private boolean bearingKnown;
	private boolean pointAdded;
	private boolean gpsFix;
	private boolean firstFixReceived;
	private boolean tracking;
	private boolean reminderEnabled;
	private boolean ttsReady;
	/**
	 * Set by PeriodicTask on each tick: held true while Settings2.isWikispeediaSpeedLimit() is
	 * off, otherwise flipped; stopTracking also sets it.
	 */
	private boolean sleeping;
	private boolean recording;
	/**
	 * False until onLocationChanged runs after startNewSession; it gates both onLocationUpdate and
	 * the creation of the timer and TTS.
	 */
	private boolean locationReceived;
	/**
	 * Derived from Settings2.getSessionSave() in onCreate: 0 saves points and summary, 2 saves
	 * points only, and any other value saves neither.
	 */
	private boolean trackingEnabled;
	private boolean saveSummary;
	private boolean paused;
	private long pausedTotal;
	/**
	 * On Android N and later this is the total satellite count from GnssStatus; before that,
	 * onGpsStatusChanged counts the satellites used in the fix.
	 */
	private int satelliteCount;
	/**
	 * Set in onCreate; the handler ignores every message while it is null.
	 */
	private static GPSManager instance;
	private static boolean overlayShown;
	private static boolean running;

	public GPSManager() {
		new LocalBinder();
	}

	/**
	 * The engine reports readiness later through onInit. Clearing ttsEngineInfo lets onInit switch
	 * engines once if setting the language throws.
	 */
	public void initTts() {
		ttsEngineInfo = null;
		tts = new TextToSpeech(this, this);
		tts.setSpeechRate(Settings2.getSpeechRate());
	}

	/**
	 * Announces the distance value in the preferred unit. Values under 0.1 are spoken as 0. While
	 * TTS talks, the announcement is tried again 5 s later, so the handler's thread is never blocked.
	 */
	private void speakDistance() {
		if (ttsReady) {
			String speechString = "";
			if (Settings2.isSpeechDistance()) {
				if (tts.isSpeaking()) {
					messageHandler.sendEmptyMessageDelayed(5, 5000);
					return;
				}
				// The distance is read in the preferred unit already filled into distanceValue,
				// not as raw metres; for example, 0.05 is spoken as the label followed by 0.
				double distance = this.getDistanceValue().getValue();
				if (distance < 0.1)
					speechString = this.distanceLabel + " 0";
				else
					speechString = this.distanceLabel + " "
							+ TimeUtils.truncateDecimal(distance, 4);
			}
			if (speechString.length() > 0)
				tts.speak(speechString, TextToSpeech.QUEUE_ADD, null);
		}
	}

	/**
	 * The spoken precision depends on magnitude through truncateDecimal. While TTS talks, the
	 * announcement is tried again 5 s later, so the handler's thread is never blocked.
	 */
	private void speakSpeed() {
		if (ttsReady) {
			if (Settings2.isSpeechSpeed()) {
				if (tts.isSpeaking()) {
					messageHandler.sendEmptyMessageDelayed(3, 5000);
					return;
				}
				float currentSpeed = this.getSpeedValue().getValue();
				String speechString = "";
				if (currentSpeed < 0.1)
					speechString += "0";
				else if (currentSpeed >= 100)
					speechString += TimeUtils.truncateDecimal(
							currentSpeed, 4);
				else if (currentSpeed >= 10)
					speechString += TimeUtils.truncateDecimal(
							currentSpeed, 2);
				else
					speechString += TimeUtils.truncateDecimal(
							currentSpeed, 3);
				// Both utterances are queued with QUEUE_ADD, so the label is heard just before the
				// number; without distance speech, only the number is spoken.
				if (Settings2.isSpeechDistance())
					tts.speak(speedLabel + " ", TextToSpeech.QUEUE_ADD, null);
				tts.speak(speechString, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onInit(int status) {
		// Cleared first so speakSpeed, speakDistance and playAlert stay silent unless this call
		// ends in success.
		ttsReady = false;
		if (status == TextToSpeech.SUCCESS) {
			int result;

			try {
				// Uses the device locale when the engine has it, and US English otherwise.
				if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE)
					result = tts.setLanguage(Locale.getDefault());
				else
					result = tts.setLanguage(Locale.US);
			} catch (IllegalArgumentException e) {
				result = -1;
				// Tries an engine whose name contains "google" only when the current one is not
				// already such an engine, so a second failure on that engine does not loop; the
				// first match replaces the engine and this call ends.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
						&& (ttsEngineInfo == null || !ttsEngineInfo.name
								.toLowerCase().contains("google"))) {
					for (TextToSpeech.EngineInfo engineInfo : tts.getEngines()) {
						DebugLog.logError("Engine Info ", engineInfo.name);
						if (engineInfo.name.toLowerCase().contains("google")) {
							tts.stop();
							tts.shutdown();
							ttsEngineInfo = engineInfo;
							// the new engine reports back through onInit again
							tts = new TextToSpeech(this, this, engineInfo.name);
							tts.setSpeechRate(Settings2.getSpeechRate());
							return;
						}

					}
				}
			}

			// LANG_MISSING_DATA is -1, so the -1 from the catch block shows the message too. Any
			// other result marks TTS ready.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, ttsUnavailableMessage, Toast.LENGTH_LONG)
						.show();
			} else
				ttsReady = true;

		} else
			Toast.makeText(this, ttsUnavailableMessage, Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Also clears ttsReady, so speech calls made after shutdown do nothing until initTts runs
	 * again.
	 */
	public void shutdownTts() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
			ttsReady = false;
		}
	}

	public float getTotalDistance() {
		return this.totalDistance;
	}

	public synchronized Location getCurrentLocation() {
		return currentLocation;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public synchronized ArrayList<TrackPoint> getPoints() {
		return points;
	}

	public StatusInfo getMaxAltitudeValue() {
		return maxAltitudeValue;
	}

	public float getMaxAltitude() {
		return maxAltitude;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public StatusInfo getMaxSpeedValue() {
		return maxSpeedValue;
	}

	public StatusInfo getMinAltitudeValue() {
		return minAltitudeValue;
	}

	public float getMinAltitude() {
		return minAltitude;
	}

	public float getOverallAverageSpeed() {
		return this.overallAverageSpeed;
	}

	public long getPausedTime() {
		return this.pausedTotal;
	}

	/**
	 * The fix bearing is truncated to whole degrees before being mapped; with no location yet, "N"
	 * is returned.
	 */
	public String getBearingDirection() {
		if (this.currentLocation == null)
			return "N";
		else
			return bearingToCompassPoint((int) currentLocation.getBearing());
	}

	/**
	 * When AppConfig.logEnabled is set, a fixed 30 degrees is returned instead of the stored
	 * bearing.
	 */
	public float getBearing() {
		if (AppConfig.logEnabled)
			return 30.0F;
		return this.bearing;
	}

	public int getSessionId() {
		return this.sessionId;
	}

	public StatusInfo getSpeedValue() {
		return speedValue;
	}

	public int getSpeedSampleCount() {
		return this.speedSamples;
	}

	public StatusInfo getAverageSpeedValue() {
		return averageSpeedValue;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getElapsedTime() {
		return this.elapsedTime;
	}

	public static void setListener(SessionUpdateListener aListener) {
		listener = aListener;
	}

	public boolean isBearingKnown() {
		return this.bearingKnown;
	}

	public boolean isPointAdded() {
		return this.pointAdded;
	}

	/**
	 * Calls stopTracking; the released flag turns this into a no-op if tracking was already
	 * stopped.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopTracking();
		super.finalize();
	}

	/**
	 * firstFixReceived stays true after gpsFix lapses, so this reports whether any fix has been
	 * seen in the session, not whether the fix is current.
	 */
	public boolean hasAnyFix() {
		return firstFixReceived || gpsFix;
	}

	public boolean hasGpsFix() {
		return gpsFix;
	}

	public boolean isReminderEnabled() {
		return this.reminderEnabled;
	}

	public boolean isTracking() {
		return this.tracking;
	}

	public boolean isRecording() {
		return this.recording;
	}

	public boolean isPortrait() {
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		return rotation == Surface.ROTATION_0			// default portrait
				|| Surface.ROTATION_180 == rotation;              // home button on top (portrait but upside-down)
	}

	/**
	 * Limits are checked from the highest down, so the highest active limit that is reached sets
	 * the colour code. The limits are sorted, with the inactive ones (markers at 0) first, so they
	 * are told apart by their threshold. Below all limits, the normal text colour is restored.
	 */
	private void applySpeedThreshold(StatusInfo statusInfo) {
		SpeedLimitMarker[] limits = Settings2.getSpeedLimits();

		// Example: thresholds of 50, 80 and 120 with a value of 90 skip limits[2] because 90 <
		// 120, then match limits[1] at 80 and take its colour.
		if (limits[2].getThreshold() > 0 && statusInfo.getValue() >= limits[2].getThreshold()) {
			statusInfo.setColor(limits[2].getColor());
			statusInfo.setEnabled(false);
		} else if (limits[1].getThreshold() > 0 && statusInfo.getValue() >= limits[1].getThreshold()) {
			statusInfo.setColor(limits[1].getColor());
			statusInfo.setEnabled(false);
		} else if (limits[0].getThreshold() > 0 && statusInfo.getValue() >= limits[0].getThreshold()) {
			statusInfo.setColor(limits[0].getColor());
			statusInfo.setEnabled(false);
		} else {
			statusInfo.setColor(Settings2.getSpeedometerTextColor());
			statusInfo.setEnabled(true);
		}
	}

	/**
	 * Integer.MIN_VALUE plays nothing and Integer.MAX_VALUE speaks the rounded speed, for example
	 * 87.6 as "88"; any other value is looked up as a sound resource.
	 */
	private void playAlert(int ringtoneType) {
		if (ringtoneType == Integer.MIN_VALUE)
			return;
		else if (ringtoneType < (Integer.MAX_VALUE)) {
			int soundId = AppConfig.getSoundResource(ringtoneType);
			try {
				MediaPlayer mp = MediaPlayer.create(this, soundId);
				if (mp != null) {
					// Each alert gets its own MediaPlayer, which releases itself when playback
					// ends; failures to create or play are ignored.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
					mp.start();
				}
			} catch (Exception e) {
			}
		} else if (ttsReady) {
			String speechString = "" + Math.round(getSpeedValue().getValue());
			tts.speak(speechString, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@SuppressLint({"MissingPermission", "InvalidWakeLockTag"})
	@Override
	public void onCreate() {
		// gpsEnabled must be set before setRecording(true), because startNewSession calls
		// registerLocationUpdates, which does nothing without it.
		super.onCreate();
		Resources res = this.getResources();
		speedLabel = res.getString(R.string.speedLabel2);
		distanceLabel = res.getString(R.string.distanceLabel2);
		res.getString(R.string.GPSOn);
		ttsUnavailableMessage = res.getString(R.string.ttsNotAvailable);
		gpsUnavailableMessage = res.getString(R.string.GPSUnAvailable);
		untitledTrackName = res.getString(R.string.untitled);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		locationManager = (LocationManager) getSystemService(locationServiceName);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = true;
			currentLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else {
			Toast.makeText(this, gpsUnavailableMessage, Toast.LENGTH_LONG)
					.show();
		}

		setRecording(true);
		int sessionSave = Settings2.getSessionSave();

		// trackingEnabled controls whether saveSession writes anything; saveSummary also decides
		// the summary flag of the session row inserted in onLocationUpdate.
		trackingEnabled = sessionSave == 2 || sessionSave == 0;
		saveSummary = sessionSave == 0;
		PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off so the timer and location
		// processing continue; onDestroy releases it.
		wakeLock = powerMgr
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		instance = this;
		running = true;
	}

	@Override
	public void onDestroy() {
		// running is cleared first so isRunning reports false at once. The handler queue is
		// emptied before stopping, so no queued message runs after teardown.
		running = false;
		tracking = false;
		messageHandler.removeCallbacksAndMessages(null);
		setRecording(false);
		// setRecording(false) has already stopped tracking, so this call returns at once on the
		// released flag.
		stopTracking();
		if (wakeLock != null)
			wakeLock.release();

		if (overlayView != null) {
			try {
				((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
						.removeView(overlayView);
			} catch (Exception e) {
			}
			overlayView = null;
		}
		overlayShown = false;
		super.onDestroy();
	}

	@SuppressLint("MissingPermission")
	@Override
	@SuppressWarnings("deprecation")
	public void onGpsStatusChanged(int event) {
		// Registered only before Android N. On a satellite update the fix counts as held while the
		// last location is under 5 s old; for example, a fix at 10 000 ms and a status at 16 000
		// ms gives 6000, so gpsFix becomes false.
		switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				gpsFix = true;
				firstFixReceived = true;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (currentLocation != null) {
					gpsFix = SystemClock
							.elapsedRealtime() - lastLocationTime < 5000;
				}
				break;
		}

		if (locationManager != null) {
			this.satelliteCount = 0;
			// The count is rebuilt from zero on every event and includes only satellites used in
			// the fix.
			for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites()) {
				if (satellite.usedInFix()) {
					this.satelliteCount++;
				}
			}
		}
	}

	/**
	 * Returning null means clients can start this service but cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Deletes sessions never committed to the database, then resets every statistic. Clearing
	 * locationReceived makes the next fix in onLocationChanged create a new Timer and TTS engine.
	 */
	private void startNewSession() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		databaseHelper.deleteUncommittedSessions();

		maxSpeed = 0;
		maxAltitude = -Float.MAX_VALUE;
		minAltitude = Float.MAX_VALUE;
		averageSpeed = 0;
		overallAverageSpeed = 0;
		totalDistance = 0;
		speed = 0;
		startTime = -1;
		currentLocation = null;
		anchorLocation = null;
		speedValue.setValue(0);
		averageSpeedValue.setValue(0);
		overallAverageValue.setValue(0);
		maxAltitudeValue.setValue(0);
		minAltitudeValue.setValue(0);

		distanceValue.setValue(0);
		maxSpeedValue.setValue(0);
		accuracyValue.setValue(0);
		altitudeValue.setValue(0);
		previousSpeedValue = null;
		speedSum = 0;
		elapsedTime = 0;
		stoppedTime = 0;
		stationaryStart = 0;
		stationaryEnd = 0;
		stationary = false;

		points = null;
		bearingKnown = false;
		pointAdded = false;
		gpsFix = false;
		firstFixReceived = false;
		ttsReady = false;
		sleeping = false;
		lastLocationTime = 0;
		locationReceived = false;
		speedSamples = 0;
		this.bearing = 0;
		this.currentAltitude = 0;
		this.currentAccuracy = 0;

		// Registration happens before points is given a new list, but points are only added from
		// handler messages, and the timer that sends them is created by a later fix.
		registerLocationUpdates();
		points = new ArrayList<TrackPoint>();

		paused = false;
		pauseStart = 0;
		pauseEnd = 0;
		pausedTotal = 0;

		released = false;
	}

	/**
	 * Does nothing when GPS was off in onCreate. The minimum distance of 0 means updates are paced
	 * only by Settings2.getMinUpdateTime().
	 */
	@SuppressLint({"NewApi", "MissingPermission"})
	public void registerLocationUpdates() {
		if (this.gpsEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				gnssCallback = new GnssStatus.Callback() {
					@Override
					public void onFirstFix(int ttffMillis) {
						gpsFix = true;
						firstFixReceived = true;
					}

					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
						satelliteCount = status.getSatelliteCount();
					}

				};
				locationManager.registerGnssStatusCallback(gnssCallback);
			} else {
				locationManager.addGpsStatusListener(this);
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Settings2.getMinUpdateTime(), 0, this);
		}
	}

	/**
	 * A null receiver returns the sticky battery intent without registering anything; for example,
	 * level 3 with scale 4 gives 75.0.
	 */
	public static float readBatteryPercent(Context context) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryIntent = context.registerReceiver(null, intentFilter);

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		return level * 100 / (float) scale;
	}

	/**
	 * Gives the angle from the nearest of north or south toward east or west, for example 30 as
	 * "N30°E", 120 as "S60°E", 200 as "S20°W" and 300 as "N60°W"; exact cardinal angles give one
	 * letter, and anything above 360 gives an empty string.
	 */
	public static String formatBearing(int bearing) {
		String result = "";
		if (bearing == 0) {
			result = "N";
		} else if (bearing < 90) {
			result = "N" + bearing + "\u00B0E";
		} else if (bearing == 90) {
			result = "E";
		} else if (bearing < 180) {
			result = "S" + (180 - bearing) + "\u00B0E";
		} else if (bearing == 180) {
			result = "S";
		} else if (bearing < 270) {
			result = "S" + (bearing - 180) + "\u00B0W";
		} else if (bearing == 270) {
			result = "W";
		} else if (bearing < 360) {
			result = "N" + (360 - bearing) + "\u00B0W";
		} else if (bearing == 360) {
			result = "N";
		}
		return result;
	}

	/**
	 * Sixteen sectors of 22.5 degrees centred on each point. The bounds are inclusive on both
	 * sides, so a value on a border takes the earlier branch; for example, 100 fails every test up
	 * to NNE..ENE and matches E, because 78.75 <= 100 <= 101.25.
	 */
	public static String bearingToCompassPoint(int bearing) {
		if (bearing <= 11.25 || bearing >= 348.75)
			return "N";
		else if (bearing <= (11.25 + 1 * 22.5) && bearing >= (11.25 + 0 * 22.5))
			return "NNE";
		else if (bearing <= (11.25 + 2 * 22.5) && bearing >= (11.25 + 1 * 22.5))
			return "NE";
		else if (bearing <= (11.25 + 3 * 22.5) && bearing >= (11.25 + 2 * 22.5))
			return "ENE";
		else if (bearing <= (11.25 + 4 * 22.5) && bearing >= (11.25 + 3 * 22.5))
			return "E";
		else if (bearing <= (11.25 + 5 * 22.5) && bearing >= (11.25 + 4 * 22.5))
			return "ESE";
		else if (bearing <= (11.25 + 6 * 22.5) && bearing >= (11.25 + 5 * 22.5))
			return "SE";
		else if (bearing <= (11.25 + 7 * 22.5) && bearing >= (11.25 + 6 * 22.5))
			return "SSE";
		else if (bearing <= (11.25 + 8 * 22.5) && bearing >= (11.25 + 7 * 22.5))
			return "S";
		else if (bearing <= (11.25 + 9 * 22.5) && bearing >= (11.25 + 8 * 22.5))
			return "SSW";
		else if (bearing <= (11.25 + 10 * 22.5)
				&& bearing >= (11.25 + 9 * 22.5))
			return "SW";
		else if (bearing <= (11.25 + 11 * 22.5)
				&& bearing >= (11.25 + 10 * 22.5))
			return "WSW";
		else if (bearing <= (11.25 + 12 * 22.5)
				&& bearing >= (11.25 + 11 * 22.5))
			return "W";
		else if (bearing <= (11.25 + 13 * 22.5)
				&& bearing >= (11.25 + 12 * 22.5))
			return "WNW";
		else if (bearing <= (11.25 + 14 * 22.5)
				&& bearing >= (11.25 + 13 * 22.5))
			return "NW";
		else if (bearing <= (11.25 + 15 * 22.5)
				&& bearing >= (11.25 + 14 * 22.5))
			return "NNW";
		else
			return "";
	}

	/**
	 * Runs on the Timer thread and only posts messages, so the session state is changed on the
	 * handler's thread; the last* fields remember when each kind of message was last sent.
	 */
	private class PeriodicTask extends TimerTask {
		long lastSpeedSpeechTime = 0;
		long lastDistanceSpeechTime = 0;
		long lastSaveTime = 0;
		long lastPromptTime = 0;

		@Override
		public void run() {

			// totalTime is the time since the start minus paused time; for example, a start at 10
			// 000, now at 70 000 and 15 000 paused give 45 000.
			if (startTime != -1) {
				currentTimeText = timeFormat.format(new Date());
				Message message = Message.obtain(messageHandler, 0);
				Bundle data = new Bundle();
				data.putLong("totalTime", System.currentTimeMillis() - startTime
						- pausedTotal);
				data.putString("currentTime", currentTimeText);
				message.setData(data);
				messageHandler.sendMessage(message);
			}

			// Sent on every tick, so the position is processed at the timer period, not at the
			// rate fixes arrive.
			Message message = Message.obtain(messageHandler, 2);
			messageHandler.sendMessage(message);

			long currentTime = System.currentTimeMillis();
			int speechSpeedFrequency = Settings2.getSpeechSpeedFreq();
			int speechDistanceFrequency = Settings2.getSpeechDistanceFreq();
			// The frequencies are in seconds; for example, 10 gives 10 000 ms. A frequency of 0
			// sends the message on every tick, and speakSpeed and speakDistance delay themselves
			// while TTS is talking.
			long speedSpeechPeriodMillis = speechSpeedFrequency * 1000;
			long distanceSpeechPeriodMillis = speechDistanceFrequency * 1000;

			if (currentTime - lastSpeedSpeechTime > speedSpeechPeriodMillis) {
				message = Message.obtain(messageHandler, 3);
				messageHandler.sendMessage(message);
				lastSpeedSpeechTime = currentTime;
			}

			if (currentTime - lastDistanceSpeechTime > distanceSpeechPeriodMillis) {
				message = Message.obtain(messageHandler, 5);
				messageHandler.sendMessage(message);

				// When both frequencies are within 5 s of each other, the first distance
				// announcement pushes the next one 5 s later to separate them; for example, with
				// both at 30 s, speed repeats after 30 s and distance after 35 s.
				if (lastDistanceSpeechTime == 0
						&& Math.abs(speechSpeedFrequency
								- speechDistanceFrequency) < 5) {
					lastDistanceSpeechTime = currentTime + 5000;
				} else {
					lastDistanceSpeechTime = currentTime;
				}
			}

			if (isReminderEnabled()) {
				long maxIdleTime = 900000;
				// The first eligible tick only starts the 15-minute clock of 900 000 ms; message 6
				// is sent from the next interval onward.
				if (currentTime - lastPromptTime > maxIdleTime) {
					if (lastPromptTime == 0) {
						lastPromptTime = currentTime;
					} else {
						message = Message.obtain(messageHandler, 6);
						messageHandler.sendMessage(message);
						lastPromptTime = currentTime;
					}
				}
			}

			// The first tick saves at once because lastSaveTime starts at 0; after that, saves
			// happen every 30 s.
			if ((currentTime - lastSaveTime) > 30000) {
				message = Message.obtain(messageHandler, 4);
				messageHandler.sendMessage(message);
				lastSaveTime = currentTime;
			}

			if (!Settings2.isWikispeediaSpeedLimit()) {
				sleeping = true;
			} else {
				if (sleeping)
					sleeping = false;
				else
					sleeping = true;
			}

		}
	}

	/**
	 * Does nothing when trackingEnabled is off. Otherwise it hands the whole current point list to
	 * insertTrackPoints and, when saveSummary is set, rewrites the summary.
	 */
	public synchronized void saveSession() {
		if (!trackingEnabled)
			return;

		ArrayList<TrackPoint> points = getPoints();
		if (points != null && points.size() > 0) {
			DatabaseHelper databaseHelper = new DatabaseHelper(this);
			databaseHelper.insertTrackPoints(this.sessionId, points);
		}

		if (saveSummary)
			saveSummary();

	}

	/**
	 * Commits the session with the current time as its end, then rebuilds the statistics row.
	 * Deleting before inserting keeps one statistics row per session across repeated saves.
	 */
	private void saveSummary() {
		GPSManager gpsManager = getInstance();
		if (gpsManager == null)
			return;
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		int sessionId = getInstance().getSessionId();
		long startTime = getInstance().getStartTime();
		long endTime = System.currentTimeMillis();

		String title = TimeUtils.formatDate(startTime) + "-"
				+ TimeUtils.formatDate(endTime);
		databaseHelper.commitSession(sessionId, endTime, title);

		ArrayList<TrackPoint> points = gpsManager.getPoints();
		SpeedSample sample = new SpeedSample();
		sample.setDistance(gpsManager.getTotalDistance());
		sample.setEndTime(endTime);
		sample.setMaxAltitude(gpsManager.getMaxAltitude());
		sample.setMaxSpeed(gpsManager.getMaxSpeed());
		sample.setMinAltitude(gpsManager.getMinAltitude());
		sample.setAvgSpeed(gpsManager.getAverageSpeed());
		sample.setOverallAvgSpeed(gpsManager.getOverallAverageSpeed());
		sample.setSessionType(0);
		sample.setStartTime(startTime);

		// sums the time spent standing still, walking the points from oldest to newest
		long stopTime = 0;
		long stopStart = 0;
		boolean stopped = false;
		if (points != null) {
			for (int i = points.size() - 1; i >= 0; i--) {
				TrackPoint point = points.get(i);
				if (point.getSpeed() == 0 && !stopped) {
					stopped = true;
					stopStart = point.getTimestamp();
				}
				if (point.getSpeed() > 0 && stopped) {
					stopped = false;
					stopTime += (point.getTimestamp() - stopStart);
				}

				// A stop still open at the newest point is closed at that point's timestamp. For
				// example, speeds 0, 0, 5 at 100, 200 and 300 count 200 ms, and speeds 5, 0, 0 at
				// the same times count 100 ms.
				if (i == 0 && stopped) {
					stopped = false;
					stopTime += (point.getTimestamp() - stopStart);
				}
			}
		}
		sample.setStoppedTime(stopTime);
		sample.setPausedTime(gpsManager.getPausedTime());
		sample.setSpeedCount(gpsManager.getSpeedSampleCount());
		databaseHelper.deleteStatistics(sessionId);
		databaseHelper.insertStatistics(sessionId, sample);
	}

	public void setPointAdded(boolean added) {
		this.pointAdded = added;
	}

	/**
	 * Synchronized with the other point accessors, so getPointsCopy never sees a half-finished
	 * insert.
	 */
	public synchronized void addPoint(TrackPoint aPoint) {
		points.add(0, aPoint);
	}

	/**
	 * Safe to call repeatedly. The released flag makes every call after the first a no-op until
	 * startNewSession runs again.
	 */
	public void stopTracking() {
		if (released)
			return;
		if (gpsEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locationManager.unregisterGnssStatusCallback(gnssCallback);
				locationManager.removeUpdates(this);
			} else {
				locationManager.removeUpdates(this);
				locationManager.removeGpsStatusListener(this);
			}
		}


		if (timer != null)
			timer.cancel();
		sleeping = true;
		shutdownTts();
		released = true;
	}

	/**
	 * Enables or disables the reminder timer.
	 */
	public void setReminderEnabled(boolean enabled) {
		this.reminderEnabled = enabled;
	}

	public static GPSManager getInstance() {
		return instance;
	}

	/**
	 * ArrayList.clone copies the list but not the elements, so the TrackPoint objects are shared
	 * with the live session.
	 */
	public synchronized ArrayList<TrackPoint> getPointsCopy() {
		return (ArrayList<TrackPoint>) points.clone();
	}

	public float getAverageSpeed() {
		return this.averageSpeed;
	}

	public float getBatteryLevel() {
		return readBatteryPercent(this);
	}

	public int getSatelliteCount() {
		return this.satelliteCount;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * The pause length is added only on resume; for example, pausing at 1000 and resuming at 4000
	 * adds 3000 ms to pausedTotal.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (paused) {
			pauseStart = System.currentTimeMillis();
		} else {
			pauseEnd = System.currentTimeMillis();
			pausedTotal += (pauseEnd - pauseStart);
		}
	}

	/**
	 * When AppConfig.logEnabled is set, a new value of 4 in the preferred unit is built on every
	 * call instead of the stored one.
	 */
	public StatusInfo getAccuracyValue() {
		if (AppConfig.logEnabled)
			return UnitConversions.altitudeInPreferredUnit(4.0F);
		return accuracyValue;
	}

	public long getStoppedTime() {
		return stoppedTime;
	}

	public void setStoppedTime(long stoppedTime) {
		this.stoppedTime = stoppedTime;
	}

	public StatusInfo getAltitudeValue() {
		if (AppConfig.logEnabled)
			return UnitConversions.altitudeInPreferredUnit(125.0F);
		return altitudeValue;
	}

	public StatusInfo getDistanceValue() {
		return distanceValue;
	}

	/**
	 * Returns true at once when the overlay is already shown. The window does not take focus, and
	 * touches outside it go to the windows behind. TYPE_APPLICATION_OVERLAY is used from Android O
	 * on, TYPE_PHONE before. The view is added invisible, and message 7 shows it.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean createOverlay() {
		if (overlayShown)
			return true;
		boolean portrait = isPortrait();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			overlayParams = new WindowManager.LayoutParams(
					Settings2.getSpeedViewWidth(portrait),
					Settings2.getSpeedViewHeight(portrait),
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
		else
			overlayParams = new WindowManager.LayoutParams(
					Settings2.getSpeedViewWidth(portrait),
					Settings2.getSpeedViewHeight(portrait),
					WindowManager.LayoutParams.TYPE_PHONE,
					
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
		overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
		overlayParams.x = Settings2.getSpeedViewX(portrait);
		overlayParams.y = Settings2.getSpeedViewY(portrait);
		DebugLog.logError(TAG, "params.x=" + overlayParams.x);
		DebugLog.logError(TAG, "params.y=" + overlayParams.y);
		DebugLog.logError(TAG, "params.width=" + overlayParams.width);
		DebugLog.logError(TAG, "params.height=" + overlayParams.height);

		overlayView = new SpeedometerWindowView(this, windowManager,
				overlayParams);

		overlayView.setVisibility(View.INVISIBLE);
		if (!MainActivity.getInstance().isOverlayDenied()) {
			try {
				windowManager.addView(overlayView, overlayParams);
			} catch (SecurityException e) {
				MainActivity.getInstance().requestOverlayPermission();
				return false;
			}
		}
		overlayShown = true;
		return true;
	}

	/**
	 * Posts message 7 so the window work runs on the handler's thread.
	 */
	public void showOverlay() {
		if (MainActivity.getInstance().isOverlayDenied())
			return;
		Message message = Message.obtain(messageHandler, 7);
		messageHandler.sendMessage(message);
	}

	public void hideOverlay() {
		if (MainActivity.getInstance().isOverlayDenied())
			return;
		if (!overlayShown)
			return;
		Message message = Message.obtain(messageHandler, 8);
		messageHandler.sendMessage(message);
	}

	/**
	 * Turning recording on resets everything through startNewSession, and tracking stays false
	 * until a location has been processed; turning it off stops updates and clears both fix flags.
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;

		if (recording) {
			tracking = false;
			startNewSession();
		} else {
			stopTracking();
			gpsFix = false;
			firstFixReceived = false;
		}
	}

	/**
	 * Runs from message 2 on every timer tick and only after at least one fix. While paused, it
	 * closes any open stopped span and clears the anchor so no distance builds up, then returns
	 * without reading a location.
	 */
	public void onLocationUpdate() {
		if (!recording || !locationReceived)
			return;
		if (paused) {
			anchorLocation = null;
			if (stationary) {
				stationaryEnd = System.currentTimeMillis();
				setStoppedTime(getStoppedTime()
						+ (stationaryEnd - stationaryStart));
				stationary = false;
			}
			return;
		}

		// Reads the provider's last known fix rather than the Location given to onLocationChanged;
		// a null result or a RuntimeException ends this tick.
		try {
			currentLocation = this.locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (currentLocation == null)
				return;
		} catch (RuntimeException e) {
			return;
		}

		// The first processed location creates the database row, with a start and end that are
		// nearly the same instant; the sixth argument is 1 when a summary will be saved.
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
			DatabaseHelper databaseHelper = new DatabaseHelper(this);
			sessionId = databaseHelper.nextSessionId();
			long endTime = System.currentTimeMillis();
			String title = TimeUtils.formatDate(startTime) + "-"
					+ TimeUtils.formatDate(endTime);
			if (saveSummary)
				databaseHelper.insertSession(sessionId, startTime, endTime,
						title, untitledTrackName, 1, 0);
			else
				databaseHelper.insertSession(sessionId, startTime, endTime,
						title, untitledTrackName, 0, 0);
		}
		bearingKnown = true;
		bearing = currentLocation.getBearing();

		currentAltitude = (float) currentLocation.getAltitude();
		UnitConversions.fillAltitude(currentAltitude, altitudeValue);
		currentAccuracy = currentLocation.getAccuracy();
		UnitConversions.fillAltitude(currentAccuracy, accuracyValue);

		speed = currentLocation.getSpeed();
		UnitConversions.fillSpeedInPreferredUnit(speed, speedValue);
		// Applies the limit colours to speedValue before maxSpeed and the alerts use it.
		applySpeedThreshold(speedValue);
		maxSpeed = Math.max(maxSpeed, speed);
		maxAltitude = (float) Math.max(maxAltitude, currentLocation.getAltitude());
		minAltitude = (float) Math.min(minAltitude, currentLocation.getAltitude());
		UnitConversions.fillSpeedInPreferredUnit(maxSpeed, maxSpeedValue);
		UnitConversions.fillAltitude(maxAltitude, maxAltitudeValue);
		UnitConversions.fillAltitude(minAltitude, minAltitudeValue);

		// stoppedTime grows only while speed is 0. Each tick adds the slice since stationaryStart,
		// then moves stationaryStart forward, so no span is counted twice.
		if (speed == 0 && !stationary) {
			stationary = true;
			stationaryStart = System.currentTimeMillis();
		}
		if (stationary && speed > 0) {
			stationaryEnd = System.currentTimeMillis();
			setStoppedTime(getStoppedTime() + (stationaryEnd - stationaryStart));
			stationary = false;
		}
		if (stationary && speed == 0) {
			stationaryEnd = System.currentTimeMillis();
			setStoppedTime(getStoppedTime() + (stationaryEnd - stationaryStart));
			stationaryStart = stationaryEnd;
		}

		// An alert plays only on an upward crossing, comparing values in the preferred unit with
		// whole-number limits; with a limit of 50, going from 48 to 52 plays it, and 52 to 53 does
		// not.
		if (previousSpeedValue == null)
			previousSpeedValue = UnitConversions.copy(speedValue);
		else {
			if (Settings2.isSpeedLimit1On()) {
				int speedLimit1 = Settings2.getSpeedLimit1();
				if (previousSpeedValue.getValue() < speedLimit1 && speedValue.getValue() >= speedLimit1)
					playAlert(Settings2.getSpeedLimit1RingTone());
			}
			if (Settings2.isSpeedLimit2On()) {
				int speedLimit2 = Settings2.getSpeedLimit2();
				if (previousSpeedValue.getValue() < speedLimit2 && speedValue.getValue() >= speedLimit2)
					playAlert(Settings2.getSpeedLimit2RingTone());
			}
			if (Settings2.isSpeedLimit3On()) {
				int speedLimit3 = Settings2.getSpeedLimit3();
				if (previousSpeedValue.getValue() < speedLimit3 && speedValue.getValue() >= speedLimit3)
					playAlert(Settings2.getSpeedLimit3RingTone());
			}
			previousSpeedValue = UnitConversions.copy(speedValue);
		}

		if (anchorLocation != null) {
			bearingKnown = currentLocation.hasBearing();
			float distance = currentLocation.distanceTo(anchorLocation);

			float currentBearing = currentLocation.getBearing();
			float anchorBearing = anchorLocation.getBearing();
			// Wraps the turn to at most 180 degrees; for example, 350 and 10 give 340, which
			// becomes 20.
			float bearingDifference = Math.abs(currentBearing - anchorBearing);
			if (bearingDifference > 180) {
				bearingDifference = 360.0f - bearingDifference;
			}
			// A point within the minimum recording distance whose heading changed by 30 degrees or
			// less adds no distance and keeps the anchor; any longer move or sharper turn goes to
			// the branch that adds distance and a point.
			if (distance <= Settings2.getMinRecordingDistance()
					&& bearingDifference <= 30) {
				// still close to the last recorded point: only log a point every 5 s while standing
				if (stationary) {
					currentPoint = points.get(0);
					long now = System.currentTimeMillis();
					if (now - currentPoint.getTimestamp() > 5000) {
						currentPoint = new TrackPoint();
						currentPoint.setAltitude((float) currentLocation.getAltitude());
						currentPoint.setSpeed(speed);
						currentPoint.setDistance(totalDistance);
						currentPoint.setTimestamp(now);
						currentPoint.setLatitude(currentLocation.getLatitude());
						currentPoint.setLongitude(currentLocation.getLongitude());
						currentPoint.setBearing(currentLocation.getBearing());
						addPoint(currentPoint);
						pointAdded = true;
					}
				}
			} else {
				speed = currentLocation.getSpeed();
				if (speed > 0) {
					speedSum += speed;
					// Only positive speeds enter the mean; for example, speeds 10, 0 and 20 leave
					// speedSum 30 over 2 samples, giving 15.
					averageSpeed = speedSum / ++speedSamples;
				}
				UnitConversions.fillSpeedInPreferredUnit(averageSpeed, averageSpeedValue);
				totalDistance += distance;
				UnitConversions.fillDistance(totalDistance, distanceValue);

				// elapsedTime is whole milliseconds, so the divisor is truncated to whole seconds.
				// For example, 2500 ms becomes 2 s. The first second counts as 1 s, so the average
				// stays finite before the clock has set elapsedTime.
				overallAverageSpeed = totalDistance / Math.max(1, elapsedTime / 1000);
				UnitConversions.fillSpeedInPreferredUnit(overallAverageSpeed, overallAverageValue);

				anchorLocation = currentLocation;
				currentPoint = new TrackPoint();
				currentPoint.setAltitude((float) currentLocation.getAltitude());
				currentPoint.setSpeed(speed);
				currentPoint.setDistance(totalDistance);
				currentPoint.setTimestamp(System.currentTimeMillis());
				currentPoint.setLatitude(currentLocation.getLatitude());
				currentPoint.setLongitude(currentLocation.getLongitude());
				currentPoint.setBearing(currentLocation.getBearing());
				addPoint(currentPoint);
				pointAdded = true;
			}

		} else {
			// First location of a session or after a pause: it records a point and sets the
			// anchor, but adds no distance because there is nothing to measure from.
			bearingKnown = currentLocation.hasBearing();
			speed = currentLocation.getSpeed();
			if (speed > 0) {
				speedSum += speed;
				averageSpeed = speedSum / ++speedSamples;
			}
			UnitConversions.fillSpeedInPreferredUnit(averageSpeed, averageSpeedValue);

			anchorLocation = currentLocation;
			currentPoint = new TrackPoint();
			currentPoint.setAltitude((float) currentLocation.getAltitude());
			currentPoint.setSpeed(speed);
			currentPoint.setDistance(totalDistance);
			currentPoint.setTimestamp(System.currentTimeMillis());
			currentPoint.setLatitude(currentLocation.getLatitude());
			currentPoint.setLongitude(currentLocation.getLongitude());
			currentPoint.setBearing(currentLocation.getBearing());
			addPoint(currentPoint);
			pointAdded = true;
		}

		// Set only when a location has been fully processed; ticks that return early leave it
		// unchanged.
		tracking = true;
	}

	@SuppressLint({"InvalidWakeLockTag", "MissingPermission"})
	@Override
	public void onLocationChanged(Location location) {
		// Records only the fix time and the fix flag; the Location argument is not stored, because
		// onLocationUpdate reads the last known location on the next tick.
		lastLocationTime = SystemClock.elapsedRealtime();
		gpsFix = true;
		// The timer and TTS are created only on the first fix after locationReceived was cleared
		// by startNewSession. Later fixes only refresh the fix time.
		if (!locationReceived) {
			timer = new Timer();
			// The period is Settings2.getMinUpdateTime() held within 100 to 1000 ms. For example, 5000
			// becomes 1000 and 50 becomes 100.
			timer.scheduleAtFixedRate(new PeriodicTask(), 0,
					Math.max(Math.min(Settings2.getMinUpdateTime(), 1000), 100));
			initTts();
		}
		locationReceived = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public class LocalBinder extends Binder {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Intent notificationIntent;
		notificationIntent = Settings2.appEnabled ? new Intent(this, AASpeedometerFreeActivity.class)
				: new Intent(this, AASpeedometerProActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "com.garretra.aaspeedometer";
				// From Android O a notification needs a channel; importance NONE creates it
				// without sound or a heads-up popup.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						"GP Manager Service",
						NotificationManager.IMPORTANCE_NONE);

				channel.setLightColor(Color.BLUE);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.createNotificationChannel(channel);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
				// icon
				builder.setSmallIcon(Settings2.appEnabled ? R.drawable.ic_launcher : R.drawable.ic_launcher_plus);

				builder.setContentTitle(ResourceStrings.getString(R.string.app_name));
				builder.setAutoCancel(true);
				builder.setOngoing(true);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();

				startForeground(Settings2.appEnabled ? 73932 : 73933
						, notification);
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.garretra.aaspeedometer");
				// icon
				builder.setSmallIcon(Settings2.appEnabled ? R.drawable.ic_launcher : R.drawable.ic_launcher_plus);

				builder.setContentTitle(ResourceStrings.getString(R.string.app_name));
				builder.setAutoCancel(true);
				builder.setOngoing(true);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();

				startForeground(Settings2.appEnabled ? 73932 : 73933
						, notification);
			}
		} catch (Exception e) {

		}

		return START_STICKY;
	}

	public static boolean isRunning() {
		return running;
	}

	static {
		// Message codes: 0 stores elapsed time and refreshes the overlay and listener, 2 processes
		// the position, 3 speaks speed, 4 saves, 5 speaks distance, 7 shows the overlay and 8
		// hides it.
		messageHandler = new Handler() {

			public void handleMessage(Message message) {
				if (instance == null)
					return;
				switch (message.what) {
					case 0:
						instance.elapsedTime = message.getData().getLong(
								"totalTime");
						instance.currentTimeText = message.getData().getString(
								"currentTime");
						// Exceptions thrown by the overlay or listener are ignored, so one bad
						// refresh does not stop later messages.
						try {
							if (overlayShown && overlayView != null)
								overlayView.onSessionUpdated();
							if (listener != null) {
								listener.onSessionUpdated();
							}
						} catch (Exception e) {
						}
						break;
					case 2:
						instance.onLocationUpdate();
						break;
					case 3:
						instance.speakSpeed();
						break;
					case 4:
						instance.saveSession();
						break;
					case 5:
						instance.speakDistance();
						break;
					case 6:

						break;
					case 7:
						// Position and size are read again for the current orientation on every
						// show, so a rotation between shows is reflected when the overlay appears.
						if (instance.createOverlay()) {
							boolean portrait = instance.isPortrait();
							instance.overlayParams.x = Settings2
									.getSpeedViewX(portrait);
							instance.overlayParams.y = Settings2
									.getSpeedViewY(portrait);
							instance.overlayParams.width = Settings2
									.getSpeedViewWidth(portrait);
							instance.overlayParams.height = Settings2
									.getSpeedViewHeight(portrait);
							instance.windowManager.updateViewLayout(
									overlayView, instance.overlayParams);

							overlayView.onWindowSizeChanged(
									instance.overlayParams.width,
									instance.overlayParams.height);
							overlayView.setVisibility(View.VISIBLE);
						}
						break;
					case 8:
						if (overlayView != null)
							overlayView.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}
			}
		};
	}
}
