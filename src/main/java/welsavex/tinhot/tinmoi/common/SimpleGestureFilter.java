/*
 * Turns raw touch events into swipe and double-tap callbacks. The owner must pass each MotionEvent
 * to onTouchEvent. The wrapped GestureDetector then calls onFling and onDoubleTap on this same
 * object, which classify the gesture and hand it to the SimpleGestureListener.
 */
package welsavex.tinhot.tinmoi.common;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports each fling by its main direction (1 up, 2 down, 3 left, 4 right) and each double tap.
 * Moves shorter than SWIPE_MIN_DISTANCE pixels are not swipes.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
	private static final int SWIPE_MIN_DISTANCE = 100;
	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener)
	{
		// The detector is given this object as its listener, so its callbacks arrive at the
		// overrides below.
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void onTouchEvent(MotionEvent event)
	{
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// With no starting event there is no distance to measure, so the fling is reported as not
		// handled.
		if (e1 == null)
		{
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Only the larger axis is checked. A drag from x 300 to 20 gives dx = -280 and passes,
		// while dx = 50, dy = 30 is dropped.
		if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_MIN_DISTANCE)
		{
			return false;
		}
		// A tie between the two axes falls to the vertical branch. For example, dx = 280, dy = 0
		// reports 4.
		if (Math.abs(dx) > Math.abs(dy))
		{
			listener.onSwipe(dx > 0 ? 4 : 3);
		}
		else
		{
			// Screen y grows downward, so a positive dy is a downward move and reports 2.
			listener.onSwipe(dy > 0 ? 2 : 1);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener
	{
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
