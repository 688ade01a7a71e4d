/*
 * A ValueAnimator turns angle from 0 to 360 degrees once a second, repeating without end, and each
 * update redraws a 90-degree arc that starts at that angle. The animator field is the only running
 * state: startLoading creates it, stopLoading cancels and clears it, and onDraw draws nothing
 * while it is null.
 */
package com.selratra.cleanmaster.ui.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A turning arc shown while a scan runs. startLoading() may be called from any thread: the start
 * is posted to the view's thread.
 */
public class ArcLoadingView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private ValueAnimator animator;
	private float angle;

	public ArcLoadingView(Context context) {
		this(context, null);
	}

	public ArcLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.WHITE);
	}

	public void startLoading() {
		post(new Runnable() {
			@Override
			public void run() {
				// A second start while running is ignored, so only one animator ever drives the
				// angle.
				if (animator != null) {
					return;
				}
				animator = ValueAnimator.ofFloat(0f, 360f);
				animator.setDuration(1000);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.setInterpolator(new LinearInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						angle = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				animator.start();
			}
		});
	}

	public void stopLoading() {
		post(new Runnable() {
			@Override
			public void run() {
				if (animator != null) {
					animator.cancel();
					animator = null;
				}
				// Redraws once more so onDraw, now finding no animator, clears the arc.
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		// Insets by the whole stroke width, so the stroke, centred on the oval's edge, stays
		// inside the view.
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 90, false, paint);
	}
}
