/*
 * Routes the touch events of NhdsActivity's current ConfigLayout through a pinch detector and a
 * gesture detector. A pinch zooms around its focus point, a drag pans while zoomed in, and a quick
 * horizontal fling changes page with wraparound. scrollState records whether the gesture was a
 * scroll (1) or a scale (2), so the ACTION_UP that ends it can finish it. While disabled,
 * handleTouch forwards nothing and the callbacks change nothing. The activity must pass each touch
 * event to handleTouch, since the detectors see only what it forwards.
 */
package fr.fenvavio.anhds.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class GestureListener
    implements android.view.GestureDetector.OnGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
{

    public GestureListener(NhdsActivity activity)
    {
        scrollState = 0;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, this);
        // With long press off, a finger held still and then moved still produces onScroll calls.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(activity, this);
        enabled = true;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean handleTouch(MotionEvent event)
    {
        boolean handled;
        if(!enabled)
        {
            handled = false;
        } else
        {
            // The scale detector always sees the event first. While a pinch is in progress the
            // gesture detector is skipped, so two-finger movement is not also read as a scroll or
            // fling.
            scaleDetector.onTouchEvent(event);
            if(scaleDetector.isInProgress())
            {
                Log.w("GestureListener", "handled by scaleGestureDetector");
                handled = true;
            } else
            {
                // Gives what the callbacks below return: onScroll and onFling return true, onDown
                // and onSingleTapUp return false. So the up event of a tap or of a slow drag falls
                // through to the ACTION_UP check.
                handled = gestureDetector.onTouchEvent(event);
                if(handled)
                {
                    Log.w("GestureListener", "handled by gestureDetector");
                    handled = true;
                } else
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // 1: scrolling, 2: scaling
                    switch(scrollState)
                    {
                    // State 0 means no scroll or scale was recorded, as after a plain tap.
                    // Returning false leaves the event to the caller.
                    default:
                        Log.w("GestureListener", "default action up");
                        handled = false;
                        break;

                    // Only an unconsumed ACTION_UP reaches this switch, and only here is the
                    // view reset after a pinch.
                    case 2:
                        Log.w("GestureListener", "end of scaling");
                        activity.getCurrentConfig().normalizeGeometry();
                        handled = true;
                        break;

                    case 1:
                        Log.w("GestureListener", "end of scrolling");
                        handled = true;
                        break;
                    }
                    // Cleared after each unconsumed ACTION_UP, so the next gesture starts with no
                    // recorded kind.
                    scrollState = 0;
                }
            }
        }
        return handled;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        if(enabled)
        {
            long startTime = start.getEventTime();
            // Down to up taking over 200 ms counts as a slow drag and only normalizes the view.
            // For example, 1000 to 1250 gives 250, which changes no page.
            if(end.getEventTime() - startTime > 200L)
            {
                activity.getCurrentConfig().normalizeGeometry();
            } else
            {
                int pageCount = activity.configs.size();
                // With one page or none there is nothing to switch to.
                if(pageCount <= 1)
                {
                    activity.getCurrentConfig().normalizeGeometry();
                } else
                {
                    // Positive velocityX, in pixels per second, is a rightward swipe and goes to
                    // the previous page. With 4 pages at index 0, previous wraps to 3.
                    if(velocityX > 1000F)
                    {
                        int previous;
                        if(activity.getCurrentIndex() > 0)
                            previous = activity.getCurrentIndex() - 1;
                        else
                            previous = pageCount - 1;
                        activity.switchConfig(previous);
                    } else
                    if(velocityX < -1000F)
                    {
                        // A leftward swipe goes to the next page. From the last index, 3 of 4, it
                        // wraps to 0.
                        int next;
                        if(activity.getCurrentIndex() < pageCount - 1)
                            next = 1 + activity.getCurrentIndex();
                        else
                            next = 0;
                        activity.switchConfig(next);
                    } else
                    {
                        // Between -1000 and 1000 the swipe is too slow to change page.
                        activity.getCurrentConfig().normalizeGeometry();
                    }
                    scrollState = 0;
                }
            }
        }
        // True marks the fling's up event as handled, so handleTouch does not run its ACTION_UP
        // switch for it.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector)
    {
        Log.d("GestureListener", "onScale() call...");
        if(enabled)
        {
            scrollState = 2;
            float currentScale = activity.getCurrentConfig().getScaleFactor();
            float stepFactor = scaleDetector.getScaleFactor();
            // The detector gives the step since the last accepted onScale. For example, current
            // 2.0 times step 1.1 gives 2.2.
            float newScale = currentScale * stepFactor;
            int focusX = (int)scaleDetector.getFocusX();
            int focusY = (int)scaleDetector.getFocusY();
            // The new scale is set first, then applyScale commits it. The scroll correction is
            // skipped when applyScale returns false.
            activity.getCurrentConfig().setScaleMode(newScale);
            // applyScale reports false when the scale was raised to the fit-min limit.
            if(activity.getCurrentConfig().applyScale())
            {
                ConfigLayout config = activity.getCurrentConfig();
                // For example, focusX 300, step 1.1 and newScale 2.2 give 300×(-0.1)/2.2 = -13.6,
                // which truncates to -13, so scrollBy moves 13 right.
                int offsetX = (int)(focusX * (1.0F - stepFactor) / newScale);
                int offsetY = (int)((1.0F - stepFactor) * focusY / newScale);
                config.scrollBy(-offsetX, -offsetY);
            }
        }
        // Returning true tells the detector the step was used, so the next getScaleFactor is
        // measured from this event.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning false while disabled makes the detector ignore the pinch, so onScale is never
        // called for it.
        return enabled;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY)
    {
        if(enabled)
        {
            scrollState = 1;
            float scale = activity.getCurrentConfig().getScaleFactor();
            // Panning happens only above scale 1.0. At 1.0 or below, a drag only marks
            // scrollState.
            if(scale > 1.0F)
            {
                int scrollX = activity.getCurrentConfig().getScrollX();
                // Finger distance is divided by the zoom. For example, 30 px at scale 2.0 moves
                // the scroll position by 15.
                int deltaX = (int)(distanceX / scale);
                int x = scrollX + deltaX;
                int scrollY = activity.getCurrentConfig().getScrollY();
                int deltaY = (int)(distanceY / scale);
                int y = scrollY + deltaY;
                activity.getCurrentConfig().scrollTo(x, y);
            }
        }
        return true;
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

    private NhdsActivity activity;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Checked by handleTouch and every acting callback. Set through setEnabled.
     */
    private boolean enabled;
    /**
     * 0 for none, 1 for scroll, 2 for scale. Read only in handleTouch's ACTION_UP switch.
     */
    private int scrollState;
}
