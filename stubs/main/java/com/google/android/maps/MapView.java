/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members. No map is rendered: the view
 * draws a plain background and then its overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: a centre and a zoom level, overlays drawn in list order, and child views laid out at their
 * GeoPoint. At zoom level z the whole world (360 degrees) is 256 * 2^z pixels wide, with the same
 * scale north-south. Dragging pans the map; a tap goes to the overlays, topmost first.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = MIN_ZOOM;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MapProjection();
	private final ZoomButtonsController zoomButtonsController;
	private boolean satellite;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		zoomButtonsController = new ZoomButtonsController(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The live overlay list: changes to it change what is drawn and tapped.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * @return the height of the view in microdegrees of latitude
	 */
	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() / pixelsPerE6());
	}

	/**
	 * @return the width of the view in microdegrees of longitude
	 */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / pixelsPerE6());
	}

	/**
	 * Satellite view draws a dark background, street view a light one.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * The stand-in puts no zoom buttons on screen (no renderer is rebuilt, and the test host's
	 * ZoomButtonsController cannot show them); zooming goes through getZoomButtonsController()'s
	 * listener, which the app sets.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtonsController;
	}

	/** Called by the controller after the centre or the zoom level changed. */
	void moved() {
		requestLayout();
		invalidate();
	}

	private double pixelsPerE6() {
		// Latitude uses the same linear scale as longitude, unlike the add-on's Mercator
		// projection. At zoom 1 the world is 512 px across, about 1.42E-6 px per microdegree.
		return 256.0 * Math.pow(2, zoomLevel) / 360E6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(235, 230, 220));
		// Only the shadow=false pass is drawn; the add-on first draws every overlay with
		// shadow=true, then again with false.
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pixel = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				projection.toPixels(params.point, pixel);
				left = pixel.x;
				top = pixel.y;
				if ((params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
					left -= width / 2;
				}
				if ((params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
					top -= height;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				double scale = pixelsPerE6();
				center = new GeoPoint((int) Math.round(center.getLatitudeE6() + (ev.getY() - lastY) / scale),
						(int) Math.round(center.getLongitudeE6() - (ev.getX() - lastX) / scale));
				lastX = ev.getX();
				lastY = ev.getY();
				moved();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Maps around the centre of the view: the centre point is at the middle pixel.
	 */
	private final class MapProjection implements Projection {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = pixelsPerE6();
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerE6();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale));
		}
	}

	/**
	 * Places a child view at a map point.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The child's bottom centre sits on the point. */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		/** The child stays at its point as the map moves. */
		public static final int MODE_MAP = 0;

		/**
		 * This stub never reads mode, so children always sit at their map point; the add-on also
		 * offers MODE_VIEW, which places a child by view pixels.
		 */
		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
