/*
 * Draws, over a GoogleMap, a recorded track and the details of one point on it. Each onDraw turns
 * every LocationFix2 in the track into screen pixels through the map's current projection. It
 * joins the points with a translucent red line, pins long stops, flags the last point and marks
 * the current point with a dot or a triangle. It then fills a two-row strip at the top with that
 * point's latitude, longitude, speed, time, distance and altitude. setMap, setTrack and
 * setCurrentTrackPoint must all be called first, since only a null map stops drawing.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrackMapOverlayView extends View{
	private GoogleMap map;	
	private ArrayList<LocationFix2> track;
	private LocationFix2 currentTrackPoint;
	private Bitmap flagBitmap;
	private Bitmap pinBitmap;
	private Paint paint;
	private String longitudeLabel;
	private String latitudeLabel;
	private String speedLabel;
	private String timeLabel;
	private String distanceLabel;
	private String altitudeLabel;
	private float markerSize;//radius of the triangle
	/**
	 * Radius of the dot drawn for a point at rest; it is also passed to the triangle drawer.
	 */
	private float dotRadius;
	private boolean formatDateExtra = false; //True to use the extended date format
	/**
	 * Set in onMeasure; mapWidth is how wide the strip background is drawn.
	 */
	private int mapWidth;
	private int mapHeight;
	/**
	 * These starting values are replaced in initResources with the pixel sizes of 8, 8 and 18 dp.
	 */
	private int horizontalPadding = 15;
	private int verticalPadding = 15;
	private int lineSpacing = 55;
	
	public TrackMapOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}
	
	/**
	 * The result depends on the map's camera at that moment, so points are converted again on
	 * every draw.
	 */
	private Point toScreenPoint(Projection mapProjection, double latInDeg, double lngInDeg){
		return mapProjection.toScreenLocation(new LatLng(latInDeg, lngInDeg));
	}



	/**
	 * Called once from the constructor to load the two marker bitmaps, the label strings, the
	 * shared paint and the pixel sizes.
	 */
	private void initResources() {
		Resources resources = getContext().getResources();
		flagBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_flag);
		pinBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_yellow_pin);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		int width = (int) GraphicsUtils.dpToPx(2.5f,getContext());
		paint.setStrokeWidth(width);
		longitudeLabel = resources.getString(R.string.longitudeLabel);	
		latitudeLabel = resources.getString(R.string.latitudeLabel);
		speedLabel = resources.getString(R.string.speedLabel2);
		timeLabel = resources.getString(R.string.timeLabel2);
		distanceLabel = resources.getString(R.string.distanceLabel2);
		altitudeLabel = resources.getString(R.string.altitudeLabel);
		markerSize = GraphicsUtils.dpToPx(15.0f, getContext());
		dotRadius = GraphicsUtils.dpToPx(7.0f, getContext());
		horizontalPadding = (int) GraphicsUtils.dpToPx(8, getContext());
		verticalPadding = (int) GraphicsUtils.dpToPx(8, getContext());
		lineSpacing = (int) GraphicsUtils.dpToPx(18, getContext());
	}

	/**
	 * EXACTLY gives the spec size. Otherwise the display height is used, capped at the spec size
	 * under AT_MOST, so AT_MOST 600 on a 1920 px display gives 600. UNSPECIFIED gives the full
	 * display height.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);	 
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			result = display.getHeight();		 
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Same rules as measureHeight, applied to the display width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);	 
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			result = display.getWidth();		 
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(map==null){
			return;
		}
		canvas.drawColor(Color.TRANSPARENT);
		// The projection is read once, so every point in this frame uses the same camera.
		Projection mapProjection = map.getProjection();
		Point  lastPoint = null;
		paint.setColor(Color.RED);
		// setColor also sets alpha, so the alpha of 90 out of 255 must come after it to make the
		// line translucent.
		paint.setAlpha(90);
		paint.setStyle(Style.STROKE);	
		// Each point is drawn as a line to the next one; after the loop, lastPoint holds the final
		// point. The track must hold at least one point, or lastPoint stays null when the flag is
		// drawn.
		for (int i = 0; i < track.size(); i++) {
			LocationFix2 pt = track.get(i);
			lastPoint = toScreenPoint(mapProjection, pt.getLatitude(), pt.getLongitude());		
			if(i<track.size()-1){
				LocationFix2 nextPt = track.get(i+1);
				Point nextScreenPoint = toScreenPoint(mapProjection, nextPt.getLatitude(), nextPt.getLongitude());
				canvas.drawLine(lastPoint.x, lastPoint.y, nextScreenPoint.x, nextScreenPoint.y, paint);
			}
			// Pins are only drawn for points that start a long stop, centred horizontally with their
			// bottom edge on the point.
			if(pt.isLongStop()){
				canvas.drawBitmap(pinBitmap, lastPoint.x-pinBitmap.getWidth()/2, lastPoint.y-pinBitmap.getHeight()	, paint);
			}
		}
		
		//Draw end flag mark
		paint.setAlpha(255);		
		// The flag's left edge is on the last point and its bottom edge sits on it.
		canvas.drawBitmap(flagBitmap, lastPoint.x, lastPoint.y-flagBitmap.getHeight(), paint);
		
		//Draw arrow
		paint.setStyle(Style.FILL);
		Point currentPoint = toScreenPoint(mapProjection, currentTrackPoint.getLatitude(), currentTrackPoint.getLongitude());
		paint.setColor(0xFF2669D1);
		// A point at rest draws only a dot; a moving one draws the triangle along its bearing.
		if(currentTrackPoint.getSpeed()>0){	
			// Bearing in degrees becomes the angle 90 minus bearing, in radians: bearing 0 gives
			// π/2 and bearing 90 gives 0.
			GraphicsUtils.drawTriangle(currentPoint.x, currentPoint.y, (90 - currentTrackPoint.getBearing())*(float) Math.PI/ 180, markerSize, dotRadius, paint, canvas);
		}else{
			//Draw dot only because triangle doesn't point to any direction
			canvas.drawCircle(currentPoint.x, currentPoint.y, dotRadius, paint);     
		}
		
		//Draw  details
		String timeText = formatDateExtra? TimeUtils.formatDateWithMillis(currentTrackPoint.getTime()) : TimeUtils.formatDate(currentTrackPoint.getTime());
		// Speed, distance and altitude are converted to the preferred units; each StatusInfo
		// carries the converted value.
		StatusInfo speed = UnitConversions.speedInPreferredUnit(currentTrackPoint.getSpeed());
		StatusInfo distance = UnitConversions.distanceInPreferredUnit(currentTrackPoint.getDistance());
		StatusInfo altitude = UnitConversions.altitudeInPreferredUnit(currentTrackPoint.getAltitude());
		Typeface fontType = paint.getTypeface();
		
		String latitudeText = TimeUtils.formatDecimals(currentTrackPoint.getLatitude(), 6);
		// The result of this first call, with the flag false, is used only for its size: x is the
		// block width and y is the row height that sets the background's height before any text is
		// drawn over it.
		Point dimension = GraphicsUtils.drawLeftAlignedText(latitudeLabel, latitudeText, "", paint, canvas, 0, 0, fontType, fontType, 3, false,horizontalPadding, lineSpacing, verticalPadding);
		int x = dimension.x;
		int rowHeight = dimension.y;
		// Black with an alpha of 0x33, about 20%, so the map shows through the strip.
		paint.setColor(0x33000000);
		//Draw background for all map details
		canvas.drawRect(0, 0, mapWidth, 2*rowHeight+6, paint);
		paint.setColor(Color.WHITE);
		GraphicsUtils.drawLeftAlignedText(latitudeLabel, latitudeText, "", paint, canvas, 0, 0, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);
		// x moves to the right after each block, so each field starts where the one
		// before it ended, plus padding.
		int padding = 10;	
		x += padding;
		String longitudeText = TimeUtils.formatDecimals(currentTrackPoint.getLongitude(), 6);
		dimension = GraphicsUtils.drawLeftAlignedText(longitudeLabel, longitudeText, "", paint, canvas, x, 0, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);
		x += dimension.x + padding;
		//Draw speed
		float y = 0;
		dimension = GraphicsUtils.drawLeftAlignedText(speedLabel, TimeUtils.formatDecimals(speed.getValue(), Settings2.getSpeedDecimalPlaces()), "", paint, canvas, x, y, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);	
		x = 0;
		// The second row starts 3 px below the first row's height, inside the 6 px margin of the
		// background.
		y = 3 + rowHeight;
		dimension = GraphicsUtils.drawLeftAlignedText(timeLabel, timeText, "", paint, canvas, x, y, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);
		x += dimension.x + padding;	
		dimension =GraphicsUtils.drawLeftAlignedText(distanceLabel, TimeUtils.formatDecimals(distance.getValue(), Settings2.getSpeedDecimalPlaces()), "", paint, canvas, x, y, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);
		// The gap before altitude is twice the usual padding.
		x += dimension.x + 2 * padding;	
		
		String altitudeText;
		// The whole-number speed setting also decides how altitude is shown: as an integer, or cut
		// to 4 decimals.
		if(Settings2.isSpeedWholeNumber()){
			altitudeText = TimeUtils.formatInteger(altitude.getValue());
		}else{
			altitudeText = TimeUtils.truncateDecimal(altitude.getValue(), 4);
		}
		GraphicsUtils.drawLeftAlignedText(altitudeLabel, altitudeText, "", paint, canvas, x, y, fontType, fontType, 3, true, horizontalPadding, lineSpacing, verticalPadding);			
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Saves the measured width so onDraw can size the strip background.
		mapWidth = measureWidth(widthMeasureSpec);
		mapHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mapWidth, mapHeight);
	}
	
	public void setCurrentTrackPoint(LocationFix2 currentTrackPoint){
		this.currentTrackPoint = currentTrackPoint;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	public void setTrack(ArrayList<LocationFix2> track) {
		this.track = track;
	}

	public LocationFix2 getCurrentTrackPoint() {
		return currentTrackPoint;
	}
	
	public GoogleMap getMap() {
		return map;
	}

	public ArrayList<LocationFix2> getTrack() {
		return track;
	}
	
	public void setFormatDateExtra(boolean formatDateExtra) {
		this.formatDateExtra = formatDateExtra;
	}

	
	
}
