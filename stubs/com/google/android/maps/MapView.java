// Plain stand-in for the Google Maps add-on (com.google.android.maps), which is not on any
// Maven repository: only the members this app uses. It draws no map tiles; it places its child
// views by a simple equirectangular projection around the centre and can be dragged.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** View of a map whose children are pinned to map points (MapView.LayoutParams). */
public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1, MAX_ZOOM = 21;

    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private boolean builtInZoomControls;
    private final MapController controller = new MapController(this);
    private float lastX, lastY;

    private final Projection projection = new Projection() {
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double scale = pixelsPerMicrodegree();
            // Latitude is scaled exactly like longitude here, a flat projection. In the add-on's
            // Mercator map, a degree of latitude spans more pixels the farther it is from the
            // equator.
            out.x = (int) Math.round(getWidth() / 2.0
                    + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
            out.y = (int) Math.round(getHeight() / 2.0
                    - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            double scale = pixelsPerMicrodegree();
            double lat = center.getLatitudeE6() - (y - getHeight() / 2.0) / scale;
            double lon = center.getLongitudeE6() + (x - getWidth() / 2.0) / scale;
            lat = Math.max(-90E6, Math.min(90E6, lat));
            lon = ((lon + 180E6) % 360E6 + 360E6) % 360E6 - 180E6;
            return new GeoPoint((int) Math.round(lat), (int) Math.round(lon));
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setBuiltInZoomControls(boolean on) {
        // Only records the flag and shows no controls, unlike the add-on, which displays its zoom
        // buttons when this is on.
        builtInZoomControls = on;
    }

    void setCenter(GeoPoint point) {
        center = point;
        requestLayout();
        invalidate();
    }

    int setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        requestLayout();
        invalidate();
        return zoom;
    }

    // The world (360 degrees of longitude) is 256 * 2^zoom pixels wide.
    private double pixelsPerMicrodegree() {
        return 256.0 * Math.pow(2, zoom) / 360E6;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = ev.getX();
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging moves the map with the finger.
            setCenter(projection.fromPixels(
                    (int) (getWidth() / 2 - (ev.getX() - lastX)),
                    (int) (getHeight() / 2 - (ev.getY() - lastY))));
            lastX = ev.getX();
            lastY = ev.getY();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.mode == LayoutParams.MODE_VIEW) {
                p.set(lp.x, lp.y);
            } else if (lp.point != null) {
                projection.toPixels(lp.point, p);
            } else {
                p.set((r - l) / 2, (b - t) / 2);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The alignment names the part of the child that sits on the point.
            int hor = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            int ver = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            int left = hor == Gravity.CENTER_HORIZONTAL ? p.x - w / 2
                    : hor == Gravity.RIGHT ? p.x - w : p.x;
            int top = ver == Gravity.CENTER_VERTICAL ? p.y - h / 2
                    : ver == Gravity.BOTTOM ? p.y - h : p.y;
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                LayoutParams.BOTTOM_CENTER);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Where a child sits: on a map point (MODE_MAP) or at pixel x, y (MODE_VIEW). */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public int mode;
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        /** A child on point (the map centre while point is null); alignment is a Gravity. */
        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.alignment = alignment;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.mode = MODE_VIEW;
            this.alignment = Gravity.TOP | Gravity.LEFT;
        }
    }

}
