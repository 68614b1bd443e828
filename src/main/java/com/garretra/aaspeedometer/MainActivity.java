package com.garretra.aaspeedometer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.ArcView;
import com.garretra.aaspeedometer.ui.CompassView2;
import com.garretra.aaspeedometer.ui.DigitalSpeedometerView;
import com.garretra.aaspeedometer.ui.MenuItem;
import com.garretra.aaspeedometer.ui.ModernView;
import com.garretra.aaspeedometer.ui.SpeedometerView;
import com.garretra.middletier.ui.TitleBar;
import com.garretra.middletier.utility.DialogUtils;
import app.resources.text.ResourceStrings;

import java.util.ArrayList;

/**
 * Main screen: shows the chosen dial, and starts, pauses and stops the recording that GPSManager
 * runs as a service. The menu button of the title bar opens the list of actions.
 */
public class MainActivity extends AAActivity implements SessionUpdateListener {
	/**
	 * The two request codes must differ: one routes the permission result, the other the return
	 * from Settings.
	 */
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_SETTINGS = 2;
	/** 1 January 2015: the trial limits apply to every start after it. */
	private static final long licenseCutoffTime = 1420070400000L;
	/**
	 * Set once when the class loads, so a recreated activity keeps the first start time of the
	 * process.
	 */
	private static final long appStartTime = System.currentTimeMillis();
	/**
	 * The latest MainActivity created; null until the first onCreate.
	 */
	private static MainActivity instance;

	private View speedometerView;
	private ListView menuList;
	/** Each entry holds the name's string id and the icon's drawable id. */
	private final ArrayList<int[]> menuEntries = new ArrayList<int[]>();

	public static MainActivity getInstance() {
		return instance;
	}

	public static long getAppStartTime() {
		return appStartTime;
	}

