/*
 * Guides the user back to a saved location on a map. onCreate loads the saved location by the
 * intent's id, then starts GPS updates behind a loading dialog; this activity is that dialog's
 * done checker and callback. When onDone runs, a background thread reads the last GPS position
 * about every 700 ms, flips a blink flag and posts to the static handler. The handler calls
 * updateMap on the main thread through the static instance, and updateMap keeps both points in
 * view and feeds the overlay. updateMap does nothing until onMapReady has set googleMap, and
 * finish() or onDestroy() end the search by setting finishing.
 */
package com.garretra.aaspeedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import app.resources.text.ResourceStrings;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.LocationFix;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.FindLocationMapOverlayView;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.ui.DoneChecker;
import com.garretra.middletier.ui.LoadingCallback;
import com.garretra.middletier.ui.LoadingDialog;
import com.garretra.middletier.utility.DialogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class FindLocationActivity extends AAMapActivity implements LocationListener, GpsStatus.Listener, DoneChecker,
		LoadingCallback, OnMapReadyCallback {

	// Refreshes the map on the main thread, triggered by the location thread
	static Handler handler = new Handler() {

		// Messages carry no data; each one only triggers a redraw of the activity most recently
		// stored in instance.
		@Override
		public void handleMessage(Message msg) {
			instance.updateMap();
			super.handleMessage(msg);
		}

	};

	/**
	 * Static so the static handler can reach the activity; each onCreate overwrites it.
	 */
	private static FindLocationActivity instance;
	private LoadingDialog progressDialog;

	/**
	 * Set by onFirstFix on API 24 and up, by onGpsStatusChanged on older releases, or by any
	 * location update; isDone reads it.
	 */
	private boolean gpsFixed = false;
	/**
	 * Volatile because stopSearch writes it on the main thread while the location thread's loop
	 * reads it.
	 */
	private volatile boolean finishing = false;

	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private FindLocationMapOverlayView mapOverlay;
	private LocationFix savedLocation;

	/**
	 * Volatile because both the location thread and onLocationChanged write it, and updateMap
	 * reads it on the main thread.
	 */
	private volatile Location currentLocation;
	private LocationManager locationManager;
	private ArrayList<Location> locationList;
	private String gpsUnavailableMessage;

	/**
	 * Starts true and is negated on every thread pass, so the overlay gets alternating values
	 * about every 700 ms.
	 */
	private volatile boolean showTarget = true;
	private String okButtonText;
	private String instructionText;

	/**
	 * Does nothing but show a toast when the GPS provider is off; otherwise it registers a status
	 * listener, requests updates and opens the loading dialog.
	 */
	@SuppressLint("MissingPermission")
	@SuppressWarnings("deprecation")
	private void startLocationUpdates() {
		// Cleared so that isDone stays false until a fix arrives after this request.
		gpsFixed = false;
		locationManager = (LocationManager) this.getSystemService(
				Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER)) {
			// GnssStatus.Callback exists from API 24 (N); older releases fall back to the
			// deprecated GpsStatus.Listener that this class implements.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				gnssStatusCallback = new GnssStatus.Callback() {
					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
					}

					@Override
					public void onFirstFix(int ttffMillis) {
						gpsFixed = true;
					}
				};
				locationManager.registerGnssStatusCallback(gnssStatusCallback);
			} else {
				locationManager.addGpsStatusListener(this);
			}
			// Updates come at most every 1000 ms with no minimum distance, so each fix reaches
			// onLocationChanged.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000,
					0, this);
			progressDialog = new LoadingDialog(this);
			progressDialog.setDoneChecker(this);
			progressDialog.setCallback(this);
			progressDialog.show(ResourceStrings.getString(R.string.loadingGPS), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the same pair that was registered above, chosen by the same version
					// test.
					if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT ) {
						locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
						locationManager.removeUpdates(FindLocationActivity.this);
					} else {
						locationManager.removeUpdates(FindLocationActivity.this);
						locationManager.removeGpsStatusListener(FindLocationActivity.this);
					}
					progressDialog.dismiss();
					// Cleared before finish() so that stopSearch does not dismiss the dialog a
					// second time.
					progressDialog = null;
					FindLocationActivity.this.finish();
				}
			});
		} else {
			// Without GPS no dialog opens and no thread starts, so the map never gets a current
			// location.
			Toast.makeText(this, gpsUnavailableMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Assigned only on API 24 and up; older releases never take the branches that use it.
	 */
	private GnssStatus.Callback gnssStatusCallback;


	@SuppressLint("MissingPermission")
	private void startLocationThread() {
		// Runs until finish() or onDestroy() sets finishing. Each pass of about 700 ms reads the
		// last GPS position, flips showTarget and asks the handler to redraw.
		Thread locationThread = new Thread("FindLocationThread") {

			@Override
			public void run() {


				// finishing is checked once per pass, so after stopSearch the thread ends within
				// about one 700 ms sleep.
				while(!finishing){

					// Polls the provider's last fix, overwriting the value that onLocationChanged
					// also stores.
					currentLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					showTarget = !showTarget;
					// Takes a pooled message aimed at the handler, so the redraw runs on the
					// handler's thread and not on this one.
					Message message = Message.obtain(handler);
					handler.sendMessage(message);
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						// An interrupt only logs and the loop goes on; only finishing stops it.
						e.printStackTrace();
					}
				}
			}

		};

		locationThread.start();
	}

	private boolean firstZoom = true;
	private void updateMap(){
		if(currentLocation != null && googleMap != null){

			// savedLocation is loaded once in onCreate from the intent's id.
			LatLng loc = new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude());

			// Fit both the saved location and the current location on the first update or when one leaves the view
			if(firstZoom || ! isBothInView())
			{
				LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
				boundBuilder.include(loc);
				boundBuilder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
				LatLngBounds bound = boundBuilder.build();

				// Fits both points with 20 px padding, then zooms out one more level for extra
				// margin.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 20));
				googleMap.moveCamera(CameraUpdateFactory.zoomOut());

				firstZoom = false;
			}

			// Runs on every update, so the saved location stays centred and the current position
			// moves around it.
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
			mapOverlay.setMyLocation(currentLocation);
			mapOverlay.setShowTarget(showTarget);
			mapOverlay.invalidate();
		}
	}

	/**
	 * Projects both points to screen pixels and tests them against the overlay's drawing rect
	 * shrunk by 20 px per side; for a 1080x1920 overlay, x must lie in 20..1059 and y in 20..1899,
	 * since Rect.contains excludes the right and bottom edges.
	 */
	private boolean isBothInView() {
		final Rect holder=new Rect();
		Projection proj = googleMap.getProjection();
		Point pos = proj.toScreenLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

		Point savedLoc = proj.toScreenLocation(new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude()));
		mapOverlay.getDrawingRect(holder);
		holder.bottom -= 20;
		holder.left += 20;
		holder.top += 20;
		holder.right -= 20;
		return holder.contains(pos.x, pos.y) && holder.contains(savedLoc.x, savedLoc.y);
	}

	public void showInstructions() {
		View msgDialogView = View.inflate(this, R.layout.saved_location_instruction, null);

		final CheckBox dontShowCheckBox = (CheckBox) msgDialogView.findViewById(R.id.checkBoxDontShowInstructionMsg);

		// When the box is ticked on close, the setting is turned off and onCreate no longer calls
		// showInstructions.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowCheckBox.isChecked()) {
					Settings2.setShowFindLocationMsg(false);
				}
			}
		};
		DialogUtils.showThemedDialog(this, null,
				instructionText,
				okButtonText,
				"",
				msgDialogView,
				Integer.MIN_VALUE,
				dialogClickListener, null,R.style.AppCompatDarkEmeraldDialog);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Only the first-fix event matters here; all other events are ignored.
		switch (event) {

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			gpsFixed = true;
			break;
		}
	}

	/**
	 * Ends the search: the loading dialog, the GPS updates and the location thread.
	 */
	private void stopSearch() {
		// progressDialog is null once onDone, onTimeout or the cancel button has already dealt
		// with it.
		if(progressDialog!=null)progressDialog.dismiss();
		if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT ) {
			locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
			locationManager.removeUpdates(FindLocationActivity.this);
		} else {
			locationManager.removeUpdates(FindLocationActivity.this);
			locationManager.removeGpsStatusListener(FindLocationActivity.this);
		}
		// Ends the location thread's loop; finish() and onDestroy() both call this method.
		finishing = true;
	}

	@Override
	public void finish() {
		stopSearch();
		Window window = this.getWindow();
		// Removes the keep-screen-on flag that onCreate added.
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.finish();
	}

	/**
	 * A rotation or the system can destroy the screen without finish(), so the search ends here
	 * as well.
	 */
	@Override
	protected void onDestroy() {
		stopSearch();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

		currentLocation = location;
		// Any delivered location also counts as a fix for isDone.
		gpsFixed = true;
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public boolean isDone() {
			// With logging enabled the check passes at once, even without a fix.
			if(AppConfig.logEnabled)return true;
			return gpsFixed;
	}

	@Override
	public void onTimeout() {
		// On timeout the updates stop and the no-signal message shows; the thread never starts, so
		// the overlay gets no current location.
		if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT ) {
			locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
			locationManager.removeUpdates(FindLocationActivity.this);
		} else {
			locationManager.removeUpdates(FindLocationActivity.this);
			locationManager.removeGpsStatusListener(FindLocationActivity.this);
		}
		progressDialog.dismiss();
		progressDialog = null;
		DialogFactory dialogFactory = new DialogFactory(this);
		dialogFactory.createMessage(null, ResourceStrings.getString(R.string.noGPSSignal), ResourceStrings.getString(android.R.string.ok));
	}

	@Override
	public void onDone() {
		// The dialog has finished, so the reference is dropped; this is the only place the
		// location thread is started.
		progressDialog = null;
		startLocationThread();
	}

	@Override
	public void onBackPressed() {
		// finish() runs the cleanup before the default back handling.
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any message can arrive, because the thread that posts to the handler starts
		// only after onDone.
		instance = this;
		setContentView(R.layout.activity_find_location);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();
		int locationId = extras.getInt("savedLocationID");
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		// A new helper is created just for this lookup.
		savedLocation = databaseHelper.getLocation(locationId);

		Resources resources = getResources();
		gpsUnavailableMessage = resources.getString(R.string.GPSUnAvailable);
		String savedLocationLabel = resources.getString(R.string.savedLocationLabel);
		okButtonText = resources.getString(android.R.string.ok);
		instructionText = resources.getString(R.string.findCloseLocationInstructions);
		// Updates start before the map is ready; updateMap guards against a null googleMap until
		// onMapReady runs.
		startLocationUpdates();


		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		locationList = new ArrayList<>();

		if (Settings2.isShowFindLocationMsg()) {
			showInstructions();
		}
		this.setupAds();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// googleMap and mapOverlay are both assigned here, so updateMap draws nothing until this
		// callback has run.
		this.googleMap =  googleMap;
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		mapOverlay = (FindLocationMapOverlayView) findViewById(R.id.mapView);
		Location targetLocation = new Location("");
		targetLocation.setLatitude(savedLocation.getLatitude());
		targetLocation.setLongitude(savedLocation.getLongitude());
		mapOverlay.setLocationList(locationList);
		mapOverlay.setMyLocation(currentLocation);
		mapOverlay.setShowTarget(showTarget);
		mapOverlay.setTargetLocation(targetLocation);
		mapOverlay.setMap(this.googleMap);
		// The overlay is redrawn on every camera move so its drawing follows the map.
		this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				mapOverlay.invalidate();
			}
		});
	}
}
