// Stand-in for the AMap map SDK's MapView: draws no map tiles, only a plain area with the camera's centre; a finger drag pans the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
    private static final String STATE_KEY = "com.amap.api.maps.MapView.camera";

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF546E7A);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState, without reporting a change. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
        if (c != null) {
            map.position = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.position;
        outState.putDoubleArray(STATE_KEY, new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8EEF2);
        LatLng t = map.position.target;
        float margin = 8 * getResources().getDisplayMetrics().density;
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", t.latitude, t.longitude), margin, getHeight() - margin, paint);
    }

    /** Dragging moves the centre the other way, as on a map; lifting the finger ends the camera change. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                CameraPosition p = map.position;
                double degreesPerPixel = 360 / (256 * Math.pow(2, p.zoom) * getResources().getDisplayMetrics().density);
                double lat = p.target.latitude + (event.getY() - lastY) * degreesPerPixel * Math.cos(Math.toRadians(p.target.latitude));
                double lng = p.target.longitude - (event.getX() - lastX) * degreesPerPixel;
                lastX = event.getX();
                lastY = event.getY();
                dragged = true;
                map.move(new CameraPosition(new LatLng(Math.max(-85, Math.min(85, lat)), (lng + 540) % 360 - 180),
                        p.zoom, p.tilt, p.bearing), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    map.move(map.position, true);
                }
                return true;
            // Other actions, such as a second finger, fall through here, so there is no pinch zoom
            // as there is in the SDK's MapView.
            default:
                return super.onTouchEvent(event);
        }
    }
}
