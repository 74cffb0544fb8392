/*
 * Draws the labels as a vertical stack of centred red text, sorted before each draw and cut to
 * maxLabels entries. The constructor scales text size, padding and top offset by screen density
 * and derives maxLabels from screen height; these fields are static, so the last view built sets
 * them for all, and RadarView reads maxLabels to draw dots for the same first labels. setLabels
 * must be called before the first draw, since onDraw uses the list directly.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

/**
 * shows the {@link FloatingLabel}s as a list of floating text above each other.
 *
 */
public class FloatingTextView extends View {

	private List<FloatingLabel> labels;
	private Context context;
	private Paint paint;
	private static int textHeight;

	public static int maxLabels = 5;
	private static int baseTextSize = 15;
	private static int textSize = baseTextSize;
	private static int topOffset = 25;
	/** distance between two labels below each other. */
	private static int labelPadding = 6;

	/**
	 * Example: a height of 720 with textHeight 30 and padding 6 gives 720 / 36 = 20 rows.
	 */
	private int maxLabelsForHeight(final int height) {
		return height / (textHeight + labelPadding);
	}

	private int measureTextHeight(final Paint paint) {
		final Rect bounds = new Rect();
		paint.getTextBounds("TEXT", 0, 4, bounds);
		// Extending the bottom by the box height doubles it, and the 1.5 factor follows: a 10 px
		// box gives 20, then 30.
		bounds.bottom = Math.round(bounds.bottom + bounds.height());
		final float textHeight = bounds.height() * 1.5f;
		return (int) textHeight;
	}

	public FloatingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		if (!isInEditMode()) {
			final DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			textSize = (int) (baseTextSize * metrics.density);
			labelPadding = (int) (6 * metrics.density);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			paint.setTypeface( font );
			paint.setTextAlign(Paint.Align.CENTER);
			final int height = metrics.heightPixels;
			textHeight = measureTextHeight(paint);
			maxLabels = maxLabelsForHeight(height);
			topOffset = (int) (25 * metrics.density);
			Log.v("FloatingTextView", "calculated maxamount: "
					+ maxLabelsForHeight(height));
		}
	}

	public List<FloatingLabel> getLabels() {
		return labels;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (!isInEditMode()) {
			final int emptySpace = Math.max(0, maxLabels - labels.size());
			final int translateValue = labelPadding + textHeight;
			// Centres a short list: maxLabels 5 and 2 labels leave 3 empty rows, and integer
			// division shifts the stack down by one row.
			final float centeringOffset = (emptySpace / 2) * translateValue;
			// Sorts in place the list shared with RadarView.
			Collections.sort(labels);
			canvas.translate(0, centeringOffset + topOffset);
			int count = 0;
			final int labelCount = Math.min(maxLabels, labels.size());
			while (count < labelCount) {
				labels.get(count).drawLabel(canvas, paint);
				canvas.translate(0, labelPadding + textHeight);
				count++;
			}
		} else {
			return;
		}
	}

	public void setLabels(final List<FloatingLabel> labels) {
		this.labels = labels;
	}
}
