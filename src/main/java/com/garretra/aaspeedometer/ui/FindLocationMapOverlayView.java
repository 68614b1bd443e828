/*
 * Draws, over a map, the path through locationList as joined blue segments, then the target as a
 * red ring with a filled centre, then the user's blue dot. Each is placed by converting its
 * latitude and longitude to screen pixels through the map's current Projection. State arrives only
 * through the setters, and none of them invalidate, so new values appear on the next redraw that
 * something else triggers. Nothing is drawn until setMap has supplied a map. Drawing order sets
 * stacking: the dot comes last, so it stays visible over the path and the target.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.garretra.middletier.utility.GraphicsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Transparent layer over a map that draws the saved target, blinking while showTarget flips, the
 * user's own position, and the path through the locations of the list.
 */
public class FindLocationMapOverlayView extends View {

    /**
     * One Paint serves every drawing, so each block sets its own colour, style and stroke width
     * first rather than relying on what the previous block left.
     */
    private Paint paint;
    private GoogleMap map;
    private Location myLocation;
    private Location targetLocation;
    private boolean showTarget = true;
    private ArrayList<Location> locationList;
    /**
     * Radius of the user's dot and the target's centre; half of it is also the stroke width of the
     * path and the target ring. It is set from dpToPx(7), and targetRadius from dpToPx(14), in the
     * constructor.
     */
    private float markerRadius;
    private float targetRadius;

    public FindLocationMapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        markerRadius = GraphicsUtils.dpToPx(7, getContext());
        targetRadius = GraphicsUtils.dpToPx(14, getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The projection comes from the map, so without a map no point can be placed on screen.
        if (map == null)
            return;
        Projection projection = map.getProjection();

        // A path needs at least two points, so an empty or one-element list draws no segment.
        if (locationList != null && locationList.size() > 1) {
            paint.setColor(0xff2669D1);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(markerRadius / 2);
            Point from = toScreen(projection, locationList.get(0));
            // Each point is projected once and reused as the start of the next segment, so n
            // locations give n−1 lines.
            for (int i = 1; i < locationList.size(); i++) {
                Point to = toScreen(projection, locationList.get(i));
                canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                from = to;
            }
        }

        // The target: red rings with a filled centre, drawn only while showTarget is set.
        if (targetLocation != null && showTarget) {
            Point target = toScreen(projection, targetLocation);
            paint.setColor(0xffe53935);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(markerRadius / 2);
            canvas.drawCircle(target.x, target.y, targetRadius, paint);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(target.x, target.y, markerRadius, paint);
        }

        // The user's position: a blue dot, as MapOverlayView draws it.
        if (myLocation != null) {
            Point me = toScreen(projection, myLocation);
            paint.setColor(0xff2669D1);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(me.x, me.y, markerRadius, paint);
        }
    }

    /**
     * Only latitude and longitude reach the projection; altitude and every other Location field
     * are ignored.
     */
    private static Point toScreen(Projection projection, Location location) {
        return projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public void setMyLocation(Location myLocation) {
        this.myLocation = myLocation;
    }

    public void setTargetLocation(Location targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * Only stored: onDraw reads it when it runs, so a blink needs the caller to flip this value
     * and invalidate each time.
     */
    public void setShowTarget(boolean showTarget) {
        this.showTarget = showTarget;
    }

    public void setLocationList(ArrayList<Location> locationList) {
        this.locationList = locationList;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }
}
