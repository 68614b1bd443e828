/*
 * Runs a timed acceleration test on GPS data: the time to reach a target speed, or the time to
 * cover a target distance, in the user's display units. onCreate builds the screen and calls
 * initLocation, which subscribes to GPS and shows a loading dialog until isDone reports a fix;
 * onDone then offers the start button. Pressing start checks the target, then calls
 * resetMeasurement at once or waits for onSensorChanged to sense motion. resetMeasurement starts a
 * thread that posts a tick every 100 ms to the main-thread handler, which reads lastLocation,
 * stores track points, updates the display and detects the target. On a hit the handler sets
 * stopRequested, plays a sound and starts a save thread that writes the run to the database and
 * posts back so the history list reloads.
 */
package com.garretra.aaspeedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.text.ResourceStrings;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.model.TrackPoint;
import com.garretra.aaspeedometer.model.TripSummary;
import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.ui.DoNotShowAgainDialog;
import com.garretra.middletier.ui.DoneChecker;
import com.garretra.middletier.ui.LoadingCallback;
import com.garretra.middletier.ui.LoadingDialog;
import com.garretra.middletier.utility.StringUtils;
import com.garretra.middletier.utility.TimeUtils;

import java.util.ArrayList;

/**
 * Acts as the listener for location, GPS status, loading-dialog and accelerometer events, so all
 * of them change this one object's fields.
 */
public class MeasureActivity extends AAActivity implements LocationListener, GpsStatus.Listener, DoneChecker, LoadingCallback, SensorEventListener {
    private LocationManager locationManager;
    private Button startButton;
    private Button cancelButton;
    private TextView speedText;
    private TextView timeText;
    private TextView speedTestLabel;
    private LinearLayout layout0To60;
    private TextView speedLabel;
    private EditText distanceInput;
    private RadioButton speedRadio;
    private RadioButton distanceRadio;
    private EditText speedInput;
    private TextView distanceUnitLabel;
    private TextView speedUnitLabel;
    /**
     * Set by the first-fix callback or by the first location update, and reported by isDone to the
     * loading dialog; initLocation clears it before the dialog is shown.
     */
    private boolean gpsFixed = false;
    /**
     * The newest fix from onLocationChanged. Each tick reads it, and it stays null until the first
     * fix arrives.
     */
    private Location lastLocation;
    /**
     * Ends the tick thread's loop. It is set when a target is reached, in onStop and in finish,
     * and resetMeasurement clears it for a new run.
     */
    private boolean stopRequested = false;
    private float simulatedSpeed = 0;
    /**
     * resetMeasurement sets this to -1, and the handler replaces any negative value with the time
     * of the first tick that has a fix, so timing starts there.
     */
    private long startTime = 0;
    private long endTime = 0;
    private boolean speedTargetReached = false;
    private boolean distanceTargetReached = false;
    /**
     * These two distinct message codes let the handler tell a finished save from a tick.
     */
    private int savedMessageId = 3789;
    private int tickMessageId = 3790;
    private String enterSpeedMessage;
    private String enterDistanceMessage;
    private String gpsUnavailableMessage;
    private String timeLabelText;
    private String speedLabelText;
    private String untitledName;
    /**
     * Both targets are in the display units chosen in Settings2, and they are compared with values
     * converted by UnitConversions.
     */
    private float targetSpeed = 0;
    private float targetDistance = 0;
    /**
     * Sums Location.distanceTo results, which are metres, for the current run.
     */
    private float distanceTravelled = 0;
    /**
     * The fix of the last stored track point. Movement is measured from this anchor, not from the
     * previous fix.
     */
    private Location lastRecordedLocation;
    private String distanceLabelText;
    /**
     * resetMeasurement creates a fresh list for each run, and saveMeasurement writes it under the
     * run's session id.
     */
    private ArrayList<TrackPoint> trackPoints;
    /**
     * Kept in the same order as the rows of the history list, so a row position indexes the
     * matching summary.
     */
    private ArrayList<TripSummary> history;
    private LinearLayout historyDivider;
    private int unitSystem;
    private MediaPlayer alertPlayer;
    private static String accelerationInstructionKey = "ACCELERATION_TEST_INSTRUCTION_MSG_KEY";
    /**
     * On the first accelerometer event after registration, baseX/Y/Z take its reading. Later
     * readings are measured against that baseline until a run starts.
     */
    private boolean baselineSet = false;
    private boolean motionTriggered = false;
    private float baseX;

