/*
 * Declares one inject method for each injectable activity and for the push receiver, so callers
 * get their dependencies without seeing how the graph is built; ActivityComponent implements it.
 */
package fr.fenvavio.anhds;

import fr.fenvavio.anhds.push.PushReceiver;
import fr.fenvavio.anhds.ui.DetailsActivity;
import fr.fenvavio.anhds.ui.FullScreenActivity;
import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;
import fr.fenvavio.anhds.ui.UpdateActivity;

public abstract interface ActivityInjector
{
  public abstract void inject(NhdsActivity activity);

  public abstract void inject(LoadingActivity activity);

  public abstract void inject(DetailsActivity activity);

  public abstract void inject(FullScreenActivity activity);

  public abstract void inject(UpdateActivity activity);

  public abstract void inject(PushReceiver receiver);
}
