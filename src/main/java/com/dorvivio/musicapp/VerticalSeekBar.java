/*
 * Shows a SeekBar upright by swapping sizes while measuring and on size changes and turning the
 * canvas a quarter-turn. onTouchEvent maps the touch's y to progress itself and uses the stored
 * listener to report the start and stop of a touch.
 */
package com.dorvivio.musicapp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched upright, with 0 at the bottom. The listener hears a touch going
 * down, each move and the lift, as on a plain SeekBar.
 */
public final class VerticalSeekBar extends SeekBar {
	/**
	 * Kept here because SeekBar has no getter for its listener.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// The shift by the height brings the turned drawing back into the view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onStartTrackingTouch(this);
		}
		// The top edge gives max and the bottom edge gives 0: with max 100 and height 200, y 50
		// gives 100 - 25 = 75.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// setProgress tells the listener through onProgressChanged.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Re-runs the swapped size pass so the thumb is placed again for the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
			listener.onStopTrackingTouch(this);
		}
		return true;
	}
}
