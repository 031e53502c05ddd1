/*
 * Plays video from a LibVLC instance on a SurfaceView and sizes the view to the video's aspect
 * ratio. The engine reports frame size and sample aspect through setSurfaceSize, which stores them
 * and posts a message to a VLCViewHandler. layoutVideo fits the video inside the area given by the
 * public container and offset fields and centres it through AbsoluteLayout params. onMeasure
 * multiplies the fitted size by scale, and resume, pause and destroy pass straight through to the
 * player.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.vlcwrapper.LibVLC;
import fr.fenvavio.anhds.vlcwrapper.VideoPlayerControl;

public class VLCView extends SurfaceView implements VideoPlayerControl
{
    private SurfaceHolder holder;
    /**
     * Created together with the view; destroy releases it.
     */
    LibVLC player = new LibVLC();

    private final Handler handler = new VLCViewHandler(this);
    public int scaledHeight;
    public int scaledWidth;
    private int aspectNum;
    private int aspectDen;
    /**
     * Starts at 0, so the view measures 0x0 until setScale is called.
     */
    private float scale;

    public int containerHeight;
    public int containerWidth;
    public int offsetY;
    public int offsetX;
    private final SurfaceHolder.Callback surfaceCallback = new VLCViewSurfaceCallback(this);
    private int videoHeight;
    private int videoWidth;

    public VLCView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        holder = getHolder();
        holder.addCallback(surfaceCallback);
    }

    public VLCView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(surfaceCallback);
    }

    final void layoutVideo()
    {
        // Fixes the surface buffer to the video's pixel size even when the layout below returns
        // early.
        holder.setFixedSize(videoWidth, videoHeight);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            setBackgroundColor(Color.argb(1, 255, 0, 0));
        }

        // fit the video's aspect ratio inside the area set aside for it, centered
        int containerW = containerWidth;
        int containerH = containerHeight;
        // A zero-sized container, or a video whose size the engine has not given yet; returning
        // also avoids dividing by zero below.
        if(containerW * containerH == 0 || videoWidth * videoHeight == 0) return;

        // A ratio of 1 (or 0/0, none given) uses the pixel dimensions alone; otherwise it scales
        // them. For example, 720x576 with 16/15 gives 1.25 * 16/15 = 1.333.
        double aspect = (double)aspectNum / aspectDen;
        if(aspectNum == aspectDen) aspect = (double)videoWidth/videoHeight;
        else aspect = aspect * videoWidth / videoHeight;

        // A container narrower than the video keeps its width and shrinks its height; otherwise it
        // keeps its height and shrinks its width. For example, an 800x600 container with aspect
        // 1.778 becomes 800x450.
        if(((double)containerW / containerH) < aspect)
        {
            containerH = (int) (containerW / aspect);
        }
        else
        {
            containerW = (int) (containerH * aspect);
        }
        scaledWidth = containerW;
        scaledHeight = containerH;

        // The view must sit in an AbsoluteLayout with its params already set, or this cast fails.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        // Centres the video inside the container: with the example above, y moves down by (600 -
        // 450) / 2 = 75.
        lp.x = offsetX + (containerWidth - scaledWidth) / 2;
        lp.y = offsetY + (containerHeight - scaledHeight) / 2;
        lp.width = scaledWidth;
        lp.height = scaledHeight;
        setLayoutParams(lp);
    }

    @Override
    public final void setSurfaceSize(int width, int height, int sarNum, int sarDen)
    {
        videoWidth = width;
        videoHeight = height;
        aspectNum = sarNum;
        aspectDen = sarDen;
        // Hands the layout work to the handler instead of doing it here.
        handler.sendEmptyMessage(3);
    }

    public final void resume()
    {
        Log.d("VLCView", "resuming");
        player.play();
    }

    public final void setScale(float scale)
    {
        // Lays the video out again only when the scale actually changes.
        if (this.scale != scale)
        {
            this.scale = scale;
            layoutVideo();
        }
    }

    public final void pause()
    {
        Log.d("VLCView", "pausing");
        player.pause();
    }

    public final void destroy()
    {
        Log.d("VLCView", "destroying");
        player.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = (int) (scaledWidth * scale);
        int height = (int) (scaledHeight * scale);
        setMeasuredDimension(width, height);
    }
}
