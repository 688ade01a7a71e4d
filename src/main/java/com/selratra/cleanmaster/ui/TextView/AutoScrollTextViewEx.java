/*
 * A TextView that draws its own text as one line moving right to left, half a pixel per draw while
 * running. Each draw invalidates the view again to keep the motion going, and a click toggles
 * running. The scroll position and running flag are saved and restored through SavedState, so the
 * marquee resumes where it was.
 */
package com.selratra.cleanmaster.ui.TextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextViewEx extends TextView implements View.OnClickListener {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private float resetX = 0;
	private float textStartX = 0;
	private float scrollX = 0;
	private float baseY = 0;
	private float viewWidth = 0;
	private float scrollLimit = 0;
	public boolean running = false;
	private Paint paint = null;
	private String text = "";

	public AutoScrollTextViewEx(Context context) {
		super(context);
		registerClickListener();
	}

	public AutoScrollTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerClickListener();
	}

	public AutoScrollTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerClickListener();
	}

	private void registerClickListener() {
		this.setOnClickListener(this);
	}

	public static class SavedState extends BaseSavedState {
		public boolean running = false;
		public float scrollPosition = 0.0f;

		/**
		 * Constructor called from
		 * {@link AutoScrollTextViewEx#onSaveInstanceState()}
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			// The flag is written as a one-element boolean array; it is read back before the
			// float, in the same order writeToParcel uses.
			boolean[] values = in.createBooleanArray();
			if (values != null && values.length > 0) {
				running = values[0];
			}
			scrollPosition = in.readFloat();
		}

		/**
		 * The write order, array then float, must match the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBooleanArray(new boolean[] { running });
			out.writeFloat(scrollPosition);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollPosition = scrollX;
		ss.running = this.running;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State of any other type is passed straight to the superclass.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			this.scrollX = ss.scrollPosition;
			this.running = ss.running;
		}
	}

	public void startScroll() {
		running = true;
		this.invalidate();
	}

	public void stopScroll() {
		running = false;
		this.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The text, paint and sizes are read from the view on each draw, so they follow setText and
		// layout. The text starts at the right edge and is reset once it has left on the left.
		paint = getPaint();
		// super.onDraw is not called, so only this single drawText line is shown, not TextView's
		// own layout.
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		viewWidth = getWidth();
		baseY = getBaseline();
		scrollLimit = viewWidth + paint.measureText(text);
		// x = viewWidth - scrollX puts the text's start at the right edge when scrollX is 0. With
		// width 300 and text width 120 the limit is 420; past that, x is below -120, so the text
		// has left the view and the position goes back to resetX.
		canvas.drawText(text, viewWidth - scrollX, baseY, this.paint);
		if (this.running) {
			// At 0.5 per draw, that example takes 840 draws for one full pass.
			scrollX += 0.5;
			if (scrollX > scrollLimit) {
				scrollX = resetX;
			}
			// Invalidating from onDraw schedules the next frame; stopScroll ends this chain
			// because running is then false.
			this.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		if (running) {
			stopScroll();
		} else {
			startScroll();
		}
	}
}
