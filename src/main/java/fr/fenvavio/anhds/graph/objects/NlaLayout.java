/*
 * Builds one on-screen status element from a map of string attributes. The constructor places it
 * at absolute coordinates and adds an optional text label sized from its font. It adds an
 * IndicatorView below the label when the remaining space can hold the 6-by-16 box in either
 * orientation. The IndicatorView reads the attributes map through this layout when it draws, so
 * update only swaps the map and invalidates. onLayout stacks the label and indicator from the
 * layout params both children received at construction, and a click passes the element's action
 * UUID to a RemoveTask.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.actions.delete.RemoveTask;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;
import java.util.regex.Pattern;

@SuppressWarnings({"rawtypes", "deprecation"})
public final class NlaLayout extends ViewGroup implements View.OnClickListener {
    // Set by IndicatorView's constructor and true when the indicator is upright; onLayout reads
    // it.
    boolean wide;
    HashMap attributes;
    private TextView label;
    private IndicatorView indicator;
    private String actionUuid;
    public int layer = 0;
    private NetworkClient requestSender;
    private Tools resolver;

    public NlaLayout(Context context, HashMap nla, NetworkClient nc, Tools resolver) {
        super(context);
        this.attributes = nla;
        this.requestSender = nc;
        this.resolver = resolver;
        // X, Y, WIDTH, HEIGHT and LAYER must be present as decimal integer strings.
        int nlaX = Integer.parseInt((String) nla.get("X"));
        int nlaY = Integer.parseInt((String) nla.get("Y"));
        int nlaWidth = Integer.parseInt((String) nla.get("WIDTH"));
        int nlaHeight = Integer.parseInt((String) nla.get("HEIGHT"));
        setLayoutParams(new AbsoluteLayout.LayoutParams(nlaWidth, nlaHeight, nlaX, nlaY));
        this.layer = Integer.parseInt(((String) nla.get("LAYER")));

        int textHeight = 0;
        String text = (String) nla.get("TEXT");
        if (text != null && !text.equals("")) {
            this.label = new TextView(context);
            this.label.setText(text);
            String fontSpec = (String) nla.get("FONT");
            // FONT is dash-separated: the last part is the size in pixels and the second-to-last
            // is the style, as in "...-bold-12". Without FONT, or with fewer than three parts, the
            // default typeface and size stay.
            String[] fontProperties = fontSpec == null ? null : Pattern.compile("-").split(fontSpec);
            if (fontProperties != null && fontProperties.length >= 3) {
                Typeface codeFont = Tools.loadTypeface(getContext().getAssets(), fontProperties);
                if (fontProperties[fontProperties.length - 2].compareTo("bold") == 0) {
                    label.setTypeface(codeFont, Typeface.BOLD);
                } else if (fontProperties[fontProperties.length - 2].compareTo("italic") == 0) {
                    label.setTypeface(codeFont, Typeface.ITALIC);
                } else {
                    label.setTypeface(codeFont);
                }
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Float.parseFloat(fontProperties[fontProperties.length - 1]));
                label.setTextColor(Color.WHITE);
            }
            // The label height is the full font extent, from top (negative, above the baseline) to
            // bottom. It is measured after any FONT size is applied, so it matches the text shown.
            Paint.FontMetrics fm = label.getPaint().getFontMetrics();
            int fontTop = -(int) fm.top;
            textHeight = fontTop + (int) fm.bottom;
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(nlaWidth, textHeight);
            labelLayoutParams.topMargin = 0;
            labelLayoutParams.leftMargin = 0;
            this.label.setLayoutParams(labelLayoutParams);
            this.addView(this.label);
        }

        // Calcul distance NlaView and TextHeight
        int resizeHeight = nlaHeight - textHeight;
        // Equivalent to (width >= 6 and height >= 16) or (height >= 6 and width >= 16): the room
        // left under the label must hold the box one way or the other. A 10 by 12 remainder gets
        // no indicator.
        if (!(nlaWidth < 6 || resizeHeight < 16) || !(resizeHeight < 6 || nlaWidth < 16)) {
            this.indicator = new IndicatorView(this, context, nlaWidth, resizeHeight);
            this.addView(indicator);
        }

        actionUuid = (String) nla.get("ACTIONUUID");
        setOnClickListener(this);
    }

    public final void update(HashMap nla) {
        Log.d("NLA", "NLA update");
        // HashMap.equals compares entries, so an unchanged map skips the redraw. Only the
        // attributes change; the position, size and label text keep their constructor values.
        if (!nla.equals(attributes)) {
            attributes = nla;
            if (indicator != null) {
                indicator.invalidate();
            }
            this.invalidate();
        }
    }

    @Override
    public final void onClick(View v) {
        // A click with no ACTIONUUID, or an empty one, does nothing.
        if (actionUuid != null && !actionUuid.isEmpty()) {
            Log.d("actionUUID", actionUuid);
            new RemoveTask(requestSender).execute(this.actionUuid);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.indicator != null) {
            RelativeLayout.LayoutParams nlaViewLayout = (RelativeLayout.LayoutParams) this.indicator
                    .getLayoutParams();
            if (this.label != null) {
                RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams) this.label
                        .getLayoutParams();
                // For a flat indicator the label moves down to the indicator's top margin, so
                // label and indicator form one block centred vertically; an upright indicator
                // leaves the label at the top.
                if (!wide)
                    labelLayoutParams.topMargin = nlaViewLayout.topMargin;
                this.label.layout(labelLayoutParams.leftMargin, labelLayoutParams.topMargin, labelLayoutParams.width,
                        labelLayoutParams.topMargin + labelLayoutParams.height);
                // The indicator's margin was computed within the height left after the label, so
                // shifting it down by the label height centres the pair. Height 100, text 20 and a
                // 36-high flat box give margin 22: the label spans 22-42, the indicator 42-78, and
                // 22 px remain below.
                this.indicator.layout(nlaViewLayout.leftMargin, nlaViewLayout.topMargin + labelLayoutParams.height,
                        nlaViewLayout.leftMargin + nlaViewLayout.width,
                        nlaViewLayout.topMargin + nlaViewLayout.height + labelLayoutParams.height);
            } else {
                this.indicator.layout(nlaViewLayout.leftMargin, nlaViewLayout.topMargin, nlaViewLayout.leftMargin +
                        nlaViewLayout.width, nlaViewLayout.topMargin + nlaViewLayout.height);
            }
        }
    }
}
