// Stand-in for the AMap map SDK's AMap: keeps the camera position of a MapView and reports its changes to the camera listener.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener listener;
    /** Starts over the centre of 沈阳 (Shenyang). */
    CameraPosition position = new CameraPosition(new LatLng(41.8057, 123.4318), 15, 0, 0);

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    /** Jumps to the update's position and reports onCameraChange then onCameraChangeFinish. */
    public void moveCamera(CameraUpdate update) {
        move(update.position, true);
    }

    /** Sets the position and reports it; finished also reports the end of the move. */
    void move(CameraPosition to, boolean finished) {
        position = to;
        view.invalidate();
        if (listener != null) {
            listener.onCameraChange(to);
            if (finished) {
                listener.onCameraChangeFinish(to);
            }
        }
    }
}
