/*
 * Handles a pick in a rectangle widget's long-press popup menu by finding the chosen action entry
 * and acting on its type. A "detail" action sends the widget's stored details through its handler,
 * or shows a toast when it has none. Every other type first needs a valid session. With one, the
 * type picks an acknowledge, downtime, prepared-downtime or cancel-downtime dialog on the
 * activity, and any other type gets a toast. Without one, the authentication dialog opens.
 */
package fr.fenvavio.anhds.graph.objects;

import android.os.Message;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.ActionEntry;

import java.util.Date;

/** Gère le choix d'une action dans le menu contextuel **/
final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener
{
    /**
     * The widget whose menu this serves; its package-private fields actionMap, details,
     * hasDetails, handler, activity and sessionManager are read straight from it.
     */
    final RectWidget owner;

    MenuItemClickHandler(final RectWidget widget)
    {
        owner = widget;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item)
    {
        // The entry is looked up by the item's title, which onLongClick set from
        // ActionEntry.getName(), so the lookup only finds entries stored under their own name;
        // with no match, getType is called on null and throws.
        if(((ActionEntry) owner.actionMap.get(item.getTitle())).getType().equals("detail"))
        {
            if(owner.hasDetails)
            {
                // Same path as a plain click in RectWidget.onClick: the details map rides as the
                // Message object, and it is null until setDetails has been called.
                final Message msg = new Message();
                msg.obj = (owner.details);
                owner.handler.sendMessage(msg);
            }
            else
            {
                Toast.makeText(owner.getContext(),
                        owner.getResources().getString(R.string.details_not_found), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // The session is checked before the type is read, so an unknown type with no session
            // still opens the authentication dialog rather than the toast.
            if(owner.sessionManager.isSessionValid())
            {
                if(((ActionEntry) owner.actionMap.get(item.getTitle())).getType().equals("acknowledge"))
                {
                    owner.activity.showAckCommentDialog(
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getName(),
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getArgument());
                }
                else if(((ActionEntry) owner.actionMap.get(item.getTitle())).getType().equals("downtime"))
                {
                    // The dialog gets the current time, followed by two nulls and an empty string.
                    owner.activity.showDowntimeStartDateDialog(
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getName(),
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getArgument(),
                            new Date(),
                            null,
                            null,"");
                }
                else if(((ActionEntry) owner.actionMap.get(item.getTitle())).getType().equals("preparedDowntime"))
                {
                    owner.activity.showPreparedDowntimeDialog(
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getName(),
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getArgument());
                }
                else if(((ActionEntry) owner.actionMap.get(item.getTitle())).getType().equals("deleteDowntime"))
                {
                    owner.activity.showCancelDowntimeDialog(
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getName(),
                            ((ActionEntry) owner.actionMap.get(item.getTitle())).getArgument());
                }
                else
                {
                    // The unimplemented-action text is formatted with the clicked item's title.
                    Toast.makeText(owner.getContext(),
                            owner.getResources().getString(R.string.action_is_not_implemented,item.getTitle()),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                owner.activity.showAuthenticationDialog();
            }
        }
        // Returns true for each outcome, so the menu click counts as handled.
        return true;
    }
}
