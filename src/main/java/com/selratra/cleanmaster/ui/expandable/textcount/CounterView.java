package com.selratra.cleanmaster.ui.expandable.textcount;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selratra.cleanmaster.ui.expandable.textcount.formatter.CounterFormatter;

import java.text.NumberFormat;

/**
 * A TextView that counts from the start value to the end value, adding the increment every time
 * interval once started. The value is shown through the formatter, or through the default number
 * format while auto format is on. On reaching the end value it sends COUNT_FINISHED to the handler.
 */
public class CounterView extends TextView {

    public static final int COUNT_FINISHED = 1009;

    private float startValue;
    private float endValue;
    private float increment = 1;
    private float currentValue;
    private long timeInterval = 50;
    private boolean autoFormat = true;
    private boolean autoStart = true;
    private CounterFormatter formatter;
    private Handler handler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            currentValue += increment;
            boolean finished = increment < 0 ? currentValue <= endValue : currentValue >= endValue;
            if (finished) {
                currentValue = endValue;
            }
            showValue();
            if (!finished) {
                postDelayed(this, timeInterval);
            } else if (handler != null) {
                handler.sendEmptyMessage(COUNT_FINISHED);
            }
        }
    };

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    /** With auto start on, counting starts when the view is attached to its window. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setFormatter(CounterFormatter formatter) {
        this.formatter = formatter;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Shows the start value and counts from it, restarting a count that is still running. */
    public void start() {
        removeCallbacks(tick);
        currentValue = startValue;
        showValue();
        postDelayed(tick, timeInterval);
    }

    private void showValue() {
        if (autoFormat || formatter == null) {
            setText(NumberFormat.getInstance().format(currentValue));
        } else {
            setText(formatter.format(currentValue));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }
}
