/*
 * Ties the view's player to its drawing surface: each size or format change reattaches the surface
 * with the new dimensions, and destruction detaches it.
 */
package fr.fenvavio.anhds.graph.objects;

import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The SurfaceHolder.Callback for our VLCView.
 */
final class VLCViewSurfaceCallback implements SurfaceHolder.Callback {

	final VLCView view;
	
    VLCViewSurfaceCallback(VLCView view) {
    	this.view = view;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VLCView","SurfaceHolder.Callback.surfaceChanged() : w x h=" + width + "x" + height);
        // Attaching here, not in surfaceCreated, gives the player the surface together with its
        // size.
        view.player.attachSurface(holder.getSurface(), view, width, height);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("VLCView","SurfaceHolder.Callback.surfaceDestroyed()");
        view.player.detachSurface();
    }
}
