/*
 * Draws a progress bar: the background bitmap, then the left part of the foreground bitmap, as
 * wide as progress/max of the view. Both bitmaps are decoded and scaled on the first draw, to the
 * view's width and to the view's height or to their own height, and are then cached. So the
 * resource ids and needViewHeight must be set before the view first draws, and changes made after
 * that are not picked up. setProgress stores the value and triggers a redraw.
 */
package com.selratra.cleanmaster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条:先绘制背景图，再按进度裁剪前景图进行绘制。
 * 默认按视图高度缩放图片，可以通过setNeedViewHeight方法改为使用图片原高度。
 * 
 * 使用步骤:
 *    setProgressDraw(...);//前景图
 *    setBackgroud(...);//背景图
 *    setMax(...);//先设置最大数
 *    setProgress(...);//当前进度数
 */

public class ProcessView extends View {
	// 配置项
	private int progressResId;
	private int backgroundResId;

	/**
	 * A max of 0 draws only the background.
	 */
	private long max = 100;
	private long progress = 0;

	private boolean needViewHeight;

	// 内部变量
	private boolean initialized;
	private Bitmap clippedProgressBitmap;

	private Context context;
	private Bitmap scaledProgressBitmap, scaledBackgroundBitmap;

	public ProcessView(Context context) {
		super(context);
		init(context);
	}

	public ProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.initialized = true;
		this.context = context;
		this.needViewHeight = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int scaledHeight = getHeight();

		// 初始化进度条
		if (scaledProgressBitmap == null) {
			Bitmap originalProgress = BitmapFactory.decodeResource(
					context.getResources(), progressResId);
			// With needViewHeight false, each bitmap keeps its own decoded height, so the two
			// bitmaps may differ in height.
			if (!needViewHeight) {
				scaledHeight = originalProgress.getHeight();
			}
			scaledProgressBitmap = Bitmap.createScaledBitmap(originalProgress,
					getWidth(), scaledHeight, false);
		}

		// 初始化背景
		if (scaledBackgroundBitmap == null) {
			Bitmap originalBackground = BitmapFactory.decodeResource(
					context.getResources(), backgroundResId);
			if (!needViewHeight) {
				scaledHeight = originalBackground.getHeight();
			}
			scaledBackgroundBitmap = Bitmap.createScaledBitmap(
					originalBackground, getWidth(), scaledHeight, false);
		}

		// 没有初始化完成，退出
		if (scaledBackgroundBitmap == null || scaledProgressBitmap == null) {
			return;
		}

		// 绘制背景
		canvas.drawBitmap(scaledBackgroundBitmap, 0, 0, null);

		// 绘制进度
		if (max == 0)
			return;
		// The multiply happens in long before the divide, so small ratios are not cut to zero
		// early: width 200, progress 30, max 100 gives 6000 / 100 = 60 pixels.
		int fillW = (int) (scaledProgressBitmap.getWidth() * progress / max);
		if (fillW <= 0) {
			return;
		}

		// The clipped bitmap is reused while the fill width is unchanged, so redraws at the same
		// progress do not allocate a new bitmap.
		if (clippedProgressBitmap != null
				&& clippedProgressBitmap.getWidth() == fillW) {
			canvas.drawBitmap(clippedProgressBitmap, 0, 0, null);
		} else {
			clippedProgressBitmap = Bitmap.createBitmap(scaledProgressBitmap,
					0, 0, fillW, scaledProgressBitmap.getHeight());
			canvas.drawBitmap(clippedProgressBitmap, 0, 0, null);
		}
	}

	// 接口
	public void setBackgroud(int background) {
		backgroundResId = background;
	}

	public void setProgressDraw(int progressDraw) {
		progressResId = progressDraw;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		// At progress 0 the cached clip is dropped; fillW is then 0 and only the background is
		// drawn.
		if (progress == 0) {
			clippedProgressBitmap = null;
		}

		this.progress = progress;

		invalidate();
	}

	public void setNeedViewHeight(boolean flag) {
		needViewHeight = flag;
	}
}
