/*
 * A ValueAnimator sweeps phase from 0 to 1 every 1.5 seconds, repeating, and each update redraws.
 * onDraw draws RINGS circles with phases spread a third apart; as a ring's phase grows, its radius
 * grows from 0 to half the smaller side and its alpha falls from 255 to 0. onDraw draws nothing
 * while no animator is set.
 */
package com.selratra.cleanmaster.ui.powersavingui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The "clearing" animation: rings that grow from the centre and fade out, repeating between
 * startClearing() and stopClearing().
 */
public class PowerSavingClearingView extends View {

	private static final int RINGS = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float phase;

	public PowerSavingClearingView(Context context) {
		this(context, null);
	}

	public PowerSavingClearingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
	}

	public void startClearing() {
		// Cancels any running animator first, so two never update phase at once.
		stopClearing();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopClearing() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		phase = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RINGS; i++) {
			// Example: at phase 0.5 the three rings sit at 0.5, about 0.833, and about 0.167
			// (1.167 wrapped by % 1), with alpha about 127, 42 and 212.
			float progress = (phase + (float) i / RINGS) % 1f;
			paint.setAlpha((int) (255 * (1 - progress)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
		}
	}
}
