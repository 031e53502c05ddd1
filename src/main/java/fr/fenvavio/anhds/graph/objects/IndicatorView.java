/*
 * Draws a three-light status indicator for an NlaLayout. The constructor fits a 6-by-16 box into
 * the given area, centres it with RelativeLayout margins and records its orientation in the
 * owner's wide flag: upright when the area is at least as tall as it is wide, flat otherwise.
 * onDraw paints a dark rounded background and three radial-gradient lights whose colours come from
 * the owner's STATE attribute at each draw. Invalidating the view after the owner's attributes
 * change is therefore enough to show a new state. The owner's onLayout reads back the layout
 * params set here to place the view.
 */
package fr.fenvavio.anhds.graph.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
@SuppressLint("ViewConstructor")
final class IndicatorView extends View {
    /**
     * Used both to publish the orientation and to read STATE on each draw.
     */
    final NlaLayout owner;
    private int nlaHeight, nlaWidth;
    private final Point[] horizontal;
    private final Point[] vertical;
    private final int baseUnit;
    private final int ovalSize;
    /**
     * Long side of the box over its short side, about 2.667.
     */
    private final double ratio = 16d / 6d;
    private final float cornerRadius;

    /**
     * Each pair is {centre colour, outer colour} for one light's radial gradient.
     */
    private final int[] colorsAlert = { Color.parseColor("#FF6060"), Color.RED };
    private final int[] colorsPartial = { Color.parseColor("#FFDB88"), Color.parseColor("#FF6600") };
    private final int[] colorsOk = { Color.parseColor("#AAFFAA"), Color.parseColor("#30FF30") };
    private final int[] colorsIdle = { Color.parseColor("#AAAAAA"), Color.parseColor("#606060") };
    private final int[] colorsActive = { Color.parseColor("#6060FF"), Color.BLUE };

