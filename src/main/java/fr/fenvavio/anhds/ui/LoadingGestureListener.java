/*
 * Gesture callbacks for LoadingActivity that consume nothing: each boolean callback returns false
 * and the void ones are empty. The detector built in the constructor sees only events the activity
 * forwards to the package-visible gestureDetector field.
 */
package fr.fenvavio.anhds.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class LoadingGestureListener
    implements android.view.GestureDetector.OnGestureListener
{

    public LoadingGestureListener(LoadingActivity activity)
    {
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, this);
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }

    final LoadingActivity activity;
    /**
     * Not final, so other code in the package can replace the detector.
     */
    GestureDetector gestureDetector;
}
