/*
 * Runs the screen where a speedometer design is laid out. The design is a canvas of freely placed
 * component views, each backed by a ComponentConfig in the current SpeedometerConfig, which is
 * read from and written to an XML file in the design folder. Components come either from a saved
 * file (loadSpeedometer) or from the picker list (addComponent). Both paths build the view, give
 * it the index of its config in config.getComponents(), set this activity as its listener and add
 * it to the canvas. Views report taps, drags and resizes by that index, and the activity keeps the
 * selection list, the grid flag and the unsaved-changes flag in step. The options dialog sends
 * style edits back through the DesignListener callbacks, and a map component's MapView lives in a
 * separate FrameLayout that must move and go away together with it.
 */
package com.garretra.youspeedometer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.AAMapActivity;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.AnalogGaugeIIView;
import com.garretra.aaspeedometer.ui.AnalogGaugeView;
import com.garretra.aaspeedometer.ui.BatteryLevelView;
import com.garretra.aaspeedometer.ui.BearingView;
import com.garretra.aaspeedometer.ui.ComponentConfig;
import com.garretra.aaspeedometer.ui.ComponentView;
import com.garretra.aaspeedometer.ui.CompassView;
import com.garretra.aaspeedometer.ui.FlashSpeedometerView;
import com.garretra.aaspeedometer.ui.GpsStrengthView;
import com.garretra.aaspeedometer.ui.GraphView;
import com.garretra.aaspeedometer.ui.GridLinesView;
import com.garretra.aaspeedometer.ui.MapComponentView;
import com.garretra.aaspeedometer.ui.MapLocationOverlay;
import com.garretra.aaspeedometer.ui.OverlayCallback;
import com.garretra.aaspeedometer.ui.RectangleView;
import com.garretra.aaspeedometer.ui.SpeedometerConfig;
import com.garretra.aaspeedometer.ui.UnitValueView;
import com.garretra.aaspeedometer.ui.AccuracyView;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.InputDialog;
import com.garretra.middletier.ui.MessageDialogs;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.FontCache;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.ResourceStrings;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class DesignActivity extends AAMapActivity implements OverlayCallback, DesignListener {
    /**
     * Border colour in ARGB for a selected component or the selected grid. defaultBorderColor,
     * opaque white, is what every deselection restores.
     */
    private static int selectionColor = 0xffdd4e42;
    private static int defaultBorderColor = 0xffffffff;
    private static String TAG = "DesignActivity";
    private ListView listView;
    private com.garretra.aaspeedometer.ui.GridLinesView gridView;
    private android.widget.AbsoluteLayout canvas;
    private android.widget.FrameLayout mapContainer;
    private android.widget.TextView nameView;
    private com.google.android.maps.MapView mapView;
    private com.google.android.maps.MapController mapController;
    /**
     * True while the canvas is being edited. preview flips it and pushes the new value to every
     * existing component view and to the grid.
     */
    private boolean designMode = true;
    /**
     * Set by every edit and cleared only by a successful save. The save prompts in onBackPressed,
     * addSpeedometer and openSpeedometer read it again right after save(null) to tell whether the
     * write worked.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * The file that loadSpeedometer reads next. Its catch blocks attach this file to the fallback
     * design, so a later save overwrites the unreadable file.
     */
    private File speedometerFile;
    /**
     * The design being edited. The order of its component list is both the saved order and the
     * drawing order, and every component view carries its position in that list as its index.
     */
    private SpeedometerConfig config;
    /**
     * Components picked by tapping or dragging, in the order they were picked. settings and the
     * single-component callbacks read element 0, and sendToBack depends on this order.
     */
    private ArrayList<ComponentConfig> selectedComponents;
    /**
     * Kept in a field so the buttons inside the overflow dialog can dismiss the dialog that holds
     * them.
     */
    private AlertDialog overflowDialog = null;
    /**
     * True when the background grid itself is selected. It excludes a component selection, and
     * settings then opens the design-wide dialog instead of the component dialog.
     */
    private boolean gridSelected = false;
    Handler handler = new Handler();

    /**
     * Caches the label view of a row in the row's tag, so a reused row does not need findViewById
     * again.
     */
    public static class ItemHolder {
        public TextView typeLabel;
    }

    /**
     * Feeds the fixed 24-row picker list, where a row's position is its meaning. addComponent
     * turns positions into stored type codes, and these differ: position 10 is stored as 13,
     * position 18 as 11, and so on. getView and the title switch in settings therefore use
     * different numberings.
     */
    private class SpeedItemAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public SpeedItemAdapter() {
            super();
        }

        /**
         * Each position has its own view type, so the list only hands back a recycled row for the
         * same position, and a reused row already shows the right kind of entry.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must agree with getCount and with the positions handled in getView and addComponent.
            // Adding an entry means changing all four.
            return 24;
        }

        @Override
        public int getCount() {
            return 24;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // viewType is the position itself, so the switch below picks the label by row.
            int viewType = getItemViewType(position);
            ItemHolder holder = null;
            // The label is looked up only when a row is first inflated. A reused row takes its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.speed_item, null);
                holder.typeLabel = (TextView) convertView.findViewById(R.id.textViewType);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            switch (viewType) {
                case 0:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.speedLabel2));
                    break;
                case 1:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.distanceLabel2));
                    break;
                case 2:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.timeLabel2));
                    break;
                case 3:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.elapsedTimeLabel));
                    break;
                case 4:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.batteryLevelLabel));
                    break;
                case 5:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.accuracyLabel));
                    break;
                case 6:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.moving_direction));
                    break;
                case 7:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.maxSpeedLabel3));
                    break;
                case 8:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.avg_speed));
                    break;
                case 9:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.gps_strength));
                    break;
                case 10:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.text));
                    break;
                case 11:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.rectangle));
                    break;
                case 12:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.bearing));
                    break;
                case 13:
                    // These shared label strings can contain a colon, which is stripped so the
                    // list shows bare names.
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.stoppedTimeLabel).replace(":", ""));
                    break;
                case 14:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.pausedTimeLabel).replace(":", ""));
                    break;
                case 15:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.altitudeLabel).replace(":", ""));
                    break;
                case 16:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.odometer).replace(":", ""));
                    break;
                case 17:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.compassLabel));
                    break;
                case 18:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.map));
                    break;
                case 19:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.analog_speedometer) + " I");
                    break;
                case 20:
                    // Rows 20 and 21 carry the paid-only note. While Settings2.appEnabled is set,
                    // picking them shows the upgrade dialog instead of adding a component.
                    holder.typeLabel.setText(labelWithProTag(ResourceStrings.getString(R.string.analog_speedometer) + " II"));
                    break;
                case 21:
                    holder.typeLabel.setText(labelWithProTag(ResourceStrings.getString(R.string.flash_speedometer)));
                    break;
                case 22:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.speedProfileLabel));
                    break;
                case 23:
                    holder.typeLabel.setText(ResourceStrings.getString(R.string.distanceProfileLabel));
                    break;
            }
            return convertView;
        }
    }

    /**
     * Binds the view to its config, then copies the config's stored text colour, background colour
     * and font onto the view. The font name goes through FontCache, with Typeface.DEFAULT as the
     * fallback. The add path calls this before the view is on the canvas and the load path calls
     * it after, and both end with the same styling.
     */
    private void applyStyle(ComponentConfig config, ComponentView componentView) {
        config.setComponentView(componentView);
        componentView.setTextColor(config.getTextColor());
        componentView.setBackgroundColor(config.getBackgroundColor());
        componentView.setTypeFace(FontCache.loadFont(getAssets(), config.getTypeface(), Typeface.DEFAULT));
    }

    /**
     * Returns the label followed by the localized paid-only note in parentheses.
     */
    private String labelWithProTag(String baseLabel) {
        return baseLabel + " (" + ResourceStrings.getString(R.string.pro_only) + ")";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, so the title
        // removal and full-screen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_design);
        canvas = (AbsoluteLayout) findViewById(R.id.topLayout);
        nameView = (TextView) findViewById(R.id.textViewSpeedometerName);
        gridView = (GridLinesView) findViewById(R.id.gridLinesView);
        // A tap on empty grid area is reported as index -1, which onTapped treats as selecting the
        // whole design.
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapped(-1);
            }
        });
        // listFiles returns null if the folder cannot be listed, and the order of its entries is
        // not defined. The first file is therefore only a fallback, and the name stored in
        // Settings2 wins when a file with that name exists.
        File[] fileList = getSpeedometerDir().listFiles();
        // A default design with no file attached. It keeps none unless a file is loaded, so the
        // first save creates a new file with a random name.
        config = new SpeedometerConfig();
        if (fileList != null && fileList.length > 0) {
            // If no entry matches this name, speedometerFile stays at fileList[0].
            String fileName = Settings2.getDesignFileName();
            speedometerFile = fileList[0];
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().equals(fileName)) {
                    speedometerFile = fileList[i];
                }
            }
            // Builds the chosen design on the canvas, which also sets orientation, selection, name
            // and buttons.
            loadSpeedometer();
        } else {
            // apply default settings
            gridView.setBackgroundColor(config.getBackgroundColor());
            gridView.setDesignMode(true);
            setRequestedOrientation(config.getOrientation());
            selectedComponents = new ArrayList<ComponentConfig>();
            gridSelected = false;
            nameView.setText(config.getName());
            // The same state setup that loadSpeedometer does after a successful read, here for a
            // design with no components.
            updateButtonVisibility();
        }
        setupAds();
        // While Settings2.appEnabled is set, the inline open button is hidden. This runs after
        // loadSpeedometer has already set button visibility.
        if (Settings2.appEnabled) {
            ImageButton openFileButton = (ImageButton) findViewById(R.id.imageButtonOpenFile);
            openFileButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes every component view of the current config and the map container off the canvas, but
     * keeps the MapView object so addMapContainer can reuse it. It walks the current config's
     * list, so it must run before config is replaced.
     */
    private void clearCanvas() {
        // Remove current speedometer if any from canvas.
        for (int i = 0; i < config.getComponents().size(); i++) {
            ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
            canvas.removeView(componentConfig.getComponentView());
        }
        // The MapView is detached from its container first, so the same instance can go into a new
        // container later.
        if (mapContainer != null && mapView != null) {
            mapContainer.removeView(mapView);
            canvas.removeView(mapContainer);
            mapContainer = null;
        }
    }

    /**
     * Builds a container at the map component's bounds and puts the single MapView into it,
     * creating that view at zoom 17 the first time. The map is centred on the last GPS fix when
     * one exists. The container is added to the canvas before the caller adds the
     * MapComponentView, so it sits just beneath that view. Callers must keep the container's
     * params equal to the view's, as onDragged and onResized do.
     */
    private void addMapContainer(AbsoluteLayout.LayoutParams lp) {
        mapContainer = new FrameLayout(this);
        mapContainer.setLayoutParams(lp);
        if (mapView == null) {
            // The map API key is read from a string resource.
            mapView = new MapView(this, ResourceStrings.getString(R.string.map_api_key));
            // Not clickable, so touches on the map do not move it while the design is edited.
            mapView.setClickable(false);
            mapController = mapView.getController();
            mapController.setZoom(17);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation can return null, for example with no fix yet. The map then keeps
        // its earlier centre.
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation != null) {
            moveMapTo(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), false, 0);
        }
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(mapParams);
        // Index 0 places the map beneath anything else put into this container.
        mapContainer.addView(mapView, 0);
        canvas.addView(mapContainer);
    }

    /**
     * Replaces the canvas with the design read from speedometerFile. A view is built for each
     * saved component, and its index is set to its list position. If parsing fails, the exception
     * is printed and an empty default design takes its place, kept as that file's design.
     */
    private void loadSpeedometer() {
        try {
            // The old views must be removed while config still points at the old design. The new
            // config is created only afterwards.
            clearCanvas();
            config = new SpeedometerConfig();
            // If the file cannot be read or parsed, this throws before any view is built, and the
            // catch blocks take over.
            config.load(speedometerFile.getAbsolutePath());
            // Attaching the file makes save write back to this same file instead of creating a new
            // one.
            config.setFile(speedometerFile);
            // Components become views in list order. The canvas draws its children in the order
            // they were added, so later components appear above earlier ones.
            for (int i = 0; i < config.getComponents().size(); i++) {
                ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(componentConfig.getWidth(),
                        componentConfig.getHeight(), componentConfig.getX(),
                        componentConfig.getY());
                // The numbers tested here are stored type codes, not picker positions. Units
                // follow Settings2.getUnit: 1 gives imperial, 2 gives nautical, and anything else
                // gives metric.
                if (componentConfig.getType() == 0) {
                    UnitValueView speedView = new UnitValueView(this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        speedView.setUnit("mph");
                    } else if (Settings2.getUnit() == 2) {
                        speedView.setUnit("knot");
                    } else {
                        speedView.setUnit("km/h");
                    }
                    speedView.setLayoutParams(lp);
                    speedView.setComponentViewListener(this);
                    speedView.setIndex(i);
                    canvas.addView(speedView);
                    // The saved hide-unit flag is applied. The options dialog offers this choice
                    // only for speed (0) and distance (1).
                    speedView.setHideUnit(componentConfig.isHideUnit());
                    componentConfig.setComponentView(speedView);
                    applyStyle(componentConfig, speedView);
                } else if (componentConfig.getType() == 1) {
                    UnitValueView distanceView = new UnitValueView(this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        distanceView.setUnit("mi");
                    } else if (Settings2.getUnit() == 2) {
                        distanceView.setUnit("nmi");
                    } else {
                        distanceView.setUnit("km");
                    }
                    distanceView.setLayoutParams(lp);
                    distanceView.setComponentViewListener(this);
                    distanceView.setIndex(i);
                    canvas.addView(distanceView);
                    distanceView.setHideUnit(componentConfig.isHideUnit());
                    applyStyle(componentConfig, distanceView);
                } else if (componentConfig.getType() == 2) {
                    ComponentView timeOfDayView = new ComponentView(this, lp, componentConfig, true);
                    // Format 0 shows 24-hour time and any other value 12-hour time with AM/PM. The
                    // text passed to setCalcSizeText has the same shape, written with eights,
                    // while setText gets the current time.
                    if (Settings2.getTimeFormat() == 0) {
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        df.setTimeZone(TimeZone.getDefault());

                        timeOfDayView.setText(df.format(new Date()));
                        timeOfDayView.setCalcSizeText("88:88");
                    } else {
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                        df.setTimeZone(TimeZone.getDefault());

                        timeOfDayView.setText(df.format(new Date()));
                        timeOfDayView.setCalcSizeText("88:88 AM");
                    }
                    timeOfDayView.setLayoutParams(lp);
                    timeOfDayView.setComponentViewListener(this);
                    timeOfDayView.setIndex(i);
                    canvas.addView(timeOfDayView);
                    applyStyle(componentConfig, timeOfDayView);
                } else if (componentConfig.getType() == 3 ||
                        componentConfig.getType() == 19 ||
                        componentConfig.getType() == 20) {
                    // Elapsed (3), stopped (19) and paused (20) time share one placeholder,
                    // 00:00:00, with 88:88:88 as the sizing text.
                    ComponentView elapsedTimeView = new ComponentView(this, lp, componentConfig, true);
                    elapsedTimeView.setText("00:00:00");
                    elapsedTimeView.setCalcSizeText("88:88:88");
                    elapsedTimeView.setLayoutParams(lp);
                    elapsedTimeView.setComponentViewListener(this);
                    elapsedTimeView.setIndex(i);
                    canvas.addView(elapsedTimeView);
                    applyStyle(componentConfig, elapsedTimeView);
                } else if (componentConfig.getType() == 4) {
                    BatteryLevelView batteryLevelView = new BatteryLevelView(this, lp, componentConfig, true);
                    // The design shows fixed sample values rather than live readings, here a
                    // battery level of 55.
                    batteryLevelView.setLevel(55);
                    batteryLevelView.setLayoutParams(lp);
                    batteryLevelView.setComponentViewListener(this);
                    batteryLevelView.setIndex(i);
                    canvas.addView(batteryLevelView);
                    applyStyle(componentConfig, batteryLevelView);
                } else if (componentConfig.getType() == 5) {
                    AccuracyView gpsAccuracyValueView = new AccuracyView(this, lp, componentConfig, true);
                    // Only unit 1 switches accuracy to feet. Nautical (2) and metric both show
                    // metres.
                    if (Settings2.getUnit() == 1) {
                        gpsAccuracyValueView.setText("88ft");
                    } else {
                        gpsAccuracyValueView.setText("88m");
                    }
                    gpsAccuracyValueView.setLayoutParams(lp);
                    gpsAccuracyValueView.setComponentViewListener(this);
                    gpsAccuracyValueView.setIndex(i);
                    canvas.addView(gpsAccuracyValueView);
                    applyStyle(componentConfig, gpsAccuracyValueView);
                } else if (componentConfig.getType() == 6) {
                    ComponentView directionView = new ComponentView(this, lp, componentConfig, true);
                    // Direction shows a fixed two-letter sample, which is also its sizing text.
                    directionView.setText("SW");
                    directionView.setCalcSizeText("SW");
                    directionView.setLayoutParams(lp);
                    directionView.setComponentViewListener(this);
                    directionView.setIndex(i);
                    canvas.addView(directionView);
                    applyStyle(componentConfig, directionView);
                } else if (componentConfig.getType() == 7) {
                    ComponentView maxSpeedView = new ComponentView(this, lp, componentConfig, true);
                    // The sample value and the sizing sample both use the user's speed decimal
                    // places, so both texts are formatted the same way.
                    maxSpeedView.setText(TimeUtils.formatDecimals(120.8, Settings2.getSpeedDecimalPlaces()));
                    maxSpeedView.setCalcSizeText(TimeUtils.formatDecimals(888.8, Settings2.getSpeedDecimalPlaces()));
                    maxSpeedView.setLayoutParams(lp);
                    maxSpeedView.setComponentViewListener(this);
                    maxSpeedView.setIndex(i);
                    canvas.addView(maxSpeedView);
                    applyStyle(componentConfig, maxSpeedView);
                } else if (componentConfig.getType() == 8) {
                    ComponentView avgSpeedView = new ComponentView(this, lp, componentConfig, true);
                    avgSpeedView.setText(TimeUtils.formatDecimals(80.8, Settings2.getSpeedDecimalPlaces()));
                    avgSpeedView.setCalcSizeText(TimeUtils.formatDecimals(888.8, Settings2.getSpeedDecimalPlaces()));
                    avgSpeedView.setLayoutParams(lp);
                    avgSpeedView.setComponentViewListener(this);
                    avgSpeedView.setIndex(i);
                    canvas.addView(avgSpeedView);
                    applyStyle(componentConfig, avgSpeedView);
                } else if (componentConfig.getType() == 9) {
                    GpsStrengthView gpsStrengthView = new GpsStrengthView(this, lp, componentConfig, true);
                    gpsStrengthView.setLayoutParams(lp);
                    gpsStrengthView.setComponentViewListener(this);
                    gpsStrengthView.setIndex(i);
                    // Signal strength shows a sample level of 2.
                    gpsStrengthView.setLevel(2);
                    canvas.addView(gpsStrengthView);
                    applyStyle(componentConfig, gpsStrengthView);
                } else if (componentConfig.getType() == 10) {
                    // Stored type 10 is analog gauge I, which is built here with no
                    // Settings2.appEnabled check.
                    AnalogGaugeView analogGaugeView = new AnalogGaugeView(this, lp, componentConfig, true);
                    analogGaugeView.setLayoutParams(lp);
                    analogGaugeView.setComponentViewListener(this);
                    analogGaugeView.setIndex(i);
                    canvas.addView(analogGaugeView);
                    applyStyle(componentConfig, analogGaugeView);
                } else if (componentConfig.getType() == 12) {
                    if (!Settings2.appEnabled) {
                        AnalogGaugeIIView analogGaugeView = new AnalogGaugeIIView(this, lp, componentConfig, true);
                        analogGaugeView.setLayoutParams(lp);
                        analogGaugeView.setComponentViewListener(this);
                        analogGaugeView.setIndex(i);
                        canvas.addView(analogGaugeView);
                        applyStyle(componentConfig, analogGaugeView);
                    }
                } else if (componentConfig.getType() == 14) {
                    if (!Settings2.appEnabled) {
                        FlashSpeedometerView flashSpeedometerView = new FlashSpeedometerView(this, lp, componentConfig, true);
                        flashSpeedometerView.setLayoutParams(lp);
                        flashSpeedometerView.setComponentViewListener(this);
                        // Unit 1 gives a 140 mph scale. Every other unit, nautical included, gives
                        // a 140 km/h scale.
                        if (Settings2.getUnit() == 1) {
                            flashSpeedometerView.setMaxSpeed(140, "mph");
                        } else {
                            flashSpeedometerView.setMaxSpeed(140, "km/h");
                        }
                        // The flash gauge takes the design background colour, which is why the
                        // background colour handler in settings updates it as well.
                        flashSpeedometerView.setSpeedometerBackgroundColor(config.getBackgroundColor());
                        flashSpeedometerView.setStartColor(componentConfig.getStartColor());
                        flashSpeedometerView.setEndColor(componentConfig.getEndColor());
                        flashSpeedometerView.setIndex(i);
                        canvas.addView(flashSpeedometerView);
                        applyStyle(componentConfig, flashSpeedometerView);
                    }
                } else if (componentConfig.getType() == 16) {
                    GraphView speedProfile = new GraphView(this, lp, componentConfig, true);
                    speedProfile.setLayoutParams(lp);
                    speedProfile.setComponentViewListener(this);
                    speedProfile.setIndex(i);
                    // setShowSample puts sample data in the graph during design. The distance
                    // profile below also sets setShowDistance.
                    speedProfile.setShowSample(true);
                    speedProfile.setGraphColor(componentConfig.getGraphColor());
                    canvas.addView(speedProfile);
                    applyStyle(componentConfig, speedProfile);
                } else if (componentConfig.getType() == 17) {
                    GraphView distanceProfile = new GraphView(this, lp, componentConfig, true);
                    distanceProfile.setShowDistance(true);
                    distanceProfile.setLayoutParams(lp);
                    distanceProfile.setComponentViewListener(this);
                    distanceProfile.setIndex(i);
                    distanceProfile.setShowSample(true);
                    distanceProfile.setGraphColor(componentConfig.getGraphColor());
                    canvas.addView(distanceProfile);
                    applyStyle(componentConfig, distanceProfile);
                } else if (componentConfig.getType() == 11) {
                    addMapContainer(lp);
                    MapComponentView mapComponentView = new MapComponentView(this, lp, componentConfig, true);
                    mapComponentView.setText("");
                    mapComponentView.setLayoutParams(lp);
                    mapComponentView.setComponentViewListener(this);
                    mapComponentView.setIndex(i);
                    canvas.addView(mapComponentView);
                    applyStyle(componentConfig, mapComponentView);
                    mapComponentView.setFrameLayout(mapContainer);
                } else if (componentConfig.getType() == 13) {
                    ComponentView textView = new ComponentView(this, lp, componentConfig, true);
                    // Custom text (type 13) uses its own stored text as both the shown text and
                    // the sizing text.
                    textView.setText(componentConfig.getText());
                    textView.setCalcSizeText(componentConfig.getText());
                    textView.setLayoutParams(lp);
                    textView.setComponentViewListener(this);
                    textView.setIndex(i);
                    canvas.addView(textView);
                    applyStyle(componentConfig, textView);
                } else if (componentConfig.getType() == 15) {
                    RectangleView rectangleView = new RectangleView(this, lp, componentConfig, true);
                    rectangleView.setLayoutParams(lp);
                    rectangleView.setComponentViewListener(this);
                    rectangleView.setIndex(i);
                    canvas.addView(rectangleView);
                    applyStyle(componentConfig, rectangleView);
                } else if (componentConfig.getType() == 18) {
                    BearingView bearingView = new BearingView(this, lp, componentConfig, true);
                    bearingView.setLayoutParams(lp);
                    bearingView.setComponentViewListener(this);
                    bearingView.setIndex(i);
                    bearingView.setBearingAvailable(true);
                    canvas.addView(bearingView);
                    applyStyle(componentConfig, bearingView);
                } else if (componentConfig.getType() == 23) {
                    CompassView compassView = new CompassView(this, lp, componentConfig, true);
                    compassView.setLayoutParams(lp);
                    compassView.setComponentViewListener(this);
                    compassView.setIndex(i);
                    // The compass is shown at 0 degrees in design mode.
                    compassView.setDegree(0);
                    canvas.addView(compassView);
                    applyStyle(componentConfig, compassView);
                } else if (componentConfig.getType() == 21) {
                    UnitValueView altitudeView = new UnitValueView(this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        altitudeView.setUnit("ft");
                    } else {
                        altitudeView.setUnit("m");
                    }
                    // Altitude shows 8888 as both the sample and the sizing text.
                    altitudeView.setText("8888");
                    altitudeView.setCalcSizeText("8888");
                    altitudeView.setLayoutParams(lp);
                    altitudeView.setComponentViewListener(this);
                    altitudeView.setIndex(i);
                    canvas.addView(altitudeView);
                    applyStyle(componentConfig, altitudeView);
                } else if (componentConfig.getType() == 22) {
                    UnitValueView odometerView = new UnitValueView(this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        odometerView.setUnit("mi");
                    } else if (Settings2.getUnit() == 2) {
                        odometerView.setUnit("nmi");
                    } else {
                        odometerView.setUnit("km");
                    }
                    // The odometer shows 88888.8 at the user's speed decimal places, as both the
                    // sample and the sizing text.
                    odometerView.setText(TimeUtils.formatDecimals(88888.8, Settings2.getSpeedDecimalPlaces()));
                    odometerView.setCalcSizeText(TimeUtils.formatDecimals(88888.8, Settings2.getSpeedDecimalPlaces()));
                    odometerView.setLayoutParams(lp);
                    odometerView.setComponentViewListener(this);
                    odometerView.setIndex(i);
                    canvas.addView(odometerView);
                    applyStyle(componentConfig, odometerView);
                }
            }
            // The child list changed, so the canvas is redrawn and measured again.
            canvas.invalidate();
            canvas.requestLayout();

            // With the views built, the design-wide state is restored: background, design mode,
            // the file's orientation, name and orientation-dependent buttons.
            gridView.setBackgroundColor(config.getBackgroundColor());
            gridView.setDesignMode(true);
            setRequestedOrientation(config.getOrientation());
            // A fresh list drops any selection carried over from the previous design.
            selectedComponents = new ArrayList<ComponentConfig>();
            gridSelected = false;
            nameView.setText(config.getName());
            updateButtonVisibility();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            resetSpeedometer();
            config.setFile(speedometerFile);
        } catch (IOException e) {
            e.printStackTrace();
            resetSpeedometer();
            config.setFile(speedometerFile);
        }
    }

    /**
     * In landscape the rotate, open, add, delete and help buttons fit inline and the overflow
     * button is hidden. In portrait they are hidden behind the overflow button, whose dialog
     * offers the same five actions. Any orientation value other than landscape is handled as
     * portrait.
     */
    private void updateButtonVisibility() {
        ImageButton rotateButton = (ImageButton) findViewById(R.id.imageButtonRotation);
        ImageButton openFileButton = (ImageButton) findViewById(R.id.imageButtonOpenFile);
        ImageButton addFileButton = (ImageButton) findViewById(R.id.imageButtonAddFile);
        ImageButton overflowButton = (ImageButton) findViewById(R.id.imageButtonOverflow);
        ImageButton deleteFileButton = (ImageButton) findViewById(R.id.imageButtonDeleteFile);
        ImageButton helpButton = (ImageButton) findViewById(R.id.imageButtonHelp);
        if (config.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            overflowButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.VISIBLE);
            openFileButton.setVisibility(View.VISIBLE);
            addFileButton.setVisibility(View.VISIBLE);
            deleteFileButton.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.VISIBLE);
        } else {
            overflowButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.GONE);
            openFileButton.setVisibility(View.GONE);
            addFileButton.setVisibility(View.GONE);
            deleteFileButton.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the picker with all 24 component kinds. A pick creates a config of default size
     * centred on the design's screen, builds its view, appends both and selects the new component.
     * A paid-only pick while Settings2.appEnabled is set, or a second map, stops early with
     * nothing added.
     */
    public void addComponent(View v) {
        View componentList = View.inflate(this, R.layout.component_list, null);
        AlertDialog.Builder componentListDialogBuilder = new AlertDialog.Builder(this);
        componentListDialogBuilder.setCancelable(true);
        if (componentList != null) {
            componentListDialogBuilder.setView(componentList);
        }
        // The dialog is created before the click listener is set, so the item handler can dismiss
        // it.
        final AlertDialog componentListDialog = componentListDialogBuilder.create();
        listView = (ListView) componentList.findViewById(R.id.listViewComponents);
        SpeedItemAdapter adapter = new SpeedItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker closes first, so a refusal shows its own message without the list
                // behind it.
                componentListDialog.dismiss();
                // The default size is 200 by 50 dp, converted to pixels for this screen.
                DisplayMetrics displayMetrics = GraphicsUtils.getDisplayMetrics(DesignActivity.this);
                int width = (int) GraphicsUtils.dpToPx(100 * 2, DesignActivity.this);
                int height = (int) GraphicsUtils.dpToPx(50, DesignActivity.this);
                int screenWidth;
                int screenHeight;
                // Screen size is taken in the design's orientation, not the device's current one:
                // landscape uses the longer side as width. With a 1080 by 1920 display and a size
                // of 400 by 100 pixels in portrait, x = (1080 - 400) / 2 = 340 and y = (1920 -
                // 100) / 2 = 910.
                if (config.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    screenHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                } else {
                    screenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
                int x = (screenWidth - width) / 2;
                int y = (screenHeight - height) / 2;
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
                ComponentConfig componentConfig = new ComponentConfig();
                componentConfig.setWidth(width);
                componentConfig.setHeight(height);
                componentConfig.setX(x);
                componentConfig.setY(y);
                // Picker positions map to stored types as follows: 0 to 9 keep their number, 10
                // becomes 13, 11 becomes 15, 12 becomes 18, 13 and 14 become 19 and 20, 15 and 16
                // become 21 and 22, 17 becomes 23, 18 becomes 11, 19 becomes 10, 20 becomes 12, 21
                // becomes 14, and 22 and 23 become 16 and 17.
                if (position == 0) {
                    componentConfig.setType(0);
                    UnitValueView speedView = new UnitValueView(DesignActivity.this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        speedView.setUnit("mph");
                    } else if (Settings2.getUnit() == 2) {
                        speedView.setUnit("knot");
                    } else {
                        speedView.setUnit("km/h");
                    }
                    speedView.setLayoutParams(lp);
                    speedView.setComponentViewListener(DesignActivity.this);
                    // size() taken before addComponent is the index this config gets once it is
                    // appended, so the view index and the list position agree.
                    speedView.setIndex(config.getComponents().size());

                    // Every branch follows the same order: style, then add the view to the canvas,
                    // then append the config. applyStyle has already bound the view to the config.
                    applyStyle(componentConfig, speedView);

                    canvas.addView(speedView);
                    config.addComponent(componentConfig);
                } else if (position == 1) {
                    componentConfig.setType(1);
                    UnitValueView distanceView = new UnitValueView(DesignActivity.this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        distanceView.setUnit("mi");
                    } else if (Settings2.getUnit() == 2) {
                        distanceView.setUnit("nmi");
                    } else {
                        distanceView.setUnit("km");
                    }
                    distanceView.setLayoutParams(lp);
                    distanceView.setComponentViewListener(DesignActivity.this);
                    distanceView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, distanceView);

                    canvas.addView(distanceView);
                    config.addComponent(componentConfig);
                } else if (position == 2) {
                    componentConfig.setType(2);
                    ComponentView timeOfDayView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    if (Settings2.getTimeFormat() == 0) {//24-hour
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        df.setTimeZone(TimeZone.getDefault());
                        timeOfDayView.setText(df.format(new Date()));
                        timeOfDayView.setCalcSizeText("88:88");
                    } else {
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                        df.setTimeZone(TimeZone.getDefault());
                        timeOfDayView.setText(df.format(new Date()));
                        timeOfDayView.setCalcSizeText("88:88 AM");
                    }
                    timeOfDayView.setLayoutParams(lp);
                    timeOfDayView.setComponentViewListener(DesignActivity.this);
                    timeOfDayView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, timeOfDayView);

                    canvas.addView(timeOfDayView);
                    config.addComponent(componentConfig);
                } else if (position == 3 || position == 13 || position == 14) {
                    if (position == 3) {
                        componentConfig.setType(3);
                    } else if (position == 13) {
                        componentConfig.setType(19);
                    } else if (position == 14) {
                        componentConfig.setType(20);
                    }

                    ComponentView elapsedTimeView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    elapsedTimeView.setCalcSizeText("88:88:88");
                    elapsedTimeView.setText("00:00:00");
                    elapsedTimeView.setLayoutParams(lp);
                    elapsedTimeView.setComponentViewListener(DesignActivity.this);
                    elapsedTimeView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, elapsedTimeView);

                    canvas.addView(elapsedTimeView);
                    config.addComponent(componentConfig);
                } else if (position == 4) {
                    componentConfig.setType(4);
                    BatteryLevelView deviceBatteryView = new BatteryLevelView(DesignActivity.this, lp, componentConfig, true);
                    deviceBatteryView.setLevel(55);
                    deviceBatteryView.setLayoutParams(lp);
                    deviceBatteryView.setComponentViewListener(DesignActivity.this);
                    deviceBatteryView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, deviceBatteryView);

                    canvas.addView(deviceBatteryView);
                    config.addComponent(componentConfig);
                } else if (position == 5) {
                    componentConfig.setType(5);

                    AccuracyView gpsAccuracyValueView = new AccuracyView(DesignActivity.this, lp, componentConfig, true);

                    if (Settings2.getUnit() == 1) {
                        gpsAccuracyValueView.setText("88ft");
                    } else {
                        gpsAccuracyValueView.setText("88m");
                    }
                    gpsAccuracyValueView.setLayoutParams(lp);
                    gpsAccuracyValueView.setComponentViewListener(DesignActivity.this);
                    gpsAccuracyValueView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, gpsAccuracyValueView);

                    canvas.addView(gpsAccuracyValueView);
                    config.addComponent(componentConfig);
                } else if (position == 6) {
                    componentConfig.setType(6);
                    ComponentView directionView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    directionView.setCalcSizeText("SW");
                    directionView.setText("SW");
                    directionView.setLayoutParams(lp);
                    directionView.setComponentViewListener(DesignActivity.this);
                    directionView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, directionView);

                    canvas.addView(directionView);
                    config.addComponent(componentConfig);
                } else if (position == 7) {
                    componentConfig.setType(7);
                    ComponentView maxSpeedView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    maxSpeedView.setCalcSizeText(TimeUtils.formatDecimals(888.8, Settings2.getSpeedDecimalPlaces()));
                    maxSpeedView.setText(TimeUtils.formatDecimals(120.8, Settings2.getSpeedDecimalPlaces()));
                    maxSpeedView.setLayoutParams(lp);
                    maxSpeedView.setComponentViewListener(DesignActivity.this);
                    maxSpeedView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, maxSpeedView);

                    canvas.addView(maxSpeedView);
                    config.addComponent(componentConfig);
                } else if (position == 8) {
                    componentConfig.setType(8);
                    ComponentView avgSpeedView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    avgSpeedView.setCalcSizeText(TimeUtils.formatDecimals(888.8, Settings2.getSpeedDecimalPlaces()));
                    avgSpeedView.setText(TimeUtils.formatDecimals(80.8, Settings2.getSpeedDecimalPlaces()));
                    avgSpeedView.setLayoutParams(lp);
                    avgSpeedView.setComponentViewListener(DesignActivity.this);
                    avgSpeedView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, avgSpeedView);

                    canvas.addView(avgSpeedView);
                    config.addComponent(componentConfig);
                } else if (position == 9) {
                    componentConfig.setType(9);
                    GpsStrengthView gpsStrengthView = new GpsStrengthView(DesignActivity.this, lp, componentConfig, true);
                    gpsStrengthView.setLayoutParams(lp);
                    gpsStrengthView.setComponentViewListener(DesignActivity.this);
                    gpsStrengthView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, gpsStrengthView);

                    canvas.addView(gpsStrengthView);
                    config.addComponent(componentConfig);
                } else if (position == 10) {
                    // A custom text starts with the word Text. It is changed later through the
                    // options dialog.
                    componentConfig.setType(13);
                    ComponentView customTextView = new ComponentView(DesignActivity.this, lp, componentConfig, true);
                    customTextView.setCalcSizeText("Text");
                    customTextView.setText("Text");
                    customTextView.setLayoutParams(lp);
                    customTextView.setComponentViewListener(DesignActivity.this);
                    customTextView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, customTextView);

                    canvas.addView(customTextView);
                    config.addComponent(componentConfig);
                } else if (position == 11) {
                    componentConfig.setType(15);
                    RectangleView rectangleView = new RectangleView(DesignActivity.this, lp, componentConfig, true);
                    rectangleView.setLayoutParams(lp);
                    rectangleView.setComponentViewListener(DesignActivity.this);
                    rectangleView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, rectangleView);

                    canvas.addView(rectangleView);
                    config.addComponent(componentConfig);
                } else if (position == 19) {
                    componentConfig.setType(10);
                    AnalogGaugeView analogGaugeView = new AnalogGaugeView(DesignActivity.this, lp, componentConfig, true);
                    analogGaugeView.setLayoutParams(lp);
                    analogGaugeView.setComponentViewListener(DesignActivity.this);
                    analogGaugeView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, analogGaugeView);

                    canvas.addView(analogGaugeView);
                    config.addComponent(componentConfig);
                } else if (position == 20) {
                    // While Settings2.appEnabled is set, the paid gauge is refused. The upgrade
                    // dialog opens, and the return skips the selection and the unsaved flag below.
                    if (Settings2.appEnabled) {
                        showUpgradeDialog();
                        return;
                    } else {
                        componentConfig.setType(12);
                        AnalogGaugeIIView analogGaugeView = new AnalogGaugeIIView(DesignActivity.this, lp, componentConfig, true);
                        analogGaugeView.setLayoutParams(lp);
                        analogGaugeView.setComponentViewListener(DesignActivity.this);
                        analogGaugeView.setIndex(config.getComponents().size());

                        applyStyle(componentConfig, analogGaugeView);

                        canvas.addView(analogGaugeView);
                        config.addComponent(componentConfig);
                    }
                } else if (position == 12) {
                    componentConfig.setType(18);
                    BearingView bearingView = new BearingView(DesignActivity.this, lp, componentConfig, true);
                    bearingView.setLayoutParams(lp);
                    bearingView.setComponentViewListener(DesignActivity.this);
                    bearingView.setIndex(config.getComponents().size());
                    bearingView.setBearingAvailable(true);

                    applyStyle(componentConfig, bearingView);

                    canvas.addView(bearingView);
                    config.addComponent(componentConfig);
                } else if (position == 17) {
                    componentConfig.setType(23);
                    CompassView compassView = new CompassView(DesignActivity.this, lp, componentConfig, true);
                    compassView.setLayoutParams(lp);
                    compassView.setComponentViewListener(DesignActivity.this);
                    compassView.setIndex(config.getComponents().size());
                    compassView.setDegree(0);

                    applyStyle(componentConfig, compassView);

                    canvas.addView(compassView);
                    config.addComponent(componentConfig);
                } else if (position == 21) {
                    if (Settings2.appEnabled) {
                        showUpgradeDialog();
                        return;
                    } else {
                        componentConfig.setType(14);
                        FlashSpeedometerView flashSpeedometerView = new FlashSpeedometerView(DesignActivity.this, lp, componentConfig, true);
                        flashSpeedometerView.setLayoutParams(lp);
                        if (Settings2.getUnit() == 1) {
                            flashSpeedometerView.setMaxSpeed(140, "mph");
                        } else {
                            flashSpeedometerView.setMaxSpeed(140, "km/h");
                        }
                        // As on load, the flash gauge takes the design background colour and the
                        // config's start and end colours.
                        flashSpeedometerView.setSpeedometerBackgroundColor(config.getBackgroundColor());
                        flashSpeedometerView.setStartColor(componentConfig.getStartColor());
                        flashSpeedometerView.setEndColor(componentConfig.getEndColor());
                        flashSpeedometerView.setComponentViewListener(DesignActivity.this);
                        flashSpeedometerView.setIndex(config.getComponents().size());

                        applyStyle(componentConfig, flashSpeedometerView);

                        canvas.addView(flashSpeedometerView);
                        config.addComponent(componentConfig);
                    }
                } else if (position == 22) {
                    componentConfig.setType(16);
                    GraphView speedProfile = new GraphView(DesignActivity.this, lp, componentConfig, true);

                    speedProfile.setLayoutParams(lp);
                    speedProfile.setComponentViewListener(DesignActivity.this);
                    speedProfile.setIndex(config.getComponents().size());
                    // Profiles show sample data while the design is edited.
                    speedProfile.setShowSample(true);
                    speedProfile.setGraphColor(componentConfig.getGraphColor());

                    applyStyle(componentConfig, speedProfile);

                    canvas.addView(speedProfile);
                    config.addComponent(componentConfig);
                } else if (position == 23) {
                    componentConfig.setType(17);
                    GraphView distanceProfile = new GraphView(DesignActivity.this, lp, componentConfig, true);
                    distanceProfile.setShowDistance(true);
                    distanceProfile.setLayoutParams(lp);
                    distanceProfile.setComponentViewListener(DesignActivity.this);
                    distanceProfile.setIndex(config.getComponents().size());
                    distanceProfile.setShowSample(true);
                    distanceProfile.setGraphColor(componentConfig.getGraphColor());

                    applyStyle(componentConfig, distanceProfile);

                    canvas.addView(distanceProfile);
                    config.addComponent(componentConfig);
                } else if (position == 18) {
                    // Only one map may be added: an existing container means a map component is
                    // already present.
                    if (mapContainer != null) {
                        Toast.makeText(DesignActivity.this, R.string.one_map_only, Toast.LENGTH_LONG).show();
                        return;
                    }
                    componentConfig.setType(11);
                    // The same steps as addMapContainer, written out here: reuse or create the
                    // MapView, centre it on the last GPS fix, and add the container before the
                    // component view so it sits beneath it.
                    mapContainer = new FrameLayout(DesignActivity.this);
                    mapContainer.setLayoutParams(lp);
                    if (mapView == null) {
                        mapView = new MapView(DesignActivity.this, ResourceStrings.getString(R.string.map_api_key));
                        mapView.setClickable(false);
                        mapController = mapView.getController();
                        mapController.setZoom(17);
                    }
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLocation != null) {
                        moveMapTo(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), false, 0);
                    }

                    FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mapView.setLayoutParams(mapParams);
                    mapContainer.addView(mapView, 0);
                    canvas.addView(mapContainer);

                    MapComponentView mapComponentView = new MapComponentView(DesignActivity.this, lp, componentConfig, true);
                    mapComponentView.setLayoutParams(lp);
                    mapComponentView.setComponentViewListener(DesignActivity.this);
                    mapComponentView.setIndex(config.getComponents().size());
                    mapComponentView.setText("");

                    applyStyle(componentConfig, mapComponentView);

                    mapComponentView.setFrameLayout(mapContainer);

                    canvas.addView(mapComponentView);
                    config.addComponent(componentConfig);
                } else if (position == 15) {
                    componentConfig.setType(21);
                    UnitValueView altitudeView = new UnitValueView(DesignActivity.this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        altitudeView.setUnit("ft");
                    } else {
                        altitudeView.setUnit("m");
                    }
                    altitudeView.setCalcSizeText("8888");
                    altitudeView.setText("8888");
                    altitudeView.setLayoutParams(lp);
                    altitudeView.setComponentViewListener(DesignActivity.this);
                    altitudeView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, altitudeView);

                    canvas.addView(altitudeView);
                    config.addComponent(componentConfig);
                } else if (position == 16) {
                    componentConfig.setType(22);
                    UnitValueView odometerView = new UnitValueView(DesignActivity.this, lp, componentConfig, true);
                    if (Settings2.getUnit() == 1) {
                        odometerView.setUnit("mi");
                    } else if (Settings2.getUnit() == 2) {
                        odometerView.setUnit("nmi");
                    } else {
                        odometerView.setUnit("km");
                    }
                    odometerView.setCalcSizeText(TimeUtils.formatDecimals(88888.8, Settings2.getSpeedDecimalPlaces()));
                    odometerView.setText(TimeUtils.formatDecimals(88888.8, Settings2.getSpeedDecimalPlaces()));
                    odometerView.setLayoutParams(lp);
                    odometerView.setComponentViewListener(DesignActivity.this);
                    odometerView.setIndex(config.getComponents().size());

                    applyStyle(componentConfig, odometerView);

                    canvas.addView(odometerView);
                    config.addComponent(componentConfig);
                }
                // Redraw and measure again after a child was added.
                canvas.invalidate();
                canvas.requestLayout();
                // The new component is always last. onTapped toggles it into the selection, keeps
                // any components already selected and drops a grid selection.
                int newComponentIndex = config.getComponents().size() - 1;
                onTapped(newComponentIndex);
                // Set last, so refused picks, which return earlier, leave the flag as it was.
                hasUnsavedChanges = true;
            }
        });
        componentListDialog.show();
    }

    /**
     * Every branch reports RESULT_OK. If the user accepts, changes are saved before the screen
     * closes; if the save fails, the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            new MessageDialogs(this).showCustom(null, ResourceStrings.getString(R.string.save_changes_question),
                    ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            save(null);
                            // A failed save keeps the screen open with the changes.
                            if (hasUnsavedChanges) return;
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Declining closes the screen without saving, so the changes are lost.
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }, R.style.AppCompatDarkEmeraldDialog);
        } else {
            // With nothing to save, the result is set first and the base class then closes the
            // activity.
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            super.onBackPressed();
        }
    }

    /**
     * Called by component views with their index and by the grid click with -1. Index -1 clears
     * every component selection and marks the grid as selected. Any other index first drops a grid
     * selection, then toggles that component in or out of the selection and recolours its border.
     * An index with no matching component changes only the grid state.
     */
    @Override
    public void onTapped(int index) {
        if (index == -1) {
            // clearSelection also resets the grid flag, so the flag is set only afterwards.
            clearSelection();
            gridSelected = true;
            gridView.setBorderColor(selectionColor);
        } else {
            if (gridSelected) {
                gridView.setBorderColor(defaultBorderColor);
                gridSelected = false;
            }
            // The list is scanned for position index instead of read at that index, so an index
            // out of range selects nothing.
            for (int i = 0; i < config.getComponents().size(); i++) {
                ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
                if (i == index) {
                    if (!selectedComponents.contains(componentConfig)) {
                        selectedComponents.add(componentConfig);
                        componentConfig.getComponentView().setBorderColor(selectionColor);
                    } else {
                        // A second tap on a selected component removes it from the selection.
                        selectedComponents.remove(componentConfig);
                        componentConfig.getComponentView().setBorderColor(defaultBorderColor);
                    }
                }
            }
        }
    }

    /**
     * Removes each selected component's view and config and then clears the selection. A deleted
     * map also takes its container off the canvas, while the MapView object is kept for a later
     * map. config.updateIndices is called afterwards, because removals shift the positions that
     * view indices must match.
     */
    public void deleteComponent(View v) {
        if (selectedComponents.size() == 0) {
            Toast.makeText(this, ResourceStrings.getString(R.string.no_comp_selected), Toast.LENGTH_SHORT).show();
        } else {
            // The selection list is only read inside the loop and cleared after it, so every
            // selected entry is visited.
            for (int index = 0; index < selectedComponents.size(); index++) {
                ComponentConfig component = selectedComponents.get(index);
                canvas.removeView(component.getComponentView());
                config.getComponents().remove(component);
                // Only the map has an extra container that must also be removed.
                if (component.getType() == 11 && mapContainer != null) {
                    mapContainer.removeView(mapView);
                    canvas.removeView(mapContainer);
                    mapContainer = null;
                }
            }
            config.updateIndices();
            canvas.invalidate();
            canvas.requestLayout();
            selectedComponents.clear();
            hasUnsavedChanges = true;
        }
    }

    /**
     * Resets every component border, the grid border and both kinds of selection. A config can
     * have no view, for a paid gauge skipped on load, hence the null check.
     */
    public void clearSelection() {
        for (int i = 0; i < config.getComponents().size(); i++) {
            ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
            if (componentConfig.getComponentView() != null) {
                componentConfig.getComponentView().setBorderColor(defaultBorderColor);
            }
        }
        gridView.setBorderColor(defaultBorderColor);
        gridSelected = false;
        selectedComponents.clear();
    }

    /**
     * Moves the selected components to the start of the list, which is the bottom of the drawing
     * order, and rebuilds the canvas in the new order. Each selected config is moved to index 0 in
     * selection order, so the last one selected ends lowest. Example: list [A, B, C, D] with
     * selection [C, A] becomes [C, A, B, D], then [A, C, B, D]. The selection stays as it was.
     */
    public void sendToBack(View v) {
        if (selectedComponents.size() == 0) {
            Toast.makeText(this, ResourceStrings.getString(R.string.no_comp_selected), Toast.LENGTH_SHORT).show();
        } else {
            // All views come off first, because adding them back in list order is what sets the
            // new drawing order.
            clearCanvas();
            for (int i = 0; i < selectedComponents.size(); i++) {
                ComponentConfig componentConfig = selectedComponents.get(i);
                // Removing and then inserting at 0 moves the config without making a duplicate.
                config.getComponents().remove(componentConfig);
                config.getComponents().add(0, componentConfig);
            }
            for (int i = 0; i < config.getComponents().size(); i++) {
                ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
                // A pro gauge opened in the free version has no view to put back.
                if (componentConfig.getComponentView() == null) continue;
                // The order changed, so each view is given its new position as its index.
                componentConfig.getComponentView().setIndex(i);
                if (componentConfig.getType() == 11) {
                    // A map needs a fresh container at its bounds, added just before its view so
                    // it stays directly beneath it.
                    addMapContainer(componentConfig.getComponentView().getParams());
                    MapComponentView mapComponentView = (MapComponentView) componentConfig.getComponentView();
                    mapComponentView.setFrameLayout(mapContainer);
                }
                // Added back in list order, so each view lands above the ones before it.
                canvas.addView(componentConfig.getComponentView());
            }
            canvas.invalidate();
            canvas.requestLayout();
            hasUnsavedChanges = true;
        }
    }

    /**
     * Opens one of two editors: the design-wide dialog when the grid is selected, otherwise the
     * component options dialog for the current selection. With nothing selected, only a toast
     * appears.
     */
    public void settings(View v) {
        if (gridSelected) {
            // The design-wide dialog starts with the current background colour in its dot and the
            // current name in its text line.
            View speedometerSettings = View.inflate(this, R.layout.speedometer_settings, null);
            final DotView dotView = (DotView) speedometerSettings.findViewById(R.id.dotViewBackgroundColor);
            dotView.setColor(config.getBackgroundColor());
            final TextView dialogNameView = (TextView) speedometerSettings.findViewById(R.id.textViewSpeedometerName2);
            dialogNameView.setText(config.getName());

            RelativeLayout backgroundColorLayout = (RelativeLayout) speedometerSettings.findViewById(R.id.relativeLayoutBackgroundColor);
            backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picked colour updates the config, the grid, the dot in this dialog and
                    // every flash gauge that has a view, since that gauge was built with the
                    // design background colour.
                    showColorPicker(config.getBackgroundColor(), new ColorPickerDialog.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int color) {
                            config.setBackgroundColor(color);
                            gridView.setBackgroundColor(color);
                            dotView.setColor(config.getBackgroundColor());
                            for (int i = 0; i < config.getComponents().size(); i++) {
                                ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
                                if (componentConfig.getType() == 14 && componentConfig.getComponentView() != null) {
                                    componentConfig.getComponentView().setBackgroundColor(color);
                                }
                            }
                            hasUnsavedChanges = true;
                        }
                    });
                }
            });
            RelativeLayout speedometerNameLayout = (RelativeLayout) speedometerSettings.findViewById(R.id.relativeLayoutSpeedometerName);
            speedometerNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final InputDialog inputDialog = new InputDialog(DesignActivity.this);
                    // The input starts with the current name. OK copies the entered text to the
                    // config, to the name on the canvas and to this dialog's name line, while
                    // cancel leaves everything unchanged.
                    inputDialog.showDialog(null, null, ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), config.getName(),
                            new android.content.DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    config.setName(inputDialog.getInputText());
                                    nameView.setText(config.getName());

                                    dialogNameView.setText(config.getName());

                                    hasUnsavedChanges = true;
                                }
                            }, new android.content.DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, null, R.style.AppCompatDarkEmeraldDialog);
                }
            });

            AlertDialog.Builder speedometerSettingsDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatDarkEmeraldDialog);
            speedometerSettingsDialogBuilder.setCancelable(true);
            speedometerSettingsDialogBuilder.setTitle(ResourceStrings.getString(R.string.speedometer));
            if (speedometerSettings != null) {
                speedometerSettingsDialogBuilder.setView(speedometerSettings);
            }
            speedometerSettingsDialogBuilder.create().show();
        } else if (selectedComponents.size() == 0) {
            Toast.makeText(this, ResourceStrings.getString(R.string.no_comp_selected), Toast.LENGTH_SHORT).show();
        } else {
            // The first selected component supplies the title and the starting values. With
            // several selected the title stays null, and the text, flash, graph and hide-unit
            // options are hidden.
            ComponentConfig selectedComponent = selectedComponents.get(0);
            String title = null;
            // Titles follow the stored type codes rather than picker positions. Direction uses a
            // different string here than in the picker.
            if (selectedComponents.size() == 1) {
                switch (selectedComponent.getType()) {
                    case 0:
                        title = ResourceStrings.getString(R.string.speedLabel2);
                        break;
                    case 1:
                        title = ResourceStrings.getString(R.string.distanceLabel2);
                        break;
                    case 2:
                        title = ResourceStrings.getString(R.string.timeLabel2);
                        break;
                    case 3:
                        title = ResourceStrings.getString(R.string.elapsedTimeLabel);
                        break;
                    case 4:
                        title = ResourceStrings.getString(R.string.batteryLevelLabel);
                        break;
                    case 5:
                        title = ResourceStrings.getString(R.string.accuracyLabel);
                        break;
                    case 6:
                        title = ResourceStrings.getString(R.string.directionLabel);
                        break;
                    case 7:
                        title = ResourceStrings.getString(R.string.maxSpeedLabel3);
                        break;
                    case 8:
                        title = ResourceStrings.getString(R.string.avg_speed);
                        break;
                    case 9:
                        title = ResourceStrings.getString(R.string.gps_strength);
                        break;
                    case 10:
                        title = ResourceStrings.getString(R.string.analog_speedometer) + " I";
                        break;
                    case 12:
                        title = ResourceStrings.getString(R.string.analog_speedometer) + " II";
                        break;
                    case 13:
                        title = ResourceStrings.getString(R.string.text);
                        break;
                    case 19:
                        title = ResourceStrings.getString(R.string.stoppedTimeLabel).replace(":", "");
                        break;
                    case 20:
                        title = ResourceStrings.getString(R.string.pausedTimeLabel).replace(":", "");
                        break;
                    case 23:
                        title = ResourceStrings.getString(R.string.compassLabel);
                        break;
                    case 11:
                        title = ResourceStrings.getString(R.string.map);
                        break;
                    case 15:
                        title = ResourceStrings.getString(R.string.rectangle);
                        break;
                    case 18:
                        title = ResourceStrings.getString(R.string.bearing);
                        break;
                    case 21:
                        title = ResourceStrings.getString(R.string.altitudeLabel).replace(":", "");
                        break;
                    case 22:
                        title = ResourceStrings.getString(R.string.odometer).replace(":", "");
                        break;
                    case 14:
                        title = ResourceStrings.getString(R.string.flash_speedometer);
                        break;
                    case 16:
                        title = ResourceStrings.getString(R.string.speedProfileLabel);
                        break;
                    case 17:
                        title = ResourceStrings.getString(R.string.distanceProfileLabel);
                        break;
                }
            }
            ComponentOptionsDialog dialog = new ComponentOptionsDialog(this, title);
            dialog.setTextColor(selectedComponent.getTextColor());
            dialog.setTypeface(selectedComponent.getTypeface());
            // Each type-specific option appears only for a single component of the matching type:
            // text for 13, flash colours for 14, graph colour for 16 and 17, hide unit for 0 and
            // 1. This is what lets the callbacks below cast the first selected view.
            if (selectedComponents.size() > 1 || selectedComponent.getType() != 13) {
                dialog.hideTextOption();
            } else {
                dialog.setText(selectedComponent.getText());
            }
            // Typeface is hidden if any selected component is a rectangle, even within a mixed
            // selection.
            if (hasComponentType(15)) {
                dialog.hideTypefaceOption();
            }
            if (selectedComponents.size() > 1 || selectedComponent.getType() != 14) {
                dialog.hideFlashColorOptions();
            } else {
                dialog.setStartColor(selectedComponent.getStartColor());
                dialog.setEndColor(selectedComponent.getEndColor());
            }
            if (selectedComponents.size() > 1 || (selectedComponent.getType() != 16 && selectedComponent.getType() != 17)) {
                dialog.hideGraphColorOption();
            } else {
                dialog.setGraphColor(selectedComponent.getGraphColor());
            }
            if (selectedComponents.size() > 1 || (selectedComponent.getType() != 0 && selectedComponent.getType() != 1)) {
                dialog.hideHideUnitOption();
            } else {
                dialog.setHideUnit(selectedComponent.isHideUnit());
            }

            // Changes come back through the DesignListener methods at the end of this class.
            dialog.setDesignListener(this);
            dialog.show();
        }
    }

    /**
     * Reports whether any selected component has the given stored type, stopping at the first
     * match. An empty selection gives false.
     */
    private boolean hasComponentType(int type) {
        boolean hasIt = false;
        for (int i = 0; i < selectedComponents.size(); i++) {
            ComponentConfig componentConfig = selectedComponents.get(i);
            if (componentConfig.getType() == type) {
                hasIt = true;
                break;
            }
        }
        return hasIt;
    }

    /**
     * Opens the colour picker at the given starting colour with the alpha slider hidden. The
     * listener receives the colour that is picked.
     */
    protected void showColorPicker(int initialColor, ColorPickerDialog.OnColorChangedListener listener) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, initialColor);
        colorPickerDialog.setOnColorChangedListener(listener);
        colorPickerDialog.setAlphaSliderVisible(false);
        colorPickerDialog.show();
    }

    /**
     * Switches the design between landscape and portrait and applies the new orientation to the
     * screen at once. Any stored value other than landscape is handled as portrait, so it switches
     * to landscape. Component positions are not changed.
     */
    public void changeRotation(View v) {
        if (config.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            config.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(config.getOrientation());
        } else {
            config.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(config.getOrientation());
        }
        updateButtonVisibility();
        hasUnsavedChanges = true;
    }

    /**
     * Toggles between editing and preview. Every existing component view and the grid get the new
     * mode, the button icon changes, and all editing buttons and the name are hidden in preview. v
     * must be the preview ImageButton, because it is cast to set the icon.
     */
    public void preview(View v) {
        designMode = !designMode;
        for (int i = 0; i < config.getComponents().size(); i++) {
            ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
            if (componentConfig.getComponentView() != null) {
                componentConfig.getComponentView().setDesignMode(designMode);
            }
        }
        gridView.setDesignMode(designMode);
        ImageButton previewButton = (ImageButton) v;
        previewButton.setImageResource(designMode ? R.drawable.ic_preview : R.drawable.ic_preview_pressed);
        setButtonsVisible(designMode);
    }

    /**
     * Slides the button row out or in. On the way out, the row is set to GONE only when the
     * animation ends, so it stays visible while sliding. On the way in, it is set to VISIBLE
     * before the animation starts.
     */
    public void toggleMenu(View v) {
        final LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
        if (layoutButtons.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutButtons.setVisibility(View.GONE);
                }
            });
            layoutButtons.startAnimation(anim);
            ImageButton toggleButton = (ImageButton) v;
            toggleButton.setImageResource(R.drawable.down_arrow_selector);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            layoutButtons.setVisibility(View.VISIBLE);
            layoutButtons.startAnimation(anim);
            ImageButton toggleButton = (ImageButton) v;
            toggleButton.setImageResource(R.drawable.up_arrow_selector);
        }
    }

    /**
     * Writes the whole design as XML to its file. A design without a file first gets a new one in
     * the design folder, named with a random UUID. The display size at save time is stored with
     * the design. Only a completed write clears hasUnsavedChanges. An IOException is just printed,
     * and callers notice it by the flag still being set.
     */
    public void save(View v) {
        if (config != null) {
            try {
                if (config.getFile() == null) {
                    File file = new File(getSpeedometerDir(), UUID.randomUUID().toString() + ".xml");
                    config.setFile(file);
                }
                DisplayMetrics displayMetrics = GraphicsUtils.getDisplayMetrics(this);
                config.setScreenWidth(displayMetrics.widthPixels);
                config.setScreenHeight(displayMetrics.heightPixels);

                // FileWriter replaces any earlier content of the file.
                BufferedWriter writer = new BufferedWriter(new FileWriter(config.getFile()));
                writer.write(config.toXml());
                writer.close();
                // The confirmation appears only after the write and close have completed.
                Toast.makeText(this, ResourceStrings.getString(R.string.speedometer_saved), Toast.LENGTH_SHORT).show();
                hasUnsavedChanges = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows, in a dialog, the five file and layout actions that portrait hides from the toolbar.
     * Each button first dismisses the dialog through overflowDialog, then calls the toolbar action
     * with a null view, which none of those actions reads.
     */
    public void openOverflow(View v) {
        View overflowMenu = View.inflate(this, R.layout.design_overflow_menu, null);
        ImageButton rotateButton = (ImageButton) overflowMenu.findViewById(R.id.imageButtonRotation);
        ImageButton openFileButton = (ImageButton) overflowMenu.findViewById(R.id.imageButtonOpenFile);
        ImageButton addFileButton = (ImageButton) overflowMenu.findViewById(R.id.imageButtonAddFile);
        ImageButton deleteFileButton = (ImageButton) overflowMenu.findViewById(R.id.imageButtonDeleteFile);
        ImageButton helpButton = (ImageButton) overflowMenu.findViewById(R.id.imageButtonHelp);

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowDialog.dismiss();
                changeRotation(null);
            }
        });
        openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowDialog.dismiss();
                openSpeedometer(null);
            }
        });
        addFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowDialog.dismiss();
                addSpeedometer(null);
            }
        });
        deleteFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowDialog.dismiss();
                deleteSpeedometer(null);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowDialog.dismiss();
                help(null);
            }
        });
        // showViewDialog returns the dialog it shows, which is kept for the handlers above.
        overflowDialog = DialogUtils.showViewDialog(this, overflowMenu, true, R.style.AppCompatDarkEmeraldDialog);
    }

    /**
     * Clears the canvas like clearCanvas and replaces config with a fresh default design that has
     * no file. The next save therefore creates a new file, unless a caller attaches one, as
     * loadSpeedometer's catch blocks do.
     */
    private void resetSpeedometer() {
        for (int i = 0; i < config.getComponents().size(); i++) {
            ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(i);
            canvas.removeView(componentConfig.getComponentView());
        }
        if (mapContainer != null && mapView != null) {
            mapContainer.removeView(mapView);
            canvas.removeView(mapContainer);
            mapContainer = null;
        }
        canvas.invalidate();
        canvas.requestLayout();

        config = new SpeedometerConfig();
        gridView.setBackgroundColor(config.getBackgroundColor());
        setRequestedOrientation(config.getOrientation());
        selectedComponents = new ArrayList<ComponentConfig>();
        gridSelected = false;
        nameView.setText(config.getName());
    }

    /**
     * Offers the upgrade. Accepting opens the paid app's store listing through a market: URI.
     */
    private void showUpgradeDialog() {
        MessageDialogs upgradeDialog = new MessageDialogs(this);
        upgradeDialog.showChoice(
                null,
                ResourceStrings.getString(R.string.full_version_feature),
                ResourceStrings.getString(R.string.upgrade),
                ResourceStrings.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + "com.garretra.youspeedometer.pro")));
                        } catch (ActivityNotFoundException anfe) {
                            // If no installed app handles market: URIs, the same listing opens as
                            // a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + "com.garretra.youspeedometer.pro")));
                        }

                    }
                });
    }


    /**
     * New designs are a paid feature. After the optional save, the canvas is reset, unless that
     * save failed.
     */
    public void addSpeedometer(View v) {
        if (Settings2.appEnabled) {
            showUpgradeDialog();
        } else {
            if (hasUnsavedChanges) {
                new MessageDialogs(this).showCustom(null, ResourceStrings.getString(R.string.save_changes_question),
                        ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                save(null);
                                if (hasUnsavedChanges) return;
                                resetSpeedometer();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetSpeedometer();
                            }
                        }, R.style.AppCompatDarkEmeraldDialog);
            } else {
                resetSpeedometer();
            }
        }
    }

    /**
     * After confirmation, deletes the current design's file and opens the first remaining file, or
     * a fresh default design if none remain. A design that has never been saved has no file, and
     * OK then does nothing.
     */
    public void deleteSpeedometer(View v) {
        new MessageDialogs(this).showCustom(null, ResourceStrings.getString(R.string.delete_speedometer_question),
                ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.getFile() != null) {
                            if (config.getFile().exists()) config.getFile().delete();
                            File[] files = getSpeedometerDir().listFiles();
                            if (files != null && files.length > 0) {
                                // files[0] is whichever file the listing returns first, since the
                                // listing order is not defined.
                                speedometerFile = files[0];
                                loadSpeedometer();
                            } else {
                                resetSpeedometer();
                            }
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, R.style.AppCompatDarkEmeraldDialog);
    }

    /**
     * Lists every design file by its stored name and loads the one that is tapped. With no files,
     * or a folder that cannot be listed, nothing is shown.
     */
    private void openSpeedometer() {
        final File[] files = getSpeedometerDir().listFiles();
        if (files != null && files.length != 0) {
            View fileList = View.inflate(this, R.layout.file_list, null);
            AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(this);
            listDialogBuilder.setCancelable(true);
            if (fileList != null) {
                listDialogBuilder.setView(fileList);
            }
            final AlertDialog listDialog = listDialogBuilder.create();
            listView = (ListView) fileList.findViewById(R.id.listViewFiles);
            // Each file is parsed only to read its name. A file that fails to parse still appears,
            // under the name of a fresh default config.
            String[] listItems = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                SpeedometerConfig speedometerConfig = new SpeedometerConfig();
                try {
                    speedometerConfig.load(files[i].getAbsolutePath());
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // listItems is filled in the same order as files, so a tapped position indexes
                // files directly.
                listItems[i] = speedometerConfig.getName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listDialog.dismiss();
                    speedometerFile = files[position];
                    loadSpeedometer();
                }
            });
            listDialog.show();
        }
    }

    /**
     * Entry point from the toolbar or the overflow dialog. With unsaved changes it asks to save
     * first, and shows the file list only if that save succeeded or saving was declined.
     */
    public void openSpeedometer(View v) {
        if (hasUnsavedChanges) {
            new MessageDialogs(this).showCustom(null, ResourceStrings.getString(R.string.save_changes_question),
                    ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            save(null);
                            if (hasUnsavedChanges) return;
                            openSpeedometer();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openSpeedometer();
                        }
                    }, R.style.AppCompatDarkEmeraldDialog);
        } else {
            openSpeedometer();
        }
    }

    /**
     * Shows or hides every editing control and the design name, for preview.
     */
    private void setButtonsVisible(boolean visible) {
        ImageButton addButton = (ImageButton) findViewById(R.id.imageButtonAdd);
        ImageButton crossButton = (ImageButton) findViewById(R.id.imageButtonCross);
        ImageButton rotateButton = (ImageButton) findViewById(R.id.imageButtonRotation);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
        ImageButton openFileButton = (ImageButton) findViewById(R.id.imageButtonOpenFile);
        ImageButton saveButton = (ImageButton) findViewById(R.id.imageButtonSave);
        ImageButton addFileButton = (ImageButton) findViewById(R.id.imageButtonAddFile);
        ImageButton toggleMenuButton = (ImageButton) findViewById(R.id.imageButtonToggleMenu);
        ImageButton overflowButton = (ImageButton) findViewById(R.id.imageButtonOverflow);
        ImageButton deleteFileButton = (ImageButton) findViewById(R.id.imageButtonDeleteFile);
        ImageButton helpButton = (ImageButton) findViewById(R.id.imageButtonHelp);
        ImageButton sendToBackButton = (ImageButton) findViewById(R.id.imageButtonSendToBack);

        if (visible) {
            addButton.setVisibility(View.VISIBLE);
            crossButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            openFileButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            addFileButton.setVisibility(View.VISIBLE);
            toggleMenuButton.setVisibility(View.VISIBLE);
            overflowButton.setVisibility(View.VISIBLE);
            deleteFileButton.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.VISIBLE);
            sendToBackButton.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            // After showing everything, updateButtonVisibility hides again the buttons that do not
            // belong to the current orientation.
            updateButtonVisibility();
        } else {
            addButton.setVisibility(View.GONE);
            crossButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            openFileButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            addFileButton.setVisibility(View.GONE);
            toggleMenuButton.setVisibility(View.GONE);
            overflowButton.setVisibility(View.GONE);
            deleteFileButton.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            sendToBackButton.setVisibility(View.GONE);

            nameView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by a component view being dragged, with its index and an offset. The dragged
     * component is skipped in the loop below. Every other selected component is moved by the same
     * offset and its config gets the new x and y, so a group is dragged together. A map's
     * container is given the component's params each time so it follows.
     */
    @Override
    public void onDragged(int index, int xOffset, int yOffset) {
        hasUnsavedChanges = true;
        ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(index);
        if (componentConfig.getType() == 11) {
            mapContainer.setLayoutParams(componentConfig.getComponentView().getParams());
            mapContainer.invalidate();
        }
        // Dragging an unselected component first adds it to the selection, so it moves together
        // with anything already selected.
        if (!selectedComponents.contains(componentConfig)) {
            selectedComponents.add(componentConfig);
            componentConfig.getComponentView().setBorderColor(selectionColor);
        }
        // move the other selected components along with the dragged one
        for (int i = 0; i < selectedComponents.size(); i++) {
            componentConfig = selectedComponents.get(i);
            if (componentConfig.getComponentView().getIndex() != index) {
                AbsoluteLayout.LayoutParams lp = componentConfig.getComponentView().getParams();
                // Example: an offset of (12, -5) moves a selected view at (100, 200) to (112,
                // 195), in both its params and its config.
                lp.x += xOffset;
                lp.y += yOffset;
                componentConfig.getComponentView().setLayoutParams(lp);
                componentConfig.setX(lp.x);
                componentConfig.setY(lp.y);
                if (componentConfig.getType() == 11) {
                    mapContainer.setLayoutParams(componentConfig.getComponentView().getParams());
                    mapContainer.invalidate();
                }
            }
        }
    }

    /**
     * Called by a resized component view. It marks the design as changed, gives a map's container
     * the component's new params, and adds the component to the selection if it is not there yet.
     */
    @Override
    public void onResized(int index, int width, int height) {
        hasUnsavedChanges = true;
        ComponentConfig componentConfig = (ComponentConfig) config.getComponents().get(index);
        if (componentConfig.getType() == 11) {
            mapContainer.setLayoutParams(componentConfig.getComponentView().getParams());
            mapContainer.invalidate();
        }
        if (!selectedComponents.contains(componentConfig)) {
            selectedComponents.add(componentConfig);
            componentConfig.getComponentView().setBorderColor(selectionColor);
        }
    }

    /**
     * Returns the design folder on external storage and creates it if needed. When it cannot be
     * made, the folder is still returned: listing it gives null and writing into it fails.
     */
    public static File getSpeedometerDir() {
        // A fixed folder below the external storage root, used by the load, list, save and delete
        // paths.
        File file = new File(Environment.getExternalStorageDirectory(), "YouSpeedometer/Design");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void help(View v) {
        startActivity(new Intent(this, DesignHelpActivity.class));
    }

    /**
     * Returns false, since this screen shows no route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Centres the map on a position with an animation and updates the location marker. Nothing
     * happens if the MapView does not exist yet.
     */
    private void moveMapTo(double lat, double lng, boolean route, float direction) {
        // GeoPoint takes whole microdegrees, so a latitude of 51.5 becomes 51500000. The int cast
        // drops any fraction toward zero.
        GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
        if (mapView != null) {
            mapView.invalidate();
            mapController = mapView.getController();
            mapController.animateTo(geoPoint);
            List<Overlay> mapOverlays = mapView.getOverlays();
            if (mapOverlays.size() > 0) {
                // Overlay 0 is taken to be the location marker. Within this class, the else branch
                // below is the only place an overlay is added.
                MapLocationOverlay locationOverlay = (MapLocationOverlay) mapOverlays.get(0);
                locationOverlay.setLatitude(lat);
                locationOverlay.setLongitude(lng);
                locationOverlay.setRoute(route);
                locationOverlay.setDirection(direction);
                mapView.invalidate();
            } else {
                MapLocationOverlay locationOverlay = new MapLocationOverlay(this);
                locationOverlay.setLatitude(lat);
                locationOverlay.setLongitude(lng);
                locationOverlay.setRoute(route);
                locationOverlay.setDirection(direction);
                mapOverlays.add(locationOverlay);
                mapView.invalidate();
            }
        }
    }

    /**
     * Applies the chosen text colour to every selected component, in both its config and its view.
     */
    @Override
    public void onTextColorChanged(int color) {
        for (int i = 0; i < selectedComponents.size(); i++) {
            ComponentConfig componentConfig = selectedComponents.get(i);
            componentConfig.setTextColor(color);
            componentConfig.getComponentView().setTextColor(color);
            hasUnsavedChanges = true;
        }
    }

    /**
     * Applies the font to each selected component whose stored font differs. The design is marked
     * as changed only if at least one component differed.
     */
    @Override
    public void onTypefaceChanged(String typeface) {
        for (int i = 0; i < selectedComponents.size(); i++) {
            ComponentConfig componentConfig = selectedComponents.get(i);
            if (!componentConfig.getTypeface().equals(typeface)) {
                componentConfig.setTypeface(typeface);
                componentConfig.getComponentView().setTypeFace(FontCache.loadFont(getAssets(), typeface, Typeface.DEFAULT));
                hasUnsavedChanges = true;
            }
        }
    }

    /**
     * The text option is offered only for a single custom text (13), so the first selected
     * component is the target. The sizing text is set and updateTextSize is run before the new
     * text is shown.
     */
    @Override
    public void onTextChanged(String customText) {
        ComponentConfig componentConfig = selectedComponents.get(0);
        componentConfig.setText(customText);
        componentConfig.getComponentView().setCalcSizeText(customText);
        componentConfig.getComponentView().updateTextSize();
        componentConfig.getComponentView().setText(customText);
        hasUnsavedChanges = true;
    }

    /**
     * Flash colour options are offered only for a single type 14 selection, so element 0 is that
     * gauge and the cast holds.
     */
    @Override
    public void onStartColorChanged(int color) {
        ComponentConfig componentConfig = selectedComponents.get(0);
        componentConfig.setStartColor(color);
        FlashSpeedometerView flashSpeedometerView = (FlashSpeedometerView) componentConfig.getComponentView();
        flashSpeedometerView.setStartColor(color);
        hasUnsavedChanges = true;
    }

    /**
     * Offered under the same conditions as onStartColorChanged, for the end colour.
     */
    @Override
    public void onEndColorChanged(int color) {
        ComponentConfig componentConfig = selectedComponents.get(0);
        componentConfig.setEndColor(color);
        FlashSpeedometerView flashSpeedometerView = (FlashSpeedometerView) componentConfig.getComponentView();
        flashSpeedometerView.setEndColor(color);
        hasUnsavedChanges = true;
    }

    /**
     * Offered only for a single speed or distance profile (16 or 17). Both are built as GraphView,
     * so the cast holds.
     */
    @Override
    public void onGraphColorChanged(int color) {
        ComponentConfig componentConfig = selectedComponents.get(0);
        componentConfig.setGraphColor(color);
        GraphView graphView = (GraphView) componentConfig.getComponentView();
        graphView.setGraphColor(color);
        hasUnsavedChanges = true;
    }

    /**
     * Offered only for a single speed or distance component (0 or 1). Both are built as
     * UnitValueView, so the cast holds.
     */
    @Override
    public void onHideUnitChanged(boolean hideUnit) {
        ComponentConfig componentConfig = selectedComponents.get(0);
        componentConfig.setHideUnit(hideUnit);
        UnitValueView unitValueView = (UnitValueView) componentConfig.getComponentView();
        unitValueView.setHideUnit(hideUnit);
        hasUnsavedChanges = true;
    }
}
