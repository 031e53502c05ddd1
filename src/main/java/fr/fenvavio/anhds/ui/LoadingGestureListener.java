package fr.fenvavio.anhds.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * None of these callbacks acts on or consumes an event, so the detector built here never handles a
 * touch.
 */
public final class LoadingGestureListener
    implements android.view.GestureDetector.OnGestureListener
{

    public LoadingGestureListener(LoadingActivity loadingactivity)
    {
        activity = loadingactivity;
        gestureDetector = new GestureDetector(loadingactivity, this);
    }

    @Override
    public final boolean onDown(MotionEvent motionevent)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionevent)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionevent)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionevent)
    {
        return false;
    }

    final LoadingActivity activity;
    GestureDetector gestureDetector;
}
