/*
 * Stand-in for the native libVLC video engine, which cannot run here: only the members the project
 * calls, all no-ops (no video is decoded or drawn, and setSurfaceSize is never called back).
 */
package fr.fenvavio.anhds.vlcwrapper;

import android.view.Surface;

public class LibVLC {
    public void play() {
    }

    public void pause() {
    }

    public void release() {
    }

    public void attachSurface(Surface surface, VideoPlayerControl control, int width, int height) {
    }

    public void detachSurface() {
    }
}
