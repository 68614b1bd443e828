/*
 * Shows one saved location on a map and offers delete, turn-by-turn navigation and a "find
 * location" screen for it. onCreate reads the id from the intent, loads the record through
 * DatabaseHelper, wires the three buttons and asks the map fragment for its map. When the map is
 * ready, onMapReady fills in a missing address by reverse geocoding and writes it back. It then
 * places a marker with a custom multi-line info window and zooms to it. Deleting asks for
 * confirmation, removes the record and finishes, and the list screen reloads when it restarts.
 */
package com.garretra.aaspeedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import app.resources.text.ResourceStrings;

@SuppressWarnings("deprecation")
public class SavedLocationDetailActivity extends AAMapActivity implements OnMapReadyCallback {
    /**
     * onMapReady and every button handler read this, so it must be loaded before any of them runs.
     */
    LocationFix savedLocation;
    private String titleText;
    private String latitudeLabel;
    private String longitudeLabel;
    private String okLabel;
    private String cancelLabel;
    private String instructionText;
    private String gpsUnavailableMessage;

    private int savedLocationId;
    /**
     * Null until onMapReady copies it from the record or geocodes it.
     */
    private String address = null;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Kept in a field so each travel-mode button can dismiss the dialog before launching
     * navigation.
     */
    private AlertDialog navigationDialog;