	public static long getLicenseCutoffTime() {
		return licenseCutoffTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		// The dial must exist before onResume registers the listener, since onSessionUpdated
		// invalidates it without a null check.
		placeDial(Settings2.getSelectedView());

		menuList = findViewById(R.id.listViewMenu);
		menuList.setAdapter(new MenuAdapter());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list closes first. Index 0 of the entry is the string id that picks the
				// action.
				menuList.setVisibility(View.GONE);
				onMenuSelected(menuEntries.get(position)[0]);
			}
		});
		((TitleBar) findViewById(R.id.titleBar)).getMenuButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuList.getVisibility() == View.VISIBLE) {
					menuList.setVisibility(View.GONE);
				} else {
					// Rebuilt on each open, since recording may have started, stopped or paused
					// since the last one.
					refreshMenu();
					menuList.setVisibility(View.VISIBLE);
				}
			}
		});

		// Only after setContentView, because setupAds looks for layoutAds in this layout.
		setupViews();

		// Skipped while the service runs, so a recreated activity, for example after a rotation,
		// does not start it again.
		if (Settings2.isAutoStartGps() && !GPSManager.isRunning())
			startRecording();
	}

	/**
	 * The dial for the selectedView setting; any value without a dial of its own shows the
	 * standard one.
	 */
	private View createSpeedometerView(int selectedView) {
		// The cases follow the order of R.array.dialNames, because the selectDial dialog passes
		// the chosen index here through showDial: 0 is the standard dial, 4 the arc.
		switch (selectedView) {
			case 1:
				return new ModernView(this, null);
			case 2:
				return new DigitalSpeedometerView(this, null);
			case 3:
				// A tap on the left half shows the previous dial image, on the right half the next.
				final CompassView2 compass = new CompassView2(this, null);
				compass.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true also for ACTION_DOWN is what lets the view receive the
						// ACTION_UP that turns the image.
						if (event.getAction() == MotionEvent.ACTION_UP && event.getX() < v.getWidth() / 2)
							compass.previousImage();
						else if (event.getAction() == MotionEvent.ACTION_UP)
							compass.nextImage();
						return true;
					}
				});
				return compass;
			case 4:
				return new ArcView(this, null);
			default:
				return new SpeedometerView(this, null);
		}
	}

	/**
	 * Keeps the user's choice of dial and shows that dial in place of the current one.
	 */
	private void showDial(int selectedView) {
		// Stored first, so a later onCreate or a return from Settings shows the same dial.
		Settings2.setSelectedView(selectedView);
		((FrameLayout) findViewById(R.id.layoutSpeedometer)).removeView(speedometerView);
		placeDial(selectedView);
	}

	/**
	 * Puts the dial under the menu list, which stays on top of it.
	 */
	private void placeDial(int selectedView) {
		speedometerView = createSpeedometerView(selectedView);
		((FrameLayout) findViewById(R.id.layoutSpeedometer)).addView(speedometerView, 0,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The actions that fit the recording state (start, or stop with pause or resume and the
	 * floating window), then the routes to the other screens.
	 */
	private void refreshMenu() {
		// While recording, showing and hiding the floating window are both offered. The routes to
		// the other screens always follow.
		menuEntries.clear();
		if (GPSManager.isRunning()) {
			menuEntries.add(new int[] { R.string.stop, R.drawable.ic_stop });
			if (GPSManager.getInstance().isPaused())
				menuEntries.add(new int[] { R.string.resume, R.drawable.ic_resume });
			else
				menuEntries.add(new int[] { R.string.pause, R.drawable.ic_pause });
			menuEntries.add(new int[] { R.string.showFloatingWindow, R.drawable.ic_window });
			menuEntries.add(new int[] { R.string.hideFloatingWindow, R.drawable.ic_window });
		} else {
			menuEntries.add(new int[] { R.string.start, R.drawable.ic_start });
		}
		menuEntries.add(new int[] { R.string.selectDial, R.drawable.ic_dial });
		menuEntries.add(new int[] { R.string.sessions, R.drawable.ic_sessions });
		menuEntries.add(new int[] { R.string.measureLabel, R.drawable.ic_measure });
		menuEntries.add(new int[] { R.string.settings, R.drawable.ic_settings });
		menuEntries.add(new int[] { R.string.database, R.drawable.ic_database });
		menuEntries.add(new int[] { R.string.saveLocationLabel, R.drawable.ic_save_location });
		((BaseAdapter) menuList.getAdapter()).notifyDataSetChanged();
	}

	private void onMenuSelected(int name) {
		if (name == R.string.start) {
			startRecording();
		} else if (name == R.string.stop) {
			stopRecording();
		} else if (name == R.string.pause || name == R.string.resume) {
			// The pause entry pauses and the resume entry resumes.
			GPSManager.getInstance().setPaused(name == R.string.pause);
		} else if (name == R.string.showFloatingWindow && isOverlayDenied()) {
			requestOverlayPermission();
		} else if (name == R.string.showFloatingWindow) {
			GPSManager.getInstance().showOverlay();
		} else if (name == R.string.hideFloatingWindow) {
			GPSManager.getInstance().hideOverlay();
		} else if (name == R.string.selectDial) {
			new AlertDialog.Builder(this, R.style.AppCompatDarkEmeraldDialog).setTitle(R.string.selectDial)
					.setSingleChoiceItems(R.array.dialNames, Settings2.getSelectedView(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDial(which);
						}
					}).show();
		} else if (name == R.string.sessions) {
			startActivity(new Intent(this, SessionListActivity.class));
		} else if (name == R.string.measureLabel) {
			startActivity(new Intent(this, MeasureActivity.class));
		} else if (name == R.string.settings) {
			// Started for a result, so onActivityResult can rebuild the dial with the new
			// settings.
			startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
		} else if (name == R.string.database) {
			startActivity(new Intent(this, DatabaseActivity.class));
		} else if (name == R.string.saveLocationLabel) {
			startActivity(new Intent(this, SaveLocationActivity.class));
		}
		// Redrawn after every action, so a dial that shows the recording state follows it.
		speedometerView.invalidate();
	}

	/**
	 * Starts the GPSManager service once the location permission is granted and the GPS is on;
	 * otherwise asks for the permission, or opens the location settings.
	 */
	public void startRecording() {
		// Before Android 6, location permission is granted at install. Only the fine permission is
		// checked, but both are requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION);
			// onRequestPermissionsResult calls startRecording again once the permission is
			// granted.
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, R.string.GPSUnAvailable, Toast.LENGTH_LONG).show();
			openLocationSettingsIfDisabled(locationManager);
			return;
		}
		// A foreground start, so on Android 8 and later GPSManager has to call startForeground
		// soon after.
		ContextCompat.startForegroundService(this, new Intent(this, GPSManager.class));
	}

	/**
	 * Saves the session, then stops the service.
	 */
	public void stopRecording() {
		// The session is saved only while the service runs; stopService on a stopped service does
		// nothing.
		if (GPSManager.isRunning())
			GPSManager.getInstance().saveSession();
		stopService(new Intent(this, GPSManager.class));
	}

	/** Back from Settings: the dial is built again, so that its unit, labels, colours and scale follow them. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the dial is rebuilt even when Settings is left with
		// Back.
		if (requestCode == REQUEST_SETTINGS)
			showDial(Settings2.getSelectedView());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_LOCATION)
			return;
		// Index 0 is the fine permission, the first one asked for. An empty array, from an
		// interrupted request, counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startRecording();
		else
			Toast.makeText(this, R.string.locationPermissionNeeded, Toast.LENGTH_LONG).show();
	}

	/** Called by GPSManager on every clock tick: the dial shows the new values. */
	@Override
	public void onSessionUpdated() {
		speedometerView.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Settings2.isKeepScreenOn())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set on resume and cleared on pause, so ticks only redraw a visible dial.
		GPSManager.setListener(this);
	}

	@Override
	public void onPause() {
		GPSManager.setListener(null);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (menuList.getVisibility() == View.VISIBLE)
			menuList.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	/**
	 * Whether the app may not draw the floating speed window over other apps.
	 */
	public boolean isOverlayDenied() {
		// Below Android 6 the permission comes with the install, so it is never denied there.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this);
	}

	/**
	 * Called by GPSManager when the floating window could not be added: asks for the permission
	 * to draw over other apps.
	 */
	public void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())));
	}

	/**
	 * Tells that a feature belongs to the full version, and offers its store page.
	 */
	public static void showUpgradeDialog(final Activity activity) {
		DialogUtils.showThemedDialog(activity, null, ResourceStrings.getString(R.string.full_version_feature),
				ResourceStrings.getString(R.string.upgrade), ResourceStrings.getString(android.R.string.cancel),
				null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The paid edition's id is this package with ".pro" appended, e.g. a.b
						// becomes a.b.pro. The web page is the fallback when no app handles market
						// links.
						String proPackage = activity.getPackageName() + ".pro";
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + proPackage)));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + proPackage)));
						}
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}, R.style.AppCompatDarkEmeraldDialog);
	}

	private class MenuAdapter extends BaseAdapter {
		public int getCount() {
			return menuEntries.size();
		}

		public Object getItem(int position) {
			return menuEntries.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever refreshMenu rebuilds the
			// entries.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it is a MenuItem.
			MenuItem row = convertView instanceof MenuItem ? (MenuItem) convertView : new MenuItem(MainActivity.this, null);
			row.setText(getString(menuEntries.get(position)[0]));
			row.setImageResource(menuEntries.get(position)[1]);
			return row;
		}
	}
}
