package fr.fenvavio.anhds.objects.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * This class displays an MjpegStream.
 */
public final class MjpegView extends View {
	/**
	 * Non-null means a frame is waiting to be drawn; MjpegViewThread hands over a new frame only
	 * once this is null.
	 */
	private Bitmap frame;
	private Rect bounds;
	private Paint paint;

	public MjpegView(Context context, Rect bounds) {
		super(context);

		this.bounds = bounds;
		paint = new Paint();
		paint.setStrokeWidth(2.0f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		setFocusable(true);
	}
	
	/**
	 * Updates the bounds of this MjpegView.
	 */
	public void updateBounds() {
		bounds = new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Sets the frame of this MjpegView.
	 * @param frame The new frame of this MjpegView.
	 */
	public void setFrame(Bitmap frame) {
		this.frame = frame;
	}

	/**
	 * Gets this MjpegView's frame.
	 * @return This MjpegView's current frame, or null if it doesn't have one.
	 */
	public Bitmap getFrame() {
		return frame;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// If we receive a frame, draw it on the canvas
		canvas.drawColor(Color.DKGRAY);
		if (frame != null) {
			// The frame is scaled into bounds and then recycled, since this view owns the copy it
			// was given.
			canvas.drawBitmap(frame, null, bounds, paint);
			frame.recycle();
			frame = null;
		}
		// Grey 2 px border drawn over the frame.
		canvas.drawRect(bounds, paint);
	}
}
