/*
 * Opens the address held by a VLCViewProxy in whichever app handles it, by sending a VIEW intent
 * when the view is clicked.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The click listener for the VLCViewProxy, opening its address.
 */
final class UrlClickListener implements View.OnClickListener {
	final VLCViewProxy proxy;
	
	UrlClickListener(VLCViewProxy proxy) {
		this.proxy = proxy;
	}
	
    @Override
    public final void onClick(View v) {
    	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(proxy.address));
        // Needed when the proxy's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        proxy.getContext().startActivity(intent);
    }
}
