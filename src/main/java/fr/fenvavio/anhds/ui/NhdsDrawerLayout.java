/*
 * Builds the navigation drawer used by the app's activities: a fixed-width menu list slides in
 * from the start edge. For an NhdsActivity, the main layout is inflated beneath it, and a listener
 * is added that switches touch gestures off while the drawer moves. `setHeader` places a
 * ConfigLayout at the top of that main layout, replacing any previous one.
 */
package fr.fenvavio.anhds.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.R;

public final class NhdsDrawerLayout extends DrawerLayout {
    /**
     * Package-private, like `menuList`, so the menu and dialog listeners can read it directly.
     */
    NhdsAbstractActivity activity;
    public NhdsApplication application;

    private ConfigLayout header;
    private LinearLayout contentLayout;

    private String menuItems[];

    ListView menuList;

    /**
     * Private because the drawer is unusable without the activity and application set by the
     * public constructor.
     */
    private NhdsDrawerLayout(Context context) {
        super(context);
    }

    public NhdsDrawerLayout(Context context, NhdsAbstractActivity nhdsActivity, NhdsApplication app) {
        this(context);
        activity = nhdsActivity;
        application = app;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // create the menu list
        menuItems = getResources().getStringArray(R.array.menu_items_array);
        menuList = new ListView(getContext());
        // Gravity START is what makes DrawerLayout treat this child as the sliding drawer rather
        // than as content.
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.drawerViewWidth), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        menuList.setLayoutParams(params);
        menuList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        menuList.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.black_overlay)));
        menuList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dividerHeight));
        menuList.setSelector(getResources().getDrawable(R.drawable.navdrawer_listselector));
        menuList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.drawer_list_item, menuItems));
        addView(menuList);


        // les actions du menu
        menuList.setOnItemClickListener(new MenuItemClickListener(this));

        // if the activity is NhdsActivity, we are in the main activity:
        // add its content layout under the drawer
        if (nhdsActivity instanceof NhdsActivity) {
            LayoutInflater inflater = LayoutInflater.from(nhdsActivity);
            contentLayout = (LinearLayout) inflater.inflate(R.layout.main_layout, null);
            // Index 0 puts the content first and behind the drawer list, which is the child order
            // DrawerLayout expects.
            addView(contentLayout, 0);
            addDrawerListener(new NhdsDrawerListener(this));
        }
    }

    /**
     * Only valid on a drawer built for an NhdsActivity; otherwise `contentLayout` was never set
     * and is null.
     */
    public final void setHeader(ConfigLayout header) {
        if (this.header != null) {
            contentLayout.removeView(this.header);
        }
        // Index 0 keeps the header above the rest of the main layout. Removing the old header
        // first keeps two headers from stacking.
        contentLayout.addView(header, 0);
        this.header = header;
    }
}
