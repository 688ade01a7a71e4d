/*
 * setProgress stores the value and invalidates. onDraw then paints the track over the full 270
 * degrees and the progress arc over its share of that, both starting at 135 degrees. Android
 * measures angles clockwise, so the gap is at the bottom. Stroke widths and text size are scaled
 * by screen density.
 */
package com.selratra.cleanmaster.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring of 270 degrees: a faint track, and over it an arc for the progress out of 100,
 * with the percentage in the middle.
 */
public class ArcProgress extends View {

	private static final int MAX = 100;
	private static final float START_ANGLE = 135;
	private static final float SWEEP = 270;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public ArcProgress(Context context) {
		this(context, null);
	}

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(8 * density);
		trackPaint.setColor(0x66FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(8 * density);
		progressPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = trackPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The square takes the smaller side from the top left, so in a view that is not square the
		// ring sits at the top left, not centred.
		bounds.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(bounds, START_ANGLE, SWEEP, false, trackPaint);
		// The sweep is float arithmetic: progress 40 gives 270 * 40 / 100 = 108 degrees. Values
		// outside 0 to 100 are not clamped.
		canvas.drawArc(bounds, START_ANGLE, SWEEP * progress / MAX, false, progressPaint);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the text vertically on the ring's middle.
		canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
