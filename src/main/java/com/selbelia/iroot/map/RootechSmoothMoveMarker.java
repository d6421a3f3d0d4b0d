package com.selbelia.iroot.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 平滑移动的标记：地图上的 Marker 由 MovingPointOverlay 沿轨迹点移动。
 * Indexes are in the whole list of points given to setPoints, also after setProgress has handed
 * the overlay only the rest of them.
 */
public class RootechSmoothMoveMarker {

    private Marker marker;
    private MovingPointOverlay movingPointOverlay;
    private List<LatLng> points = new ArrayList<>();
    /**
     * Index in points of the overlay's first point.
     */
    private int startIndex = 0;
    /**
     * Set when the overlay reports its last move. It reports that move with distance 0 but leaves
     * its own index on the point before the last one.
     */
    private boolean arrived = false;

    public RootechSmoothMoveMarker(AMap aMap, Context context) {
        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f));
        movingPointOverlay = new MovingPointOverlay(aMap, marker);
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        marker.setIcon(descriptor);
    }

    /**
     * Before any setProgress the list becomes the whole track; after it, the list is taken as the
     * rest of the track from that point.
     */
    public void setPoints(List<LatLng> points) {
        if (startIndex == 0) {
            this.points = new ArrayList<>(points);
        }
        movingPointOverlay.setPoints(points);
    }

    public void setTotalDuration(int duration) {
        movingPointOverlay.setTotalDuration(duration);
    }

    public void setMoveListener(final MovingPointOverlay.MoveListener moveListener) {
        movingPointOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
            @Override
            public void move(double distance) {
                arrived = distance == 0;
                moveListener.move(distance);
            }
        });
    }

    public void startSmoothMove() {
        movingPointOverlay.startSmoothMove();
    }

    public void stopMove() {
        movingPointOverlay.stopMove();
    }

    public void setVisible(boolean visible) {
        movingPointOverlay.setVisible(visible);
    }

    public int getIndex() {
        if (arrived) {
            return points.size() - 1;
        }
        return startIndex + movingPointOverlay.getIndex();
    }

    public LatLng getPosition() {
        return movingPointOverlay.getPosition();
    }

    public void setPosition(LatLng position) {
        movingPointOverlay.setPosition(position);
    }

    /**
     * Jumps to point progress of the whole track and hands the overlay the points from there on.
     */
    public void setProgress(int progress) {
        startIndex = progress;
        arrived = false;
        movingPointOverlay.resetIndex();
        movingPointOverlay.setPoints(new ArrayList<>(points.subList(progress, points.size())));
        movingPointOverlay.setPosition(points.get(progress));
    }
}
