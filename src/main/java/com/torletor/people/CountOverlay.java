/*
 * Draws a count badge on a map. Each draw projects the stored GeoPoint to screen pixels, fills a
 * blue rounded box just above that pixel, and centers the count in bold white text inside it. The
 * box and text offsets are fixed, with a smaller set used when both screen sides are at most 432
 * pixels.
 */
package com.torletor.people;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public final class CountOverlay extends Overlay {
	/**
	 * Reused on every draw. getMetrics overwrites it with the current display size before the size
	 * test.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private int count;
	private GeoPoint p;

	public CountOverlay(GeoPoint point, int count) {
		p = point;
		this.count = count;
	}

	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map view's context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) mapView.getContext())
				.getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = dm;
		display.getMetrics(displaymetrics);
		Projection projection = mapView.getProjection();
		Point point = new Point();
		projection.toPixels(p, point);
		// Badge box extents relative to the point, larger on bigger screens
		int right = 11;
		int left = 11;
		int top = 59;
		int bottom = 40;
		int textOffset = 45;
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		Paint boxPaint = new Paint();
		boxPaint.setColor(Color.BLUE);
		boxPaint.setAntiAlias(true);
		// Both sides must be at most 432, so a 320x480 screen keeps the larger box and the Paint's
		// own text size.
		if (displaymetrics.widthPixels <= 432
				&& displaymetrics.heightPixels <= 432) {
			textPaint.setTextSize(10F);
			right = 9;
			left = 9;
			top = 45;
			bottom = 30;
			textOffset = 34;
		}
		// For a point at (100, 200) the large box spans x 89 to 111 and y 141 to 160, and the text
		// baseline sits at y 155.
		RectF rectf = new RectF(point.x - left, point.y - top, point.x + right,
				point.y - bottom);
		canvas.drawRoundRect(rectf, 5F, 5F, boxPaint);
		String text = Integer.toString(count);
		float textX = point.x;
		float textY = point.y - textOffset;
		canvas.drawText(text, textX, textY, textPaint);
	}
}
