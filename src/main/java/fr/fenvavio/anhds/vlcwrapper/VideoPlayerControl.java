package fr.fenvavio.anhds.vlcwrapper;

/**
 * Callback the video engine calls on the view it draws into.
 */
public interface VideoPlayerControl {
    /**
     * The decoded video's size and sample aspect ratio are known or have changed; called on the
     * engine's thread.
     */
    void setSurfaceSize(int width, int height, int sarNum, int sarDen);
}
