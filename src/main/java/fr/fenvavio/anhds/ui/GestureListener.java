package fr.fenvavio.anhds.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Routes touches for NhdsActivity to a scale detector and a gesture detector. A pinch zooms the
 * video view, a drag pans it when zoomed in, and a quick horizontal fling changes page.
 */
public final class GestureListener
    implements android.view.GestureDetector.OnGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
{

    public GestureListener(NhdsActivity nhdsactivity)
    {
        scrollState = 0;
        activity = nhdsactivity;
        gestureDetector = new GestureDetector(nhdsactivity, this);
        // With long-press on, a held finger would end scroll delivery, so it is turned off.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(nhdsactivity, this);
        enabled = true;
    }

    public final void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public final boolean handleTouch(MotionEvent motionevent)
    {
        boolean flag;
        if(!enabled)
        {
            // When disabled, every event is reported as unhandled.
            flag = false;
        } else
        {
            // The scale detector sees every event first. While a pinch is in progress, the gesture
            // detector gets nothing, so no scroll or fling fires mid-pinch.
            scaleDetector.onTouchEvent(motionevent);
            if(scaleDetector.isInProgress())
            {
                Log.w("GestureListener", "handled by scaleGestureDetector");
                flag = true;
            } else
            {
                flag = gestureDetector.onTouchEvent(motionevent);
                if(flag)
                {
                    Log.w("GestureListener", "handled by gestureDetector");
                    flag = true;
                } else
                if(motionevent.getAction() == 1)
                {
                    // 1: scrolling, 2: scaling
                    switch(scrollState)
                    {
                    default:
                        Log.w("GestureListener", "default action up");
                        flag = false;
                        break;

                    // Only an unconsumed ACTION_UP (1) reaches this switch, and only here is the
                    // view reset after a pinch.
                    case 2:
                        Log.w("GestureListener", "end of scaling");
                        activity.getCurrentConfig().normalizeGeometry();
                        flag = true;
                        break;

                    case 1:
                        Log.w("GestureListener", "end of scrolling");
                        flag = true;
                        break;
                    }
                    // Each such up event clears the state, so the next gesture starts from 0.
                    scrollState = 0;
                }
            }
        }
        return flag;
    }

    @Override
    public final boolean onDown(MotionEvent motionevent)
    {
        // A false return leaves the down event unconsumed in handleTouch.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if(enabled)
        {
            long l = motionevent.getEventTime();
            // A fling lasting over 200 ms, or a fling with one page or fewer, only snaps the view
            // back.
            if(motionevent1.getEventTime() - l > 200L)
            {
                activity.getCurrentConfig().normalizeGeometry();
            } else
            {
                int i = activity.configs.size();
                if(i <= 1)
                {
                    activity.getCurrentConfig().normalizeGeometry();
                } else
                {
                    // A horizontal speed beyond ±1000 px/s changes page. Positive goes back and
                    // negative goes forward, and both wrap: with 3 pages, back from 0 gives 2 and
                    // forward from 2 gives 0.
                    if(f > 1000F)
                    {
                        int k;
                        if(activity.getCurrentIndex() > 0)
                            k = activity.getCurrentIndex() - 1;
                        else
                            k = i - 1;
                        activity.switchConfig(k);
                    } else
                    if(f < -1000F)
                    {
                        int j;
                        if(activity.getCurrentIndex() < i - 1)
                            j = 1 + activity.getCurrentIndex();
                        else
                            j = 0;
                        activity.switchConfig(j);
                    } else
                    {
                        activity.getCurrentConfig().normalizeGeometry();
                    }
                    scrollState = 0;
                }
            }
        }
        // This returns true even when disabled, so the up event that ends a fling counts as
        // handled.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionevent)
    {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        Log.d("GestureListener", "onScale() call...");
        if(enabled)
        {
            scrollState = 2;
            float f = activity.getCurrentConfig().getScaleFactor();
            float f1 = scaleDetector.getScaleFactor();
            // The new scale is the current scale times this step's factor: 2.0 × 1.1 gives 2.2.
            float f2 = f * f1;
            int i = (int)scaleDetector.getFocusX();
            int j = (int)scaleDetector.getFocusY();
            activity.getCurrentConfig().setScaleMode(f2);
            // applyScale reports false when the scale was raised to the fit-min limit.
            if(activity.getCurrentConfig().applyScale())
            {
                ConfigLayout nhdsvideoview = activity.getCurrentConfig();
                // The offset keeps the focus point in place. For focus x 100, factor 1.1 and new
                // scale 2.2: (int)(100 × −0.1 / 2.2) = −4, so the view scrolls right by 4.
                int k = (int)((float)i * (1.0F - f1) / f2);
                int l = (int)((1.0F - f1) * (float)j / f2);
                nhdsvideoview.scrollBy(-k, -l);
            }
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
    {
        // Returning enabled lets a disabled listener reject a pinch before any onScale call.
        return enabled;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if(enabled)
        {
            scrollState = 1;
            float f2 = activity.getCurrentConfig().getScaleFactor();
            // At scale 1 or below nothing pans. Distances are divided by the scale, so a 30 px
            // drag at scale 2 scrolls 15.
            if(f2 > 1.0F)
            {
                int i = activity.getCurrentConfig().getScrollX();
                int j = (int)(f / f2);
                int k = i + j;
                int l = activity.getCurrentConfig().getScrollY();
                int i1 = (int)(f1 / f2);
                int j1 = l + i1;
                activity.getCurrentConfig().scrollTo(k, j1);
            }
        }
        return true;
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

    private NhdsActivity activity;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean enabled;
    private int scrollState;
}
