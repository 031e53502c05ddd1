/*
 * Hosts one MjpegView at a fixed position and registers it with an MjpegController under its ID
 * and stream address. configure must run first, because it supplies the bounds, address,
 * credentials and ID. resume then creates a fresh view, registers it and asks the controller to
 * start a reader. pause unregisters the view and removes it, so each resume and pause cycle builds
 * a new view.
 */
package fr.fenvavio.anhds.objects.mjpeg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import java.util.HashMap;

import fr.fenvavio.anhds.system.SessionMessages;

/**
 * Represents an Mjpeg Player.
 */
public final class MjpegPlayer extends LinearLayout {
	private int x,y,width,height;
	private boolean fullScreen;
	private MjpegController controller;
	private MjpegView view;
	private String widgetName;
	private String address;
	private String username;
	private String password;
	private String id;
	
	
	public MjpegPlayer(Context context, MjpegController controller, boolean fullScreen) {
		super(context);
		this.controller = controller;
		this.fullScreen = fullScreen;
	}
	
	/**
	 * Unregisters from the controller before dropping the view; if this was the address's last
	 * view, the controller stops that stream's thread.
	 */
	public void pause() {
		Log.d("MjpegPlayer", "Pause MjpegPlayer...");
		controller.removeView(address, id);
		removeView(view);
	}
	
	/**
	 * Configures this MjpegPlayer.
	 * @param params A HashMap containing the configuration.
	 */
	public void configure(HashMap<String, String> params) {
		// Full screen ignores X, Y, WIDTH and HEIGHT and takes the display size.
		if (fullScreen) {
			x = 0;
			y = 0;
			width = SessionMessages.display.getWidth();
			height = SessionMessages.display.getHeight();
		} else {
			x = Integer.parseInt(params.get("X"));
			y = Integer.parseInt(params.get("Y"));
			width = Integer.parseInt(params.get("WIDTH"));
			height = Integer.parseInt(params.get("HEIGHT"));
		}
		
		setBackgroundColor(Color.TRANSPARENT);
        // AbsoluteLayout params place the player at x, y inside its parent.
        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		
		address = params.get("WIDGETADDRESS");
		username = params.get("WIDGETUSERNAME");
		password = params.get("WIDGETPASSWORD");
		id = params.get("ID");
		widgetName = params.get("WIDGETNAME");
	}
	
	public void resume() {
		Log.d("MjpegPlayer", "Resume MjpegPlayer...");
        Rect bounds = new Rect(0, 0, width, height);
        view = new MjpegView(getContext(), bounds);
		addView(view);
		controller.addView(address, id, this);
		controller.startReader(address, username, password);	
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public MjpegView getView() {
		return view;
	}

}