    IndicatorView(NlaLayout nlaLayout, Context context, int width, int height) {
        super(context);
        this.owner = nlaLayout;

        // NLA Base format: Width/6 * Height/16
        // Choice to display wide or Thin NLA

        if (height >= width)
            this.owner.wide = true;
        else
            this.owner.wide = false;

        // Ratio widthNLA/Height = 6/16
        if (this.owner.wide) {
            // An upright box is limited by the width when the area is taller than 16/6 of its
            // width: width 100 and height 300 give nlaWidth 96, nlaHeight 256 and baseUnit 16.
            if (height > width * ratio) {
                nlaWidth = width - (width % 6);
                nlaHeight = nlaWidth * 16 / 6;
            } else {
                // Otherwise the height limits it: width 100 and height 200 give 200 / 2.667 = 75,
                // rounded down to 72, so nlaHeight is 192 and baseUnit 12.
                nlaWidth = (int) (height / ratio);
                nlaWidth -= nlaWidth % 6;
                nlaHeight = (int) (nlaWidth * ratio);
            }
            baseUnit = nlaWidth / 6;
        } else {
            // A flat box is limited by the height when the width exceeds 16/6 of it: width 200 and
            // height 60 give 160 by 60 and baseUnit 10. Otherwise the width is rounded down to a
            // multiple of 16: width 100 and height 60 give 96 by 36 and baseUnit 6.
            if (width > height * ratio) {
                nlaHeight = height - (height % 6);
                nlaWidth = (int) (nlaHeight * ratio);
            } else {
                nlaWidth = width - (width % 16);
                nlaHeight = nlaWidth * 6 / 16;
            }
            baseUnit = nlaHeight / 6;
        }

        // Half of the leftover space goes on each side to centre the box; NlaLayout.onLayout adds
        // these margins when it positions this view.
        int marginLeft = (width - nlaWidth) / 2;
        int marginTop = (height - nlaHeight) / 2;

        Log.d("NLA", "Height:" + height + " Width:" + width + " NLAHeight:" + nlaHeight + " NLAWidth:" + nlaWidth
                + " baseUnit:" + baseUnit);
        RelativeLayout.LayoutParams nlaViewLayout = new RelativeLayout.LayoutParams(nlaWidth, nlaHeight);
        nlaViewLayout.topMargin = marginTop;
        nlaViewLayout.leftMargin = marginLeft;
        this.setLayoutParams(nlaViewLayout);
        // Each light is drawn 2 * ovalSize = 4 units across, starting one unit in. Along the
        // 16-unit side the lights span units 1-5, 6-10 and 11-15, leaving a one-unit border all
        // round.
        ovalSize = baseUnit * 2;
        vertical = new Point[] { new Point(baseUnit, baseUnit), new Point(baseUnit, baseUnit * 6),
                new Point(baseUnit, baseUnit * 11) };
        horizontal = new Point[] { new Point(baseUnit, baseUnit), new Point(baseUnit * 6, baseUnit),
                new Point(baseUnit * 11, baseUnit) };
        cornerRadius = baseUnit;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onDraw(Canvas canvas) {
        Point[] lightPositions;

        // The same radius in all eight slots rounds all four corners by one base unit.
        float[] outerR = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius };
        float[] innerR = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius };
        RectF inset = new RectF(3, 3, 3, 3);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, innerR));
        drawable.getPaint().setColor(Color.parseColor("#2A2A2A"));
        drawable.setBounds(0, 0, this.getWidth(), this.getHeight());

        drawable.draw(canvas);

        // Upright boxes stack the lights top to bottom and flat boxes set them left to right;
        // index 0 is the top or left light.
        if (IndicatorView.this.owner.wide) {
            lightPositions = vertical;
        } else {
            lightPositions = horizontal;
        }

        // STATE must be a decimal integer string. 0 lights the last light green, 1 the middle
        // light orange, 2 the first light red and 4 the first light blue; any other value leaves
        // all three grey.
        int state = Integer.parseInt((String) IndicatorView.this.owner.attributes.get("STATE"));

        ArrayList lightColors = new ArrayList();
        switch (state) {
        case 0:
            lightColors.add(0, colorsIdle);
            lightColors.add(1, colorsIdle);
            lightColors.add(2, colorsOk);
            break;
        case 1:
            lightColors.add(0, colorsIdle);
            lightColors.add(1, colorsPartial);
            lightColors.add(2, colorsIdle);
            break;
        case 2:
            lightColors.add(0, colorsAlert);
            lightColors.add(1, colorsIdle);
            lightColors.add(2, colorsIdle);
            break;
        case 4:
            lightColors.add(0, colorsActive);
            lightColors.add(1, colorsIdle);
            lightColors.add(2, colorsIdle);
            break;
        default:
            lightColors.add(0, colorsIdle);
            lightColors.add(1, colorsIdle);
            lightColors.add(2, colorsIdle);
            break;
        }
        int index;
        // Draw the three indicator lights
        for (index = 0; index < 3; ++index) {
            // The shadow oval reaches 5 px past the light on every side and is drawn first, so the
            // light covers its centre.
            ShapeDrawable shadow = new ShapeDrawable(new OvalShape());

            shadow.setBounds(lightPositions[index].x - 5, lightPositions[index].y - 5,
                    lightPositions[index].x + ovalSize * 2 + 5,
                    lightPositions[index].y + ovalSize * 2 + 5);

            // Black holds to 60% of the radius and fades into the background colour by 80%. The
            // centre and radius depend only on baseUnit, so all three lights use the same values.
            RadialGradient shadowGradient = new RadialGradient(baseUnit * 2 + baseUnit + 5, baseUnit * 2 + baseUnit + 5,
                    baseUnit * 2 + 2 * baseUnit, new int[] { Color.BLACK, Color.parseColor("#2A2A2A") },
                    new float[] { 0.6F, 0.8F }, Shader.TileMode.CLAMP);

            shadow.getPaint().setShader(shadowGradient);
            shadow.draw(canvas);
            ShapeDrawable light = new ShapeDrawable(new OvalShape());

            light.setBounds(lightPositions[index].x, lightPositions[index].y,
                    lightPositions[index].x + IndicatorView.this.ovalSize * 2,
                    lightPositions[index].y + IndicatorView.this.ovalSize * 2);

            // With stops 0 and 0.3 and CLAMP, the outer colour fills everything beyond 30% of the
            // radius, leaving the centre colour as a highlight near the gradient centre.
            RadialGradient radialGradient = new RadialGradient(
                    IndicatorView.this.baseUnit * 2, IndicatorView.this.baseUnit,
                    IndicatorView.this.baseUnit * 2 + 2 * baseUnit, (int[]) lightColors.get(index),
                    new float[] { 0.0F, 0.3F }, Shader.TileMode.CLAMP);

            light.getPaint().setShader(radialGradient);
            light.draw(canvas);
        }
        drawable.setShape(new RoundRectShape(outerR, inset, innerR));
        drawable.getPaint().setColor(Color.DKGRAY);

    }
}
