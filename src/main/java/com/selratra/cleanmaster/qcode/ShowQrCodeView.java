package com.selratra.cleanmaster.qcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selratra.cleanmaster.R;

/**
 * The scanning overlay: a line that sweeps down over the preview while scanning, and stands
 * still while a found code is being handled (pauseScan) until resumeScan.
 */
public class ShowQrCodeView extends View {
    private static final long FRAME_DELAY = 20L;
    private static final int STEP = 6;
    private static final int LINE_HEIGHT = 4;

    private final Paint paint = new Paint();
    private boolean scanning = true;
    private int lineTop;

    public ShowQrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.candy_blue));
    }

    public void pauseScan() {
        scanning = false;
    }

    public void resumeScan() {
        scanning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, lineTop, getWidth(), lineTop + LINE_HEIGHT, paint);
        if (scanning) {
            lineTop = (lineTop + STEP) % Math.max(getHeight() - LINE_HEIGHT, 1);
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
