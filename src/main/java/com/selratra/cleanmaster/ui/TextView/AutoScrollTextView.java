/*
 * A TextSwitcher that cycles through a list of strings on a timer. A Handler message with code
 * 1001 shows the next item and schedules itself again after the interval, and code 1002 removes
 * the pending tick. The new text slides up in from below while the old text slides up out of view.
 * A click reports the index of the item being shown. Size, padding, interval, duration and colour
 * come from the autoScrollHeight attributes, read before initialize builds the views and
 * animations.
 */
package com.selratra.cleanmaster.ui.TextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selratra.cleanmaster.R;

import java.util.ArrayList;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private Context context;
	private ArrayList<String> textList;
	private int currentIndex;
	private Handler handler;
	private int switchIntervalMs = 3000;
	private int animationDuration = 300;
	private float textSize = 24;
	private int padding = 20;
	private int textColor = Color.BLACK;
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	public AutoScrollTextView(Context context) {
		// With null attributes every value falls back to its default below.
		this(context, null);
		this.context = context;
	}

	public AutoScrollTextView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		TypedArray attributes = context.obtainStyledAttributes(attr, R.styleable.autoScrollHeight);
		// getDimension returns pixels, and the defaults are used when an attribute is absent.
		textSize = attributes.getDimension(R.styleable.autoScrollHeight_scrollTextSize, 24);
		padding = (int) attributes.getDimension(R.styleable.autoScrollHeight_scrollPadding, 20);
		switchIntervalMs = attributes.getInteger(R.styleable.autoScrollHeight_scrollInterval, 3000);
		animationDuration = attributes.getInteger(R.styleable.autoScrollHeight_scrollAnimDuration, 300);
		textColor = attributes.getColor(R.styleable.autoScrollHeight_scrollTextColor, Color.BLACK);
		attributes.recycle();
		initialize();
	}

	private void initialize() {
		// -1 means nothing is shown yet; the first tick raises it to 0.
		currentIndex = -1;
		textList = new ArrayList<String>();
		// The no-argument Handler binds to the constructing thread's Looper, so the view must be
		// built on a thread that has one, such as the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					if (textList.size() > 0) {
						currentIndex++;
						// The modulo wraps the growing index: with 3 items, index 3 shows item 0
						// again.
						setText(textList.get(currentIndex % textList.size()));
					}
					// The tick is scheduled again even when the list is empty, so the loop keeps
					// running and picks up items added later.
					handler.sendEmptyMessageDelayed(1001,
							switchIntervalMs);
					break;
				case 1002:
					handler.removeMessages(1001);
					break;
				}
			}
		};
		// setFactory calls makeView at once, which reads padding, colour and size, so those fields
		// must already hold their attribute values.
		setFactory(this);
		// The offsets are in pixels: text enters from 100 px below and leaves 100 px upward, over
		// animationDuration ms.
		Animation animIn = new TranslateAnimation(0, 0, 100, 0);
		animIn.setDuration(animationDuration);
		animIn.setInterpolator(new AccelerateInterpolator());
		Animation animOut = new TranslateAnimation(0, 0, 0, -100);
		animOut.setDuration(animationDuration);
		animOut.setInterpolator(new AccelerateInterpolator());
		setInAnimation(animIn);
		setOutAnimation(animOut);
	}

	/**
	 * Items are copied into the view's own list. The index is reset and the ticks start over, so
	 * item 0 shows at once and each interval shows the next.
	 */
	public void setTextList(ArrayList<String> textList) {
		this.textList.clear();
		this.textList.addAll(textList);
		currentIndex = -1;
		handler.removeMessages(1001);
		handler.sendEmptyMessage(1001);
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(5);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextColor(textColor);
		// textSize is already in pixels, as getDimension gives it
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setClickable(true);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No index is reported before the first item has been shown, or when the list is
				// empty.
				if (itemClickListener != null && textList.size() > 0 && currentIndex != -1) {
					itemClickListener.onItemClick(currentIndex % textList.size());
				}
			}
		});
		return textView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
}