    private float baseY;
    private float baseZ;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * The length of the change in the acceleration vector, in the sensor's m/s², that counts as
     * the car starting to move.
     */
    private static float movementThreshold = 2f;
    private GnssStatus.Callback gnssCallback;
    private LoadingDialog loadingDialog;

    /**
     * Builds one date string per stored measure in the same order as history, so onItemClick can
     * use the list position directly. The divider is hidden when there are no rows.
     */
    private void loadHistory() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        history = dbHelper.getMeasures();
        ArrayList<String> historyDisp = new ArrayList<String>();
        ListView lv = (ListView) findViewById(R.id.listViewHistory);
        for (int i = 0; i < history.size(); i++) {
            String measureDateString = TimeUtils.formatDate(history.get(i).getTimestamp());
            historyDisp.add(measureDateString);
        }
        lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, historyDisp));
        historyDivider = (LinearLayout) findViewById(R.id.listViewDivider);
        if (history.size() == 0) {
            historyDivider.setVisibility(View.INVISIBLE);
        } else {
            historyDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subscribes to GPS only when the provider is on. Otherwise it shows a toast, loads the
     * strings and returns before any loading dialog. Updates are requested with a minimum time and
     * distance of 0, so every fix arrives.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // On API 24 and later the first-fix callback marks the fix. On older versions the
                // legacy status listener in onGpsStatusChanged does nothing, so only
                // onLocationChanged sets gpsFixed there.
                gnssCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        gpsFixed = true;
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                    }
                };
                locationManager.registerGnssStatusCallback(gnssCallback);
            } else {
                locationManager.addGpsStatusListener(this);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.GPSUnAvailable), Toast.LENGTH_LONG).show();
        }
        // Caches the strings that the start button, the labels and saveMeasurement use later;
        // several lookups here store no result.
        Resources resources = getResources();
        enterSpeedMessage = resources.getString(R.string.enterSpeed);
        enterDistanceMessage = resources.getString(R.string.enterDistance);
        resources.getString(R.string.mileLabel);
        resources.getString(R.string.kmLabel);
        resources.getString(R.string.noGPSSignal);
        gpsUnavailableMessage = resources.getString(R.string.GPSUnAvailable);
        timeLabelText = resources.getString(R.string.timeLabel2);
        speedLabelText = resources.getString(R.string.speedLabel2);
        distanceLabelText = resources.getString(R.string.distanceLabel);
        untitledName = resources.getString(R.string.untitled);
        resources.getString(R.string.mphLabel);
        resources.getString(R.string.kphLabel);
        resources.getString(R.string.miLabel);
        resources.getString(R.string.kmLabel);
        // With GPS off there is no fix to wait for, so no loading dialog is shown.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return;

        // The activity is both the dialog's done checker and its callback, so the dialog works
        // through isDone, onDone and onTimeout defined below.
        gpsFixed = false;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setDoneChecker(this);
        loadingDialog.setCallback(this);

        // The dialog's button abandons the wait. It hides both buttons, removes every GPS
        // subscription made above and closes the dialog, so no test can start afterwards.
        loadingDialog.show(ResourceStrings.getString(R.string.loadingGPS), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                    locationManager.removeUpdates(MeasureActivity.this);
                } else {
                    locationManager.removeUpdates(MeasureActivity.this);
                    locationManager.removeGpsStatusListener(MeasureActivity.this);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the save thread. It takes a new session id, names the session after the start and
     * end dates, and inserts the session, a summary and the run's track points in that order.
     */
    private void saveMeasurement() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        int sessionID = dbHelper.nextSessionId();
        // The session name joins the formatted start and end dates with a hyphen.
        String timeName = TimeUtils.formatDate(startTime) + "-" +
                TimeUtils.formatDate(endTime);

        dbHelper.insertSession(sessionID, startTime, endTime, timeName, untitledName, 1, 1);
        TripSummary summary = new TripSummary();
        summary.setId(dbHelper.nextMeasureId());
        // The radio listeners keep only one mode checked, so only one of these identical blocks
        // runs. The total time is read back from the display.
        if (distanceRadio.isChecked()) {
            // timeText holds a leading space, such as " 4.5". Float.parseFloat trims surrounding
            // whitespace, so this gives 4.5 seconds.
            summary.setTotalTime(Float.parseFloat((String) timeText.getText()));
            summary.setName((String) speedTestLabel.getText());
        }
        summary.setSessionId(sessionID);
        summary.setTimestamp(System.currentTimeMillis());
        if (speedRadio.isChecked()) {
            summary.setTotalTime(Float.parseFloat((String) timeText.getText()));
            summary.setName((String) speedTestLabel.getText());
        }
        dbHelper.insertMeasure(summary);
        dbHelper.insertTrackPoints(sessionID, trackPoints);
    }

    /**
     * Moves the database writes off the main thread. Success is posted to the handler as
     * savedMessageId, so loadHistory runs on the main thread. If any step throws, the exception is
     * swallowed, nothing is posted and the list is not reloaded.
     */
    private void startSaveThread() {
        Thread saveThread = new Thread("SavingThread") {
            @Override
            public void run() {
                try {
                    saveMeasurement();
                    Message message = Message.obtain(handler, savedMessageId);

                    message.what = savedMessageId;
                    handler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        };

        saveThread.start();
    }

    /**
     * Prepares a run and starts ticking. It is called from the start button or from
     * onSensorChanged. It locks both radios so the mode cannot change during the run, and the code
     * that ends a run unlocks them.
     */
    private void resetMeasurement() {
        distanceTravelled = 0;
        simulatedSpeed = 0;
        lastRecordedLocation = null;
        // A negative value tells the handler to take the first tick that has a fix as the start
        // time.
        startTime = -1;
        speedTargetReached = false;
        distanceTargetReached = false;
        stopRequested = false;
        trackPoints = new ArrayList<TrackPoint>();
        startTickThread();
        cancelButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        layout0To60.setVisibility(View.VISIBLE);
        speedRadio.setEnabled(false);
        distanceRadio.setEnabled(false);
    }

    /**
     * Posts a tick to the handler about every 100 ms until stopRequested is set, so all
     * measurement and UI updates run on the main thread. Setting stopRequested ends the loop
     * within one sleep period, which may let one more tick arrive after a target is reached; the
     * handler ignores it.
     */
    private void startTickThread() {
        Thread tickThread = new Thread("MeasureThread") {
            @Override
            public void run() {
                while (!stopRequested) {
                    Message message = Message.obtain(handler, tickMessageId);


                    handler.sendMessage(message);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
            }
        };

        tickThread.start();
    }

    /**
     * Used instead of GPS when AppConfig.logEnabled is set. Each tick raises the raw speed by 1
     * and the distance by 10 before unit conversion; after 50 ticks distanceTravelled is 500.
     */
    private void updateSimulatedMeasure() {
        float speedValue = 0;
        long timeElapsed = 0;

        if (speedRadio.isChecked()) {
            StatusInfo speedInfo = UnitConversions.speedInUnit(simulatedSpeed, unitSystem);
            speedValue = speedInfo.getValue();
            long timeNow = System.currentTimeMillis();
            timeElapsed = timeNow - startTime;
            // Milliseconds become seconds as a float; 2350 ms gives 2.35.
            float timeInSec = timeElapsed / 1000f;

            // Once the target is reached the display freezes at the final values, because later
            // ticks skip this update.
            if (!speedTargetReached) {
                timeText.setText(" " + TimeUtils.formatDouble(timeInSec));
                speedText.setText(" " + TimeUtils.formatDouble(speedInfo.getValue()) + " " + speedInfo.getLabel());
            }
            // The test passes only when the value exceeds the target. With a target of 60, a
            // reading of exactly 60 keeps the run going and 61 ends it.
            if (speedValue > targetSpeed && !speedTargetReached) {
                speedTargetReached = true;
                endTime = timeNow;
                stopRequested = true;
                alertPlayer.start();

                startSaveThread();
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                speedRadio.setEnabled(true);
                distanceRadio.setEnabled(true);
            }
        } else {
            long timeNow = System.currentTimeMillis();
            timeElapsed = timeNow - startTime;
            float timeInSec = timeElapsed / 1000f;
            StatusInfo distanceInfo = UnitConversions.distanceInPreferredUnit(distanceTravelled);
            if (!distanceTargetReached) {
                timeText.setText(" " + TimeUtils.formatDouble(timeInSec));
                speedText.setText(" " + TimeUtils.truncateDecimal(distanceInfo.getValue(), 4) + " " + distanceInfo.getLabel());
            }
            if (distanceInfo.getValue() > targetDistance && !distanceTargetReached) {
                endTime = timeNow;
                distanceTargetReached = true;
                stopRequested = true;
                alertPlayer.start();
                startSaveThread();
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                speedRadio.setEnabled(true);
                distanceRadio.setEnabled(true);
            }
        }
        // The increments come after the check, so the first tick shows speed and distance 0.
        simulatedSpeed = simulatedSpeed + 1f;
        distanceTravelled = distanceTravelled + 10f;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from both the tick
     * thread and the save thread are handled here, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == savedMessageId) {
                loadHistory();
            } else if (msg.what == tickMessageId) {
                // In simulation mode every tick goes to updateSimulatedMeasure and none of the GPS
                // logic below runs.
                if (AppConfig.logEnabled) {
                    updateSimulatedMeasure();
                    super.handleMessage(msg);
                    return;
                }
                // Ticks that arrive before the first location fix are ignored, so nothing is timed
                // or recorded until a fix exists; so are ticks after the run stopped, while the
                // save thread stores the points.
                if (lastLocation == null || stopRequested) {
                    return;
                }
                float locationSpeed = lastLocation.getSpeed();
                long timeSpeed = System.currentTimeMillis();

                // The clock starts at the first tick that has a fix after a reset, not when start
                // is pressed.
                if (startTime < 0) {
                    startTime = timeSpeed;
                }
                // locationRecorded marks whether this tick already stored a point, so the target
                // block below does not add a second point at the same moment.
                boolean locationRecorded = false;
                boolean firstTrackPointRecorded = false;
                if (lastRecordedLocation != null) {
                    // Ticks come every 100 ms, faster than fixes usually arrive, so several ticks
                    // can see the same fix. Once that fix is the anchor its distance is 0, and it
                    // is not stored again.
                    float currentDistance = lastLocation.distanceTo(lastRecordedLocation);

                    // at low speed, ignore moves within twice the reported accuracy
                    if (lastLocation.getSpeed() < 13.8) {
                        if (currentDistance > 2 * lastLocation.getAccuracy()) {
                            distanceTravelled += currentDistance;
                            lastRecordedLocation = lastLocation;

                            TrackPoint aTrackPoint = new TrackPoint();
                            aTrackPoint.setSpeed(locationSpeed);
                            aTrackPoint.setTimestamp(timeSpeed);
                            aTrackPoint.setAltitude((float) lastLocation.getAltitude());
                            aTrackPoint.setLatitude(lastLocation.getLatitude());
                            aTrackPoint.setBearing(lastLocation.getBearing());
                            aTrackPoint.setLongitude(lastLocation.getLongitude());
                            aTrackPoint.setDistance(distanceTravelled);
                            trackPoints.add(aTrackPoint);
                            locationRecorded = true;
                        }
                    } else {
                        // At or above the cutoff any nonzero move counts, since the car is clearly
                        // moving.
                        if (currentDistance > 0) {
                            distanceTravelled += currentDistance;
                            lastRecordedLocation = lastLocation;

                            TrackPoint aTrackPoint = new TrackPoint();
                            aTrackPoint.setSpeed(locationSpeed);
                            aTrackPoint.setTimestamp(timeSpeed);
                            aTrackPoint.setAltitude((float) lastLocation.getAltitude());
                            aTrackPoint.setLatitude(lastLocation.getLatitude());
                            aTrackPoint.setBearing(lastLocation.getBearing());
                            aTrackPoint.setLongitude(lastLocation.getLongitude());
                            aTrackPoint.setDistance(distanceTravelled);
                            trackPoints.add(aTrackPoint);
                            locationRecorded = true;
                        }
                    }
                } else {
                    // The first fix of a run becomes the anchor and is stored with distance 0.
                    lastRecordedLocation = lastLocation;

                    TrackPoint aTrackPoint = new TrackPoint();
                    aTrackPoint.setSpeed(lastLocation.getSpeed());
                    aTrackPoint.setTimestamp(timeSpeed);
                    aTrackPoint.setAltitude((float) lastLocation.getAltitude());
                    aTrackPoint.setLatitude(lastLocation.getLatitude());
                    aTrackPoint.setBearing(lastLocation.getBearing());
                    aTrackPoint.setLongitude(lastLocation.getLongitude());
                    aTrackPoint.setDistance(0);
                    firstTrackPointRecorded = true;
                    locationRecorded = true;
                    trackPoints.add(aTrackPoint);
                }


                if (speedRadio.isChecked()) {
                    float speedValue = 0;
                    long timeElapsed = 0;
                    // Location speed is in m/s. It is converted to the chosen unit system so it
                    // can be compared with targetSpeed as the user typed it.
                    StatusInfo speedInfo = UnitConversions.speedInUnit(locationSpeed, unitSystem);
                    speedValue = speedInfo.getValue();
                    long timeNow = timeSpeed;
                    timeElapsed = timeNow - startTime;
                    float timeInSec = timeElapsed / 1000f;

                    if (!speedTargetReached) {
                        timeText.setText(" " + TimeUtils.formatDouble(timeInSec));
                        speedText.setText(" " + TimeUtils.formatDouble(speedInfo.getValue()) + " " + speedInfo.getLabel());
                    }
                    if (speedValue > targetSpeed && !speedTargetReached) {
                        speedTargetReached = true;
                        endTime = timeNow;
                        // If this tick stored no point, the current fix is added so the saved
                        // track ends at the moment the target was passed.
                        if (!locationRecorded && !firstTrackPointRecorded) {
                            TrackPoint aTrackPoint = new TrackPoint();
                            aTrackPoint.setSpeed(locationSpeed);
                            aTrackPoint.setTimestamp(timeSpeed);
                            aTrackPoint.setAltitude((float) lastLocation.getAltitude());
                            aTrackPoint.setLatitude(lastLocation.getLatitude());
                            aTrackPoint.setBearing(lastLocation.getBearing());
                            aTrackPoint.setLongitude(lastLocation.getLongitude());
                            aTrackPoint.setDistance(distanceTravelled);
                            trackPoints.add(aTrackPoint);
                        }
                        // Setting stopRequested ends the tick loop, and any tick already queued
                        // returns early at the check above.
                        stopRequested = true;
                        alertPlayer.start();
                        startSaveThread();
                        cancelButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                        startButton.setEnabled(true);
                        speedRadio.setEnabled(true);
                        distanceRadio.setEnabled(true);

                        // In accelerometer start mode the sensor is released and the baseline is
                        // cleared, so the next start records a new resting baseline.
                        if ((Settings2.getStartTestMethod() == 1) &&
                                (sensorManager != null)) {
                            sensorManager.unregisterListener(MeasureActivity.this);
                            baselineSet = false;
                            motionTriggered = false;
                        }
                    }
                } else {
                    long timeNow = timeSpeed;
                    long timeElapsed = timeNow - startTime;
                    float timeInSec = timeElapsed / 1000f;
                    // The metres travelled are converted to the long-distance unit, and the
                    // display is cut to 4 decimals.
                    StatusInfo distanceInfo = UnitConversions.distanceInUnit(distanceTravelled, unitSystem);
                    if (!distanceTargetReached) {
                        timeText.setText(" " + TimeUtils.formatDouble(timeInSec));
                        speedText.setText(" " + TimeUtils.truncateDecimal(distanceInfo.getValue(), 4) + " " + distanceInfo.getLabel());
                    }
                    if (distanceInfo.getValue() > targetDistance && !distanceTargetReached) {
                        endTime = timeNow;
                        distanceTargetReached = true;
                        // The same closing point is added as in the speed branch, so the track
                        // reaches the point where the distance target was passed.
                        if (!locationRecorded && !firstTrackPointRecorded) {
                            TrackPoint aTrackPoint = new TrackPoint();
                            aTrackPoint.setSpeed(locationSpeed);
                            aTrackPoint.setTimestamp(timeSpeed);
                            aTrackPoint.setAltitude((float) lastLocation.getAltitude());
                            aTrackPoint.setLatitude(lastLocation.getLatitude());
                            aTrackPoint.setBearing(lastLocation.getBearing());
                            aTrackPoint.setLongitude(lastLocation.getLongitude());
                            aTrackPoint.setDistance(distanceTravelled);
                            trackPoints.add(aTrackPoint);
                        }
                        stopRequested = true;
                        alertPlayer.start();
                        startSaveThread();
                        cancelButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                        startButton.setEnabled(true);
                        speedRadio.setEnabled(true);
                        distanceRadio.setEnabled(true);

                        if ((Settings2.getStartTestMethod() == 1) &&
                                (sensorManager != null)) {
                            sensorManager.unregisterListener(MeasureActivity.this);
                            baselineSet = false;
                            motionTriggered = false;
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only stores the fix; the next tick uses it. The first fix also sets gpsFixed, which is the
     * only way it gets set before API 24.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (!gpsFixed) {
            gpsFixed = true;
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The provider and status callbacks are required by the listener interfaces and take no action
     * here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    /**
     * Stops the tick loop when the activity is no longer visible; a run in progress produces no
     * more ticks.
     */
    protected void onStop() {
        stopRequested = true;
        super.onStop();
    }

    /**
     * finish() is overridden below to release GPS, sensor and sound and to save the test settings
     * before closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * initLocation runs before the views are looked up. Its dialog button uses the buttons only
     * when clicked, after onCreate has assigned them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);

        // make sure screen doesn't turn off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        initLocation();

        startButton = (Button) findViewById(R.id.buttonStart);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        speedText = (TextView) findViewById(R.id.textViewSpeed);
        timeText = (TextView) findViewById(R.id.textViewTime1);
        speedTestLabel = (TextView) findViewById(R.id.textViewSpeedTestLabel);
        speedLabel = (TextView) findViewById(R.id.textViewSpeedLabel);
        distanceInput = (EditText) findViewById(R.id.editTextDistance);
        speedInput = (EditText) findViewById(R.id.editTextSpeed);
        distanceUnitLabel = (TextView) findViewById(R.id.textViewDistanceUnit);
        speedUnitLabel = (TextView) findViewById(R.id.textViewSpeedUnit);
        // Read once here. Both the speed and distance conversions in the handler use it.
        unitSystem = Settings2.getUnit();
        distanceUnitLabel.setText(" " + Settings2.getLongDistanceUnitLabel());
        speedUnitLabel.setText(" " + Settings2.getSpeedUnitLabel());
        speedRadio = (RadioButton) findViewById(R.id.radioSpeed);
        distanceRadio = (RadioButton) findViewById(R.id.radioDistance);
        layout0To60 = (LinearLayout) findViewById(R.id.linearLayout0To60);
        layout0To60.setVisibility(View.GONE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty or unparsable input shows a toast and returns without starting. For
                // example, "abc" throws NumberFormatException.
                if (speedRadio.isChecked()) {
                    if (StringUtils.isEmpty(speedInput.getText() + "")) {
                        Toast.makeText(MeasureActivity.this, enterSpeedMessage, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        try {
                            targetSpeed = Float.parseFloat(speedInput.getText() + "");
                        } catch (NumberFormatException e) {
                            Toast.makeText(MeasureActivity.this, enterSpeedMessage, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The target is concatenated as a float, so an input of 60 shows as "0 -
                        // 60.0" followed by the unit and time label. This local variable hides the
                        // field of the same name.
                        String speedLabelText = "0 - " + targetSpeed + " " + Settings2.getSpeedUnitLabel() + " " + timeLabelText;
                        speedTestLabel.setText(speedLabelText);
                        // The explicit MeasureActivity.this reaches the field, because the local
                        // variable above shadows it.
                        speedLabel.setText(MeasureActivity.this.speedLabelText + ":");
                    }
                } else {
                    if (StringUtils.isEmpty(distanceInput.getText() + "")) {
                        Toast.makeText(MeasureActivity.this, enterDistanceMessage, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        try {
                            targetDistance = Float.parseFloat(distanceInput.getText() + "");
                        } catch (NumberFormatException e) {
                            Toast.makeText(MeasureActivity.this, enterDistanceMessage, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String distanceLabelText = "0 - " + targetDistance + " " + Settings2.getLongDistanceUnitLabel() + " " + timeLabelText;
                        speedTestLabel.setText(distanceLabelText);
                        // As with the speed label, MeasureActivity.this selects the field over the
                        // shadowing local variable.
                        speedLabel.setText(MeasureActivity.this.distanceLabelText);
                    }

                }
                // Disabling start prevents a second run from being started, or a second sensor
                // registration, before this one finishes.
                startButton.setEnabled(false);
                // Start method 0 begins at once. Otherwise the accelerometer is sampled about
                // every 10 000 microseconds (10 ms), and onSensorChanged starts the run when
                // movement is detected.
                if (Settings2.getStartTestMethod() == 0) {
                    resetMeasurement();
                }//acceleremeter
                else {
                    sensorManager = (SensorManager) MeasureActivity.this.getSystemService(Context.SENSOR_SERVICE);
                    accelerometer = sensorManager.getDefaultSensor(
                            Sensor.TYPE_ACCELEROMETER);
                    sensorManager.registerListener(MeasureActivity.this,
                            accelerometer, 10000);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each radio unchecks the other when it becomes checked, so only one mode is active. The
        // start button is hidden only when neither is checked.
        speedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startButton.setVisibility(View.VISIBLE);
                    distanceRadio.setChecked(false);
                } else {
                    if (!distanceRadio.isChecked())
                        startButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        distanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startButton.setVisibility(View.VISIBLE);
                    speedRadio.setChecked(false);
                } else {
                    if (!speedRadio.isChecked())
                        startButton.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Both buttons start hidden until the GPS wait ends.
        cancelButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);

        // MediaPlayer.create returns a player ready to start. It sounds when a target is reached
        // and is released in finish.
        alertPlayer =
                MediaPlayer.create(this, R.raw.third_variation);

        setupViews();

        // Restores the last mode and targets, which finish saves to Settings2.
        speedRadio.setChecked(Settings2.isMeasureTestSpeed());
        distanceRadio.setChecked(!Settings2.isMeasureTestSpeed());
        speedInput.setText(Settings2.getMeasureTestEndSpeed() + "");
        distanceInput.setText(Settings2.getMeasureTestEndDistance() + "");
    }

    /**
     * Simulation mode counts as ready at once, so no fix is needed.
     */
    @Override
    public boolean isDone() {
        if (AppConfig.logEnabled) {
            return true;
        }
        return gpsFixed;
    }

    /**
     * No fix arrived. All GPS subscriptions are removed and both buttons hidden, so this screen
     * can no longer run a test; a dialog reports the missing signal.
     */
    @Override
    public void onTimeout() {
        cancelButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            locationManager.removeUpdates(MeasureActivity.this);
        } else {
            locationManager.removeUpdates(MeasureActivity.this);
            locationManager.removeGpsStatusListener(MeasureActivity.this);
        }
        loadingDialog.dismiss();
        (new DialogFactory(this)).createWithListener(null, ResourceStrings.getString(R.string.noGPSSignal),
                ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, R.style.AppCompatDarkEmeraldDialog);
    }

    /**
     * The fix is in. The start button appears, and an instruction dialog opens, keyed so the user
     * can turn it off for later visits.
     */
    @Override
    public void onDone() {
        cancelButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        DoNotShowAgainDialog instructionDialog = new DoNotShowAgainDialog(accelerationInstructionKey, this, false);
        instructionDialog.setTitle(ResourceStrings.getString(R.string.measureLabel));
        instructionDialog.setMessage(ResourceStrings.getString(R.string.accelerationTestInstructions));
        instructionDialog.showWithTheme(false, 1, R.style.AppCompatDarkEmeraldDialog);
    }

    /**
     * Every way out of the screen goes through here: cancel, back, and the system. It stops
     * ticking, drops GPS and sensor listeners and clears the keep-awake flag. It stores the mode
     * and targets; a field that fails to parse is skipped and its earlier saved value kept. Errors
     * while releasing the sound are ignored.
     */
    public void finish() {
        stopRequested = true;
        if (this.locationManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
                locationManager.removeUpdates(MeasureActivity.this);
            } else {
                locationManager.removeUpdates(MeasureActivity.this);
                locationManager.removeGpsStatusListener(MeasureActivity.this);
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.sensorManager != null) sensorManager.unregisterListener(this);

        Settings2.setMeasureTestSpeed(speedRadio.isChecked());
        try {
            targetSpeed = Float.parseFloat(speedInput.getText().toString());
            Settings2.setMeasureTestEndSpeed(targetSpeed);
        } catch (Exception ex) {
        }
        try {
            targetDistance = Float.parseFloat(distanceInput.getText().toString());
            Settings2.setMeasureTestEndDistance(targetDistance);
        } catch (Exception ex) {
        }

        if (alertPlayer != null) {
            try {
                alertPlayer.stop();
                alertPlayer.reset();
                alertPlayer.release();
            } catch (Exception ex) {

            }
        }

        super.finish();
    }

    /**
     * The list reloads on every resume, so a measure saved or changed elsewhere shows up. A row
     * click opens its details using the id at the same position in history.
     */
    @Override
    public void onResume() {
        loadHistory();
        ListView lv = (ListView) findViewById(R.id.listViewHistory);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TripSummary summary = history.get(position);
                Intent showMeasureIntent = new Intent(getBaseContext(), MeasureDetailActivity.class);
                showMeasureIntent.putExtra("measureID", summary.getId());
                startActivity(showMeasureIntent);
            }
        });
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // won't use
    }

    /**
     * The first event after registration is taken as the baseline, so the phone should be still
     * when start is pressed. Readings include gravity, so tilting the phone also changes diff.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (!baselineSet) {
            baseX = sensorEvent.values[0];
            baseY = sensorEvent.values[1];
            baseZ = sensorEvent.values[2];
            baselineSet = true;
        } else {
            if ((Settings2.getStartTestMethod() == 1) && (!motionTriggered)) {
                float dx = sensorEvent.values[0] - baseX;
                float dy = sensorEvent.values[1] - baseY;
                float dz = sensorEvent.values[2] - baseZ;
                // Length of the change vector. From a baseline of (0, 0, 9.8), a reading of (1.5,
                // 0, 11.0) gives sqrt(2.25 + 1.44) ≈ 1.92, no trigger, while (2, 0, 11) gives
                // sqrt(4 + 1.44) ≈ 2.33, which starts the run.
                double diff = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (diff > movementThreshold) {
                    resetMeasurement();
                    // motionTriggered stops later readings from resetting the run again. The
                    // listener stays registered until a target is reached or the screen finishes.
                    motionTriggered = true;
                }
            }
        }
    }
}
