/*
 * Draws a semi-transparent green disc with a black outline, a blue centre dot, one dot for each of
 * the first labels after sorting, and a white gradient wedge. The disc is sized in the constructor
 * from the shorter screen side; radius and dotRadius are static, so the most recently built view
 * sets them. setLabels must be called before the first draw, since onDraw sorts the list directly.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

/**
 * Shows a radar where outlets are marked as dots.
 *
 */
public class RadarView extends View {

	private List<FloatingLabel> labels;

	private ShapeDrawable background;
	private ShapeDrawable border;
	private ShapeDrawable centerDot;
	private static int radius = 100;
	public static int dotRadius = 2;
	private Path wedgePath;
	private Paint wedgePaint;

	public RadarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		final float padding = 0.25f;
		final float radiusProportion = 0.5f;

		// The radius is an eighth of the shorter side: 1080 px gives 1080 × 0.25 × 0.5 = 135.
		radius = Math.round(Math.min(metrics.heightPixels, metrics.widthPixels)
				* padding * radiusProportion);
		dotRadius = (int) (2 * metrics.density);
		final int x = 0;
		final int y = 0;
		final int borderColor = Color.BLACK;

		final int width = radius * 2;
		final int height = radius * 2;

		// fill
		int fillColor = 0xa0006400; // dark green, semi-transparent
		background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(fillColor);
		background.setBounds(x, y, x + width, y + height);

		border = new ShapeDrawable(new OvalShape());
		border.getPaint().setColor(borderColor);
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.setBounds(x, y, x + width, y + height);

		centerDot = new ShapeDrawable(new OvalShape());
		final Paint paint = centerDot.getPaint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);

		// The dot is laid out around the origin; onDraw translates to the disc centre before
		// drawing it.
		centerDot.setBounds(x - dotRadius, y - dotRadius,
				x + dotRadius, y + dotRadius);

		wedgePaint = new Paint();
		wedgePath = new Path();
		wedgePath.moveTo(0, 0); // center
		wedgePath.lineTo(radius, 0);
		// The wedge is a triangle from the origin to (radius, 0) and (radius/2, radius/2), shaded
		// by a vertical gradient from transparent to semi-opaque white over the first 50 px.
		wedgePath.lineTo(radius / 2, radius / 2);
		wedgePaint.setColor(Color.WHITE);
		wedgePaint.setShader(new LinearGradient(0, 0, 0, 50, 0x00ffffff,
				0xa0ffffff, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (!isInEditMode()) {
			background.draw(canvas);
			border.draw(canvas);
			// Sorting first, and stopping at FloatingTextView.maxLabels below, keeps the dots in
			// step with the text list.
			Collections.sort(labels);
			canvas.translate(radius, radius);
			centerDot.draw(canvas);
			int counter = 0;
			while (counter < Math.min(FloatingTextView.maxLabels,
					labels.size())) {
				final FloatingLabel label = labels.get(counter);
				label.drawDot(canvas, radius);
				counter++;
			}
			// Moves back by half the radius from the centre, so the wedge's first corner sits at
			// (radius/2, radius/2); integer division truncates, so a radius of 135 gives -67.
			canvas.translate(-radius / 2, -radius / 2);
			canvas.drawPath(wedgePath, wedgePaint);

		} else {
			return;
		}
	}

	public void setLabels(final List<FloatingLabel> labels) {
		this.labels = labels;
	}

}
