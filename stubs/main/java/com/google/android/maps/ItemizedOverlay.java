/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items that all share one marker. A subclass hands its items out through size()
 * and createItem(i) and calls populate() after each change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> populated = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that the bottom centre of the marker sits on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Reads the items again from size() and createItem(i).
	 */
	protected final void populate() {
		populated.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			populated.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Called when the marker of item index is tapped.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Each item gets the default marker once, in index order, and the shadow flag is ignored;
		// the add-on also draws a marker shadow.
		Point pixel = new Point();
		for (int i = 0; i < populated.size(); i++) {
			mapView.getProjection().toPixels(populated.get(i).getPoint(), pixel);
			canvas.save();
			canvas.translate(pixel.x, pixel.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hands a tap on a marker to onTap(index); the last drawn marker, being on top, is tried first.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point pixel = new Point();
		Rect bounds = defaultMarker.getBounds();
		for (int i = populated.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(populated.get(i).getPoint(), pixel);
			if (bounds.contains(tap.x - pixel.x, tap.y - pixel.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