    /**
     * Shows the how-to text with a checkbox. If the box is ticked when OK is pressed, the setting
     * is switched off and onCreate stops showing this dialog.
     */
    public void showInstructions() {
        View checkBoxView = View.inflate(this, R.layout.saved_location_instruction, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkBoxDontShowInstructionMsg);

        DialogUtils.showThemedDialog(this, null,
                instructionText, okLabel, "", checkBoxView,
                Integer.MIN_VALUE, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()) {
                            Settings2.setShowSavedLocationMsg(false);
                        }
                    }
                }, null, R.style.AppCompatDarkEmeraldDialog);
    }


    /**
     * Asks for confirmation before deleting. Both constructor arguments are this activity: one is
     * used to build the dialog and the other to finish it.
     */
    private class DeleteButtonListener implements View.OnClickListener {
        private DatabaseHelper databaseHelper;
        private SavedLocationDetailActivity context;
        private SavedLocationDetailActivity activity;


        DeleteButtonListener(SavedLocationDetailActivity activity, SavedLocationDetailActivity context, DatabaseHelper databaseHelper) {
            this.activity = activity;
            this.context = context;
            this.databaseHelper = databaseHelper;

        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatDarkEmeraldDialog);

            builder.setMessage(R.string.deleteLocationMessage);
            // Not cancelable, so the dialog closes only through Yes or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogClickListener());

            // Cancel only closes the dialog; the record is kept.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });


            AlertDialog dialog = builder.create();

            dialog.show();
        }

        /**
         * Deletes the record by id, closes the helper created in onCreate and finishes the screen.
         * SaveLocationActivity then drops the row in its onRestart refresh.
         */
        private class DialogClickListener implements
                DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                databaseHelper.deleteLocation(savedLocation.getId());
                databaseHelper.close();
                activity.finish();

            }
        }

    }

    /**
     * An address of null or "NA" means none was found at save time, so geocoding is tried again.
     * The result, or "NA" if it is still empty, is written back. A later successful lookup is
     * stored, and reopening the location then skips the geocoder.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng latLng = new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude());

        address = savedLocation.getAddress();


        if (address == null || address.equals("NA")) {
            address = LocationUtils.reverseGeocode(SavedLocationDetailActivity.this,
                    savedLocation.getLatitude(), savedLocation.getLongitude());

            if (address.equals(""))
                address = "NA";


            DatabaseHelper db = new DatabaseHelper(SavedLocationDetailActivity.this);
            db.updateLocationAddress(savedLocation.getId(), address);
        }


        String markerTitle = titleText;

        // The snippet has latitude and longitude lines plus the address line. A stored "NA" is
        // shown as it is.
        String snippet = latitudeLabel + ": " + savedLocation.getLatitude() + "\n" +
                longitudeLabel + ": " + savedLocation.getLongitude() + ((address != null) ? ("\n" + address) : "");

        this.googleMap.addMarker(new MarkerOptions().position(latLng).title(markerTitle).snippet(snippet));
        // The contents are built by hand so the multi-line snippet appears in its own gray
        // TextView under a bold, centered title. Returning null from getInfoWindow keeps the
        // default window frame.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(SavedLocationDetailActivity.this);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(SavedLocationDetailActivity.this);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(SavedLocationDetailActivity.this);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
        // Animates to the marker at zoom level 17.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_location_detail);

        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity.
        mapFragment.getMapAsync(this);


        Resources res = getResources();

        titleText = res.getString(R.string.savedLocationLabel);
        okLabel = res.getString(android.R.string.ok);
        cancelLabel = res.getString(android.R.string.cancel);
        latitudeLabel = res.getString(R.string.latitudeLabel);
        longitudeLabel = res.getString(R.string.longitudeLabel);
        instructionText = res.getString(R.string.findLocationInstructions);
        gpsUnavailableMessage = res.getString(R.string.GPSUnAvailable);

        Bundle extras = getIntent().getExtras();
        // SaveLocationActivity writes this key from the clicked row's record id.
        savedLocationId = extras.getInt("savedLocationID");

        DatabaseHelper db = new DatabaseHelper(this);
        savedLocation = db.getLocation(savedLocationId);


        ImageButton deleteLocationButton = (ImageButton) findViewById(R.id.buttonDelete);

        // The delete listener gets the same helper instance and closes it after deleting.
        deleteLocationButton.setOnClickListener(new DeleteButtonListener(this, this, db));

        final Context context = this;
        ImageButton navigationButton = (ImageButton) findViewById(R.id.buttonNavigation);
        navigationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The mode picker is inflated fresh on every press, and each of its three buttons
                // launches navigation with a different mode.
                View buttonsView = View.inflate(context, R.layout.navigation_mode, null);

                final ImageButton carButton = (ImageButton) buttonsView.findViewById(R.id.imageButtonCar);
                ImageButton walkButton = (ImageButton) buttonsView.findViewById(R.id.imageButtonWalk);
                ImageButton bikeButton = (ImageButton) buttonsView.findViewById(R.id.imageButtonBike);

                carButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        navigationDialog.dismiss();


		        		/*
						 * google.navigation:q=<lat>,<lon>&mode=d, &mode=w or &mode=b
						 * 
						 * b means bike, w is walk, and d is drive.
						 */

                        String uri = "google.navigation:q=" + savedLocation.getLatitude() + "," + savedLocation.getLongitude() + "&mode=d";

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));


                        // If no installed app handles the navigation URI, startActivity throws and
                        // a toast is shown instead.
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(context, ResourceStrings.getString(R.string.cannot_start_google_navigation), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                walkButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        navigationDialog.dismiss();

                        /*
						 * google.navigation:q=<lat>,<lon>&mode=d, &mode=w or &mode=b
						 * 
						 * b means bike, w is walk, and d is drive.
						 */

                        String uri = "google.navigation:q=" + savedLocation.getLatitude() + "," + savedLocation.getLongitude() + "&mode=w";

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));


                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(context, ResourceStrings.getString(R.string.cannot_start_google_navigation), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                bikeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        navigationDialog.dismiss();

                        /*
						 * google.navigation:q=<lat>,<lon>&mode=d, &mode=w or &mode=b
						 * 
						 * b means bike, w is walk, and d is drive.
						 */

                        String uri = "google.navigation:q=" + savedLocation.getLatitude() + "," + savedLocation.getLongitude() + "&mode=b";

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));


                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(context, ResourceStrings.getString(R.string.cannot_start_google_navigation), Toast.LENGTH_SHORT).show();
                        }


                    }
                });

                // The dialog shows only a cancel button plus the mode view, and it is stored so
                // the mode handlers can dismiss it.
                navigationDialog = DialogUtils.showThemedDialog(context, null,
                        null, null, cancelLabel, buttonsView, Integer.MIN_VALUE, null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }, R.style.AppCompatDarkEmeraldDialog);

            }
        });


        ImageButton findLocationButton = (ImageButton) findViewById(R.id.buttonFindLocation);
        findLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the speedometer is recording, the find screen is refused and the user is
                // told to stop it first.
                if (GPSManager.getInstance() != null && GPSManager.getInstance().isRecording()) {

                    Toast.makeText(SavedLocationDetailActivity.this,
                            ResourceStrings.getString(R.string.speedometerNeedStop2),
                            Toast.LENGTH_LONG).show();


                    return;
                }


                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The find screen needs the GPS provider, so when it is off the user is sent to
                // location settings instead.
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!isGPSEnabled) {


                    Toast.makeText(SavedLocationDetailActivity.this, gpsUnavailableMessage, Toast.LENGTH_LONG).show();
                    openLocationSettingsIfDisabled(locationManager);
                    return;
                }


                Intent intent = new Intent(getBaseContext(),
                        FindLocationActivity.class);


                // FindLocationActivity receives the same id key used to open this screen.
                intent.putExtra("savedLocationID", savedLocation.getId());
                startActivity(intent);

            }
        });

        setupAds();

        // Shown on every open until the user ticks the checkbox in showInstructions.
        if (Settings2.isShowSavedLocationMsg()) {
            showInstructions();
        }
    }

}
