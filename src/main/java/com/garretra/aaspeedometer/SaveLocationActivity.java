/*
 * Lets the user store the current position as a saved location and shows a list of all saved ones.
 * A press of the save button takes one of three paths. With the log flag on, it stores fixed
 * coordinates. If GPSManager is recording and has a position, it saves that position at once.
 * Otherwise it starts GPS updates and shows a LoadingDialog. onLocationChanged fills lastLocation
 * and sets locationReady, which isDone reports, and the wait ends in onDone (save) or onTimeout
 * (no-signal dialog). Every save goes through DatabaseHelper and then refreshHistory, and tapping
 * a row opens SavedLocationDetailActivity for that row's id.
 */
package com.garretra.aaspeedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.LocationFix;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.SessionAdapter;
import com.garretra.middletier.ui.DoneChecker;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.ui.LoadingCallback;
import com.garretra.middletier.ui.LoadingDialog;
import com.garretra.middletier.utility.LocationUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.ResourceStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveLocationActivity extends AAActivity implements
        LocationListener, GpsStatus.Listener, DoneChecker, LoadingCallback {
    /**
     * Record built for insertion; it is replaced by a new LocationFix on every save path.
     */
    private LocationFix newLocation;
    /**
     * Set only by onLocationChanged and cleared by startLocationUpdates and stopLocationUpdates,
     * so a fix from an earlier wait cannot end a new one.
     */
    private boolean locationReady = false;

    private LoadingDialog progressDialog;
    private LocationManager locationManager;
    private String savedMessage;
    private String gpsUnavailableMessage;
    private String locationUnavailableMessage;
    /**
     * Rows in historyList are built from this list in the same order, so a clicked row position
     * indexes straight into it.
     */
    private ArrayList<LocationFix> savedLocations;
    /**
     * True from the button starting a wait until onDone or onTimeout; onDone saves only while it
     * is set.
     */
    private boolean waitingForFix = false;
    private ListView historyList;
    private Button saveButton;
    /**
     * Latest position, from GPSManager or from onLocationChanged; onDone saves whatever is here
     * when the wait ends.
     */
    private Location lastLocation;
    private boolean gotFirstFix;
    /**
     * Kept in a field so the exact instance registered can later be unregistered.
     */
    private GnssStatus.Callback gnssCallback;


    /**
     * Registers a status listener and GPS updates, then shows the waiting dialog. The permission
     * lint check is suppressed here, so location permission must already be granted when the
     * button is pressed.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {


        locationReady = false;

        /* GNSS status callback on API 24+, legacy GPS status listener before that */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onFirstFix(int ttffMillis) {
                    gotFirstFix = true;
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {

                }
            };

            locationManager.registerGnssStatusCallback(gnssCallback);


        } else {
            locationManager.addGpsStatusListener(this);
        }


        // Minimum time and distance of 0 deliver every GPS fix as it arrives.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, this);


        // The dialog is given this activity as both its done checker and its callback, which is
        // how isDone, onDone and onTimeout come into play.
        progressDialog = new LoadingDialog(this);
        progressDialog.setDoneChecker(this);
        progressDialog.setCallback(this);
        // This click handler cancels the wait: it removes the listeners and re-enables the button
        // without saving anything.
        progressDialog.show(ResourceStrings.getString(R.string.loadingGPS),  new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                    locationManager.removeUpdates(SaveLocationActivity.this);
                }
                else{
                    locationManager.removeUpdates(SaveLocationActivity.this);
                    locationManager.removeGpsStatusListener(SaveLocationActivity.this);
                }


                saveButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            refreshHistory();
            super.handleMessage(msg);
        }
    };

    /**
     * Reloads every saved location from the database and rebuilds the adapter, so the list and
     * savedLocations always match after a save or a deletion.
     */
    private void refreshHistory() {

        DatabaseHelper db = new DatabaseHelper(this);
        savedLocations = db.getLocations();


        List<Map<String, String>> dictionary = new ArrayList<Map<String, String>>();

        for (int i = 0; i < savedLocations.size(); i++) {
            LocationFix locFx = savedLocations.get(i);

            Map<String, String> item = new HashMap<String, String>();
            item.put("Name", TimeUtils.formatDate(locFx.getTime()));

            String address = locFx.getAddress();
            // "NA" is stored when reverse geocoding returned an empty string, and the list shows
            // it as blank.
            if (address.equals("NA"))
                address = "";

            item.put("Title", address);

            dictionary.add(item);
        }

        // Keys and view ids pair up by position: "Name" goes to text1 and "Title" goes to text2.
        SessionAdapter adapter = new SessionAdapter(
                getApplicationContext(), dictionary,
                R.layout.session_list_row,
                new String[]{"Name", "Title"}, new int[]{
                R.id.text1, R.id.text2});

        historyList.setAdapter(adapter);
        historyList.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_location);

        Resources res = getResources();

        savedMessage = res.getString(R.string.locationSaved);
        gpsUnavailableMessage = res.getString(R.string.GPSUnAvailable);
        locationUnavailableMessage = res.getString(R.string.locationUnavailable);
        // When Settings2.appEnabled is set, the layout's default instruction text is replaced.
        if (Settings2.appEnabled) {
            TextView textview = (TextView) findViewById(R.id.textViewInstruction);
            textview.setText(res
                    .getString(R.string.saveLocationInstructionsFree));
        }

        final Context context = this;


        saveButton = (Button) findViewById(R.id.buttonSaveLocation);
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                //Add location while in demo mode
                if (AppConfig.logEnabled) {
                    DatabaseHelper db = new DatabaseHelper(SaveLocationActivity.this);
                    // The id is taken before insertion so the new record already carries it.
                    int currentID = db.nextLocationId();

                    newLocation = new LocationFix();
                    newLocation.setId(currentID); //trick to get location id
                    newLocation.setLatitude(44.99979331897742);
                    newLocation.setLongitude(-93.35898399353027);
                    newLocation.setTime(System.currentTimeMillis());

                    db.insertLocation(newLocation);


                    Toast.makeText(context, savedMessage, Toast.LENGTH_SHORT).show();
                    refreshHistory();
                    return;
                }


                // A running recording already owns GPS, so its current position is reused instead
                // of starting a second request.
                if (GPSManager.getInstance() != null && GPSManager.getInstance().isRecording()) {
                    lastLocation = GPSManager.getInstance().getCurrentLocation();
                    if (lastLocation != null) {

                        DatabaseHelper db = new DatabaseHelper(SaveLocationActivity.this);
                        int currentID = db.nextLocationId();

                        newLocation = new LocationFix();
                        newLocation.setId(currentID); //trick to get location id
                        newLocation.setLatitude(lastLocation.getLatitude());
                        newLocation.setLongitude(lastLocation.getLongitude());
                        newLocation.setTime(System.currentTimeMillis());

                        String address = LocationUtils.reverseGeocode(SaveLocationActivity.this,
                                lastLocation.getLatitude(), lastLocation.getLongitude());

                        // An empty geocoder result is stored as "NA". The detail screen's
                        // onMapReady retries geocoding for that value.
                        if (address.equals(""))
                            address = "NA";

                        newLocation.setAddress(address);

                        db.insertLocation(newLocation);


                        Toast.makeText(context, savedMessage, Toast.LENGTH_SHORT).show();
                        refreshHistory();
                        return;
                    }


                    // Recording but no position yet: the wait uses the recorder's own
                    // LocationManager.
                    locationManager = GPSManager.getInstance().getLocationManager();
                } else {

                    // Not recording: the system location service is used, and the wait is refused
                    // while the GPS provider is disabled.
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!isGPSEnabled) {

                        Toast.makeText(SaveLocationActivity.this, gpsUnavailableMessage, Toast.LENGTH_LONG).show();
                        openLocationSettingsIfDisabled(locationManager);
                        return;
                    }
                }
                // Disabled so a second press cannot start an overlapping wait. onDone, onTimeout
                // or the dialog's cancel handler turns it back on.
                saveButton.setEnabled(false);

                waitingForFix = true;
                startLocationUpdates();

            }
        });

        historyList = (ListView) findViewById(R.id.listViewHistory);
        historyList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // savedLocations and the adapter come from the same refreshHistory call,
                        // so the row position matches the list index.
                        LocationFix location = savedLocations.get(position);

                        Intent intent = new Intent(getBaseContext(),
                                SavedLocationDetailActivity.class);


                        // SavedLocationDetailActivity reads this same "savedLocationID" key.
                        intent.putExtra("savedLocationID", location.getId());
                        startActivity(intent);

                    }
                });

        refreshHistory();
        setupViews();
    }

    /**
     * Removes both the status listener and the location updates. locationManager is only assigned
     * once the button starts a wait, hence the null guard.
     */
    private void stopLocationUpdates() {


        if (locationManager != null) {

            /* GNSS status callback on API 24+, legacy GPS status listener before that */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
                locationManager.removeUpdates(this);
            } else {
                locationManager.removeGpsStatusListener(this);
                locationManager.removeUpdates(this);
            }


        }

        // Cleared so the next wait starts out as not ready.
        locationReady = false;
    }

    @Override
    protected void onRestart() {
		/*
		 * refresh data
		 */

        refreshHistory();
        // Returning from the detail screen, which may have deleted a record, reloads the list.
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A rotation or the system can destroy the screen while it waits for a fix, so the wait ends
     * here.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public boolean isDone() {

        // With the log flag on, nothing is awaited, so the dialog finishes at once.
        if (AppConfig.logEnabled) {
            return true;
        }


        return locationReady;
    }

    /**
     * Called when no fix arrived in time. Clearing waitingForFix first means onDone, if reached,
     * skips its save branch. The dialog's OK handler does nothing beyond closing.
     */
    @Override
    public void onTimeout() {
        waitingForFix = false;

        stopLocationUpdates();
        saveButton.setEnabled(true);
        historyList.setVisibility(ListView.VISIBLE);
        progressDialog.dismiss();

        DialogFactory factory = new DialogFactory(this);
        factory.createWithListener(null, ResourceStrings.getString(R.string.noGPSSignal), ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, R.style.AppCompatDarkEmeraldDialog);
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onDone() {
        // Runs when the dialog finishes. While a wait is pending it saves lastLocation with a
        // reverse-geocoded address, storing "NA" for a null or empty address. Otherwise it only
        // tidies up.
        historyList.setVisibility(ListView.VISIBLE);
        if (waitingForFix) {

            if (lastLocation != null) {


                DatabaseHelper db = new DatabaseHelper(SaveLocationActivity.this);
                int currentID = db.nextLocationId();

                newLocation = new LocationFix();
                newLocation.setId(currentID); //trick to get location id
                newLocation.setLatitude(lastLocation.getLatitude());
                newLocation.setLongitude(lastLocation.getLongitude());
                newLocation.setTime(System.currentTimeMillis());

                String address = LocationUtils.reverseGeocode(SaveLocationActivity.this,
                        lastLocation.getLatitude(), lastLocation.getLongitude());

                if (address == null || address.equals(""))
                    address = "NA";

                newLocation.setAddress(address);
                db.insertLocation(newLocation);

                Toast.makeText(SaveLocationActivity.this, savedMessage,
                        Toast.LENGTH_SHORT).show();
                refreshHistory();
            } else {
                // No position was obtained, so nothing is stored and the user is told.
                Toast.makeText(SaveLocationActivity.this,
                        locationUnavailableMessage, Toast.LENGTH_SHORT)
                        .show();

            }
            waitingForFix = false;
        }

        // This runs whether or not a save happened, so GPS is released and the button comes back
        // in every case.
        stopLocationUpdates();

        saveButton.setEnabled(true);

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the previous one, so the saved position is the latest fix seen
        // before onDone runs.
        lastLocation = location;
        locationReady = true;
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

    @Override
    public void onGpsStatusChanged(int event) {

    }
}
