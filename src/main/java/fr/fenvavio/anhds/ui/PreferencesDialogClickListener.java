package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class PreferencesDialogClickListener implements DialogInterface.OnClickListener
{
   final NhdsPreferences preferences;
   final long serverId;

   /**
    * serverId is fixed when the dialog is built. Any button wired to this listener deletes that
    * server, whatever which is, then closes dialog 2 and reloads the list.
    */
   PreferencesDialogClickListener( NhdsPreferences preferences, long serverId )
   {
      this.preferences = preferences;
      this.serverId    = serverId;
   }

   /**
    * auto (and forced) call on click action
    * @param dialog the dialog
    * @param which which button ?
    */
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      //delete server
      preferences.removeServer(serverId);
      //dismiss dialog
      preferences.removeDialog(2);
      //reload server list
      preferences.reloadServers();
   }
}
