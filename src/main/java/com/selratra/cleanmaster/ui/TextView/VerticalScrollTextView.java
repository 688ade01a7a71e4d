/*
 * A TextView whose content is scrolled upward at a steady rate by a linear Scroller. It starts
 * below the visible area and moves until the last line has passed the top. Layout starts a pass
 * when no pass is running, and run polls through post until the pass is done, then starts the next
 * one.
 */
package com.selratra.cleanmaster.ui.TextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class VerticalScrollTextView extends TextView implements Runnable {
	private float speed = 15.0f;
	private boolean continuous = true;
	private Scroller scroller;

	public VerticalScrollTextView(Context context) {
		super(context);
		setup(context);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		scroller = new Scroller(context, new LinearInterpolator());
		setScroller(scroller);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (scroller.isFinished()) {
			startScrolling();
		}
	}

	private void startScrolling() {
		// y is the inner height; starting at scrollY -y places the text just below the visible
		// area. With y 200, line height 20 and 10 lines, distance is 400 and duration is 400 * 15
		// = 6000 ms.
		int y = getHeight() - getPaddingBottom() - getPaddingTop();
		int distance = y + getLineHeight() * getLineCount();
		int duration = (int) (distance * speed);
		scroller.startScroll(0, y * -1, 0, distance, duration);
		// When continuous is false no polling is posted, so a new pass starts only from a later
		// layout once the scroller has finished.
		if (continuous) {
			post(this);
		}
	}

	@Override
	public void run() {
		// Posting itself again checks once per message-queue pass until the scroller is done.
		if (scroller.isFinished()) {
			startScrolling();
		} else {
			post(this);
		}
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setContinuousScrolling(boolean continuous) {
		this.continuous = continuous;
	}
}
