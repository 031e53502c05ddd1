/*
 * Removes dialog 2 from the given NhdsPreferences when that dialog is cancelled, for example by a
 * back press or an outside touch.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class PreferencesCancelListener implements DialogInterface.OnCancelListener
{
   final NhdsPreferences preferences;

   PreferencesCancelListener( NhdsPreferences preferences )
   {
      this.preferences = preferences;
   }

   /**
    * (auto) called on dialog cancel
    */
   @Override
   public final void onCancel( DialogInterface dialog )
   {
      //dismiss dialog
      preferences.removeDialog( 2 );
   }
}
