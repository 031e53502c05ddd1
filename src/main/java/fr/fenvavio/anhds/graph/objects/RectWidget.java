/*
 * Draws one rectangle of a view from a map of string properties: size and place, text shown as
 * plain text or HTML, an optional icon with an optional alert badge on it, colours or gradients,
 * and a border style. The constructor sets up the paints and children and calls applyProperties.
 * applyProperties fills the children and sizes them. onLayout then places them from the alignment
 * codes in the same map. update swaps in a new map only when it differs and redoes this work. A
 * click removes the linked action through a RemoveTask or sends the details through the handler. A
 * long press lists the actions in a popup, and MenuItemClickHandler, which reads this widget's
 * package-private fields, handles the pick.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.actions.ActionEntry;
import fr.fenvavio.anhds.actions.ActionMap;
import fr.fenvavio.anhds.actions.delete.RemoveTask;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.system.GrayscaleFilter;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.NhdsActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public final class RectWidget extends ViewGroup implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Total inset in pixels that onLayout takes off the width, half on each side: 4 leaves a 2 px
	 * margin left and right; the vertical constant does the same for top and bottom.
	 */
	private static final int HORIZONTAL_WALL_CORRECTION = 4;
	private static final int VERTICAL_WALL_CORRECTION = 4;
	private final Tools resolver;
	/**
	 * Current properties, replaced by update; applyProperties and onLayout both parse keys from
	 * it, so WIDTH, HEIGHT, VTEXTPOSITION, HTEXTPOSITION, VALIGNEMENT, HALIGNEMENT, OPAQUE, FONT
	 * and TEXT must be present, or a parse or null dereference throws.
	 */
	private HashMap objectData;
	private TextView textView;
    private ImageView iconView;
    private ImageView alertIconView;
	private Paint fillPaint;
	private Paint borderPaint;
	private Paint alertBorderPaint;
	private String borderType;
    public int layer;
	/**
	 * Set from OPAQUE; chooses between a coloured and a transparent background, and lets onDraw
	 * stroke fillPaint when there is no border type.
	 */
	private boolean opaque = true;
	private int borderSize;
	/**
	 * Package-private, like details, hasDetails, actionMap, activity and sessionManager, because
	 * MenuItemClickHandler reads them directly.
	 */
	Handler handler;
	HashMap details;
	private String imageDir;
	/**
	 * Rectangle the border strokes are drawn on, in the widget's own coordinates.
	 */
	Rect bounds;
	boolean hasDetails;
	private String actionUuid;
	ActionMap actionMap;
	/**
	 * Set when backImage or ICON names an image, even if the file is missing or cannot be decoded;
	 * onLayout then places text around an icon instead of alone.
	 */
	private boolean hasImage;
	NhdsActivity activity;
	NetworkClient sessionManager;
	private String text;
	
	public RectWidget(final Context context, final HashMap data, final Handler handler, final NhdsActivity activity, final NetworkClient client, final Tools tools)
	{
		super(context);
		bounds = new Rect();
        borderType = "";
        layer = 0;
        hasImage = false;
        hasDetails = false;
        details = null;
        resolver = tools;
        objectData = data;
		this.handler = handler;
		this.activity = activity;
		sessionManager = client;

        // A ViewGroup skips onDraw unless this flag is cleared, and the border drawing lives
        // there.
        setWillNotDraw(false);

		textView = new TextView(context);
        iconView = new ImageView(context);
        alertIconView = new ImageView(context);

        // Image names from backImage, quarterImage and ICON are resolved against the images folder
        // in the app's private files directory.
        imageDir  = context.getFilesDir().getAbsolutePath() + "/" + "images" + "/";

        int X = Integer.parseInt((String) objectData.get("X"));
        int Y = Integer.parseInt((String) objectData.get("Y"));
        int W = Integer.parseInt((String) objectData.get("WIDTH"));
        int H = Integer.parseInt((String) objectData.get("HEIGHT"));
		bounds.set(borderSize/2, borderSize/2, W-borderSize/2, H-borderSize/2);
		layer = Integer.parseInt((String) objectData.get("LAYER"));
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(W,H,X,Y);
		this.setLayoutParams(params);		

        int hPos = -1;
        if (objectData.get(19) != null ) { hPos = Integer.parseInt((String) objectData.get(19));}
		switch(hPos)
		{
		case 0:
			textView.setGravity(Gravity.LEFT);
			break;
		case 1:
			textView.setGravity(Gravity.CENTER);
			break;
		case 2:
			textView.setGravity(Gravity.RIGHT);
			break;
		default:
			textView.setGravity(Gravity.LEFT);
			break;
		}
		textView.setEllipsize(TextUtils.TruncateAt.END);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.STROKE);
		// border_type may come without border_size, and its border is then 2 px wide.
		borderPaint = new Paint();
		alertBorderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		alertBorderPaint.setStyle(Paint.Style.STROKE);
		
		if(objectData.get("border_size")!=null)
		{
			borderSize = Integer.parseInt((String) objectData.get("border_size"));
		}
		else
		{
			borderSize=2;
		}
		// The stroke width is twice borderSize, so border_size 3 gives a 6 px line.
		borderPaint.setStrokeWidth(2*borderSize);
		alertBorderPaint.setStrokeWidth(2*borderSize);
		
		if(objectData.get("border_type")!=null)
		{
			borderType = (String) objectData.get("border_type");
			if(borderType.equals("work_in_progress"))
			{
				// Both paints use 20 px dashes and 20 px gaps, but the second starts 20 px into
				// its pattern, so its dark gray dashes fall in the gaps of the yellow ones and the
				// border shows alternating stripes.
				PathEffect dashed_line = new DashPathEffect(new float[]{20,20},0);
                PathEffect offsetDashedLine = new DashPathEffect(new float[]{20,20},20);
				borderPaint.setStyle(Paint.Style.STROKE);				
				borderPaint.setPathEffect(dashed_line);
				borderPaint.setARGB(255, 178, 178, 0);
				
				alertBorderPaint.setStyle(Paint.Style.STROKE);
				alertBorderPaint.setPathEffect(offsetDashedLine);
				alertBorderPaint.setColor(Color.DKGRAY);
			}
			else if(borderType.equals("line"))
			{
				borderPaint.setColor(Color.GRAY);
			}
		}
		// Runs after borderSize is known, because the inner size it computes takes the border off
		// both sides.
		applyProperties();
		
		/** Ajoute les views **/
        addView(iconView);
        addView(alertIconView);
		addView(textView);
		// ACTIONUUID decides what a plain click does, and ACTION feeds the long-press menu.
		actionUuid = (String) data.get("ACTIONUUID");		
		actionMap = new ActionMap((String) data.get("ACTION"));
		
		this.setOnClickListener(this);
        this.setOnLongClickListener(this);
	}

    /**
     * Scales the icon to fit the box, keeping its aspect ratio, by dividing by the larger of the
     * two ratios. For example, a 200x100 bitmap into 50x50 gives ratios 2 (height) and 4 (width),
     * so 1/4 is used and the view is 50x25. Small bitmaps are scaled up the same way.
     */
    private void resizeIcon(final int width, final int height, final Bitmap icon)
    {
        double iconWidth = icon.getWidth();
        double iconHeight = icon.getHeight();
        double heightRatio = iconHeight /height;
        double widthRatio = iconWidth/width;

        double globalRatio;

        if(heightRatio>=widthRatio)
        {
            globalRatio = 1./heightRatio;
        }
        else
        {
            globalRatio = 1./widthRatio;
        }
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                (int) (iconWidth * globalRatio),
                (int) (iconHeight * globalRatio));
        iconView.setLayoutParams(textParams);
    }

    /**
     * Sizes the text view from the measured text. Its width is the text width plus 10, capped at
     * width: 80 px of text in a 60 px box gives 60. Plain text gets one line height (descent minus
     * ascent, each truncated, e.g. 3.6 and -12.4 give 3 - (-12) = 15), capped at height. HTML gets
     * the full height so it can wrap over several lines.
     */
    private void resizeText(final boolean itHasHtml, final int width, final int height, final Rect newTextBounds) {
        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        final int textHeight = (int) fontMetrics.descent - (int) fontMetrics.ascent;
        int localWidth = newTextBounds.width() + 10;
        int finalHeight;
        int finalWidth;

        if(!itHasHtml)
        {
            finalHeight = Math.min(textHeight,height);
        } else {
            finalHeight =  height;
        }
        finalWidth = Math.min(localWidth,width);
        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(finalWidth, finalHeight);
        textView.setLayoutParams(textParams);
    }

    /**
     * Rebuilds everything that depends on objectData except the actions. The text is set and sized
     * first, because the icon sizing below reads the text height, and text placed beside the icon
     * is sized again from the icon width.
     */
    private void applyProperties()
	{
        // The inner box takes the border off both sides: WIDTH 100 with border size 2 gives 96.
        final int internalWIDTH = Integer.parseInt((String) objectData.get("WIDTH"))-2*borderSize;
        final int internalHEIGHT = Integer.parseInt((String) objectData.get("HEIGHT"))-2*borderSize;
        final int VTEXTPOSITION = Integer.parseInt((String) objectData.get("VTEXTPOSITION"));
        final int HTEXTPOSITION = Integer.parseInt((String) objectData.get("HTEXTPOSITION"));

		final int foreground1Color = Tools.parseArgbColor((String) objectData.get("FOREGROUND1"));
		final int foreground2Color = Tools.parseArgbColor((String) objectData.get("FOREGROUND2"));
		final int background1Color = Tools.parseArgbColor((String) objectData.get("BACKGROUND1"));
		final int background2Color = Tools.parseArgbColor((String) objectData.get("BACKGROUND2"));
        Integer newBaseIconColor = null;
        // Integer.decode accepts decimal, 0x or # forms; a missing or unparsable value leaves the
        // icon untinted.
        try {
            newBaseIconColor = Integer.decode((String) objectData.get("ColorChangeDest"));
        } catch(NumberFormatException | NullPointerException nfe) {
            newBaseIconColor = null;
        }
		// "1" or any case of "true" counts as opaque.
		opaque = ((String) objectData.get("OPAQUE")).equals("1") || Boolean.parseBoolean((String) objectData.get("OPAQUE"));
		hasDetails = Boolean.parseBoolean((String) objectData.get("HAVEDETAILS"));
		final String fontAttrib = (String) objectData.get("FONT");
		// FONT is split on '-', the second-to-last part picks the style and the last part is the
		// size in pixels: "Sans-bold-12" gives a bold face at 12 px. A value with fewer than three
		// parts leaves the font unchanged.
		final Pattern pattern = Pattern.compile("-");
		final String font[] = pattern.split(fontAttrib);
		if(font != null && font.length >= 3)
		{
			final Typeface fonte = Tools.loadTypeface(getContext().getAssets(), font);
			
			if(font[font.length-2].compareTo("bold")==0)
			{
				textView.setTypeface(fonte, Typeface.BOLD);
			}
			else if(font[font.length-2].compareTo("italic")==0)
			{
				textView.setTypeface(fonte, Typeface.ITALIC);
			}
			else
			{
				textView.setTypeface(fonte);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(font[font.length-1]));
		}
		text = (String) objectData.get("TEXT");
		String newText = new String(text);
		// Turns the two-character sequence backslash-n into a <br/> tag, which in turn sends the
		// text down the HTML branch.
		if (newText.contains("\\n")) { newText = newText.replace("\\n","<br/>"); }
        // matches() must cover the whole string and '.' stops at line breaks, so text holding a
        // real newline character is shown as plain text even if it contains tags.
        String REGEX = ".*\\<[^>]+>.*";
        boolean containsHTML = newText.matches(REGEX);
        if(containsHTML)
        {
            textView.setText(Html.fromHtml(newText,null,null));
        }
        else
        {
            textView.setText(newText);
        }
        textView.setIncludeFontPadding(false);

        Rect textBounds = new Rect();
        // Measured on the displayed text, so HTML tags do not count toward the width.
        textView.getPaint().getTextBounds(textView.getText().toString(), 0 ,textView.getText().length(), textBounds);

        resizeText(containsHTML, internalWIDTH, internalHEIGHT, textBounds);
        String imagePath = (String) objectData.get("backImage");
        String alertImagePath = (String) objectData.get("quarterImage");
        String icon = (String) objectData.get("ICON");

        // backImage wins over ICON, and only backImage can carry the quarterImage alert badge; the
        // literal string "null" counts as no image.
        if(imagePath != null && !imagePath.equals("") && !imagePath.equals("null")) {
            hasImage = true;

            File imgFile = new  File(imageDir + imagePath);
            if(imgFile.exists()){
                Bitmap myBitmap = Tools.decodeSampledBitmap(imgFile);
                Bitmap bitmapFinal;

                if(myBitmap!=null) {
                    if(newBaseIconColor!=null) {
                        bitmapFinal = GrayscaleFilter.tint(myBitmap, newBaseIconColor);
                    }
                    else {
                        bitmapFinal = myBitmap;
                    }
                    iconView.setImageBitmap(bitmapFinal);
                    iconView.setVisibility(View.VISIBLE);

                    // Text stacked above or below the icon (HTEXTPOSITION 0 with VTEXTPOSITION 1
                    // or 3) leaves the icon only the height the text does not use: a 60 px inner
                    // height with 15 px of text gives a 45 px box.
                    if(HTEXTPOSITION==0 && (VTEXTPOSITION==3||VTEXTPOSITION==1))
                    {
                        resizeIcon(internalWIDTH, internalHEIGHT - textView.getLayoutParams().height, bitmapFinal);
                    }
                    else
                    {
                        resizeIcon(internalWIDTH, internalHEIGHT, bitmapFinal);
                        // With text to the left (2) or right (4), the icon is sized first because
                        // the text then gets only the width the icon leaves.
                        if (HTEXTPOSITION==2 || HTEXTPOSITION==4)
                        {
                            resizeText(containsHTML,
                                    internalWIDTH - iconView.getLayoutParams().width,
                                    internalHEIGHT,
                                    textBounds);
                        }
                    }
                }
                else
                {
                    iconView.setVisibility(View.INVISIBLE);
                    Log.w("NHDSRect", "impossible de décoder l'image");
                }
            }
            else{
                iconView.setVisibility(View.INVISIBLE);
                Log.w("NHDSRect", "Image inexistante:" + imageDir + imagePath);
            }
            // Icône d'alerte
            if(alertImagePath!=null && !alertImagePath.equals("") && !alertImagePath.equals("null")) {
                File imgFileAlert = new File(imageDir + alertImagePath);
                if (imgFileAlert.exists()) {

                    Bitmap myBitmap = Tools.decodeSampledBitmap(imgFileAlert);
                    if(myBitmap!=null) {
                        alertIconView.setImageBitmap(myBitmap);
                        alertIconView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        alertIconView.setVisibility(View.INVISIBLE);
                        Log.w("NHDSRect", "impossible de décoder l'image");
                    }
                }
                else
                {
                    alertIconView.setVisibility(View.INVISIBLE);
                    Log.w("NHDSRect", "Image Alerte inexistante:" + alertImagePath);
                }
            }
            else
            {
                alertIconView.setVisibility(View.INVISIBLE);
            }
        }
        else if(icon!=null && !icon.equals("") && !icon.equals("null"))
        {
            hasImage = true;
            // ICON has no alert icon, so one left by an earlier backImage goes.
            alertIconView.setVisibility(View.INVISIBLE);

            File imgFile = new  File(imageDir + icon);
            if(imgFile.exists()){
                Bitmap myBitmap = Tools.decodeSampledBitmap(imgFile);
                Bitmap bitmapFinal;
                if(myBitmap!=null) {
                    if(newBaseIconColor!=null) {
                        bitmapFinal = GrayscaleFilter.tint(myBitmap, newBaseIconColor);
                    }
                    else {
                        bitmapFinal = myBitmap;
                    }
                    iconView.setImageBitmap(bitmapFinal);
                    iconView.setVisibility(View.VISIBLE);

                    if(HTEXTPOSITION==0 && (VTEXTPOSITION==3||VTEXTPOSITION==1))
                    {
                        resizeIcon(internalWIDTH,
                                internalHEIGHT - textView.getLayoutParams().height,
                                bitmapFinal);
                    }
                    else
                    {
                        resizeIcon(internalWIDTH, internalHEIGHT, bitmapFinal);
                        if (HTEXTPOSITION==2 || HTEXTPOSITION==4)
                        {
                            resizeText(containsHTML,
                                    internalWIDTH - iconView.getLayoutParams().width,
                                    internalHEIGHT,
                                    textBounds);
                        }
                    }
                }
                else
                {
                    iconView.setVisibility(View.INVISIBLE);
                    Log.w("NHDSRect", "impossible de décoder l'image");
                }
            }
            else{
                iconView.setVisibility(View.INVISIBLE);
                Log.w("NHDSRect", "Image inexistante:" + imageDir + icon);
            }
        }
        else
        {
            // An update without any image drops the icons and the space kept for them.
            hasImage = false;
            iconView.setVisibility(View.INVISIBLE);
            alertIconView.setVisibility(View.INVISIBLE);
        }

		// Equal colours give solid text; different ones give a left-to-right gradient across the
		// text view's width.
		if(foreground1Color==foreground2Color)
		{
			// Drops the gradient an earlier update may have left, which would hide this colour.
			textView.getPaint().setShader(null);
			textView.setTextColor(foreground1Color);
		}
		else
		{
			LinearGradient gradient = new LinearGradient(0, 0, textView.getLayoutParams().width, 0, foreground1Color, foreground2Color, Shader.TileMode.CLAMP);
			textView.getPaint().setShader(gradient);
		}
		// A two-colour background becomes a ShapeDrawable with a horizontal gradient over the
		// inner width; a non-opaque widget is fully transparent whatever the colours.
		if(opaque)
		{
			if(background1Color==background2Color)
			{
				setBackgroundColor(background1Color);
			}
			else
			{
				ShapeDrawable shape = new ShapeDrawable(new RectShape());
				LinearGradient gradient = new LinearGradient(0, 0, internalWIDTH, 0, background1Color, background2Color, Shader.TileMode.CLAMP);
				shape.getPaint().setShader(gradient);
				setBackgroundDrawable(shape);
			}
		}
		else
		{
			setBackgroundColor(Color.TRANSPARENT);
		}	
	}

    /**
     * Parsed afresh from the current properties, so it follows the latest update.
     */
    public int getBackground1Color()   { return Tools.parseArgbColor((String) objectData.get("BACKGROUND1")); }

	public void setDetails(final HashMap details)
	{
		this.details = details;
	}
	
	public void update(final HashMap data)
	{
		// HashMap.equals compares every entry, so an identical map repeats no image loading or
		// text measuring; a changed map rebuilds the properties and actions and redraws.
		if(!data.equals(objectData))
		{
			objectData = data;
			applyProperties();
			invalidate();
			actionUuid = (String) data.get("ACTIONUUID");
			actionMap = new ActionMap((String) data.get("ACTION"));
		}
		return;
	}

    @Override
	public void onClick(final View v)
	{
		// A non-empty ACTIONUUID takes priority: the click starts a RemoveTask with it and does
		// not send details even when the widget has them.
		if((actionUuid != null) && (!actionUuid.isEmpty()))
		{
			Log.d("actionUUID", actionUuid);
			final RemoveTask aFaire = new RemoveTask(sessionManager);
			aFaire.execute(actionUuid);
		}
		else if(hasDetails)
		{
			final Message msg = new Message();
			msg.obj = details;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{

        // Only "work_in_progress" and "line" draw a border; an opaque widget of any other type
        // strokes fillPaint, which carries no colour set here. Children are drawn after this by
        // the view group.
        if(borderType.equals("work_in_progress"))
        {

            canvas.drawRect(bounds,borderPaint);
            canvas.drawRect(bounds, alertBorderPaint);
        }
        else if(borderType.equals("line"))
		{
			canvas.drawRect(bounds, borderPaint);
		}
		else if(opaque)
		{
			canvas.drawRect(bounds, fillPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
        // Codes used below: VALIGN 0 is middle, 3 is bottom, anything else top; HALIGN 0 is
        // centre, 2 is left, 4 is right; HTEXTPOSITION 0 stacks or overlays the text on the icon,
        // 2 puts it left and 4 right; VTEXTPOSITION 1 is above, 3 below and 0 centred. The sizes
        // come from the params set in applyProperties.
        final int VALIGN = Integer.parseInt((String) objectData.get("VALIGNEMENT"));
        final int HALIGN = Integer.parseInt((String) objectData.get("HALIGNEMENT"));
        final int VTEXTPOSITION = Integer.parseInt((String) objectData.get("VTEXTPOSITION"));
        final int HTEXTPOSITION = Integer.parseInt((String) objectData.get("HTEXTPOSITION"));

        final int totalWidth = right - left;
        final int totalHeight = bottom - top;
        final int internalWIDTH = totalWidth - HORIZONTAL_WALL_CORRECTION;
        final int internalHEIGHT = totalHeight - VERTICAL_WALL_CORRECTION;

        final ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
        final ViewGroup.LayoutParams textParams = textView.getLayoutParams();

        int iX = HORIZONTAL_WALL_CORRECTION / 2;
        int iY = VERTICAL_WALL_CORRECTION / 2;
        int tX = HORIZONTAL_WALL_CORRECTION / 2;
        int tY = VERTICAL_WALL_CORRECTION / 2;

        // The three stacked or overlaid cases set notAlignedFlag and centre the column of icon and
        // text; every other combination goes through the side-by-side rules further down.
        if(hasImage)
        {
            boolean notAlignedFlag = false;
            // Text above the icon. For the middle case with a 56 px inner height, a 40 px icon and
            // 15 px of text: tY = 2 + 28 - 55/2 = 3 and iY = 3 + 15 = 18.
            if(HTEXTPOSITION==0 && VTEXTPOSITION==1)
            {
                notAlignedFlag = true;
                iY = VERTICAL_WALL_CORRECTION / 2 + textParams.height;
                iX = HORIZONTAL_WALL_CORRECTION / 2 + internalWIDTH/2 - iconParams.width/2;

                tX = HORIZONTAL_WALL_CORRECTION / 2 + internalWIDTH/2 - textParams.width/2;

                if (VALIGN == 0) { // MILIEU
                    tY = VERTICAL_WALL_CORRECTION / 2 + internalHEIGHT / 2 - (iconParams.height + textParams.height) / 2;
                    iY = tY + textParams.height;
                }
                if (VALIGN == 3) {// BAS
                    iY = VERTICAL_WALL_CORRECTION / 2 + internalHEIGHT - iconParams.height;
                    tY = iY - textParams.height;
                }
            }
            // Text below the icon, the same rules as above with icon and text swapped.
            if(HTEXTPOSITION==0 && VTEXTPOSITION==3)
            {
                notAlignedFlag = true;
                tY = VERTICAL_WALL_CORRECTION / 2 + iconParams.height;
                iX = HORIZONTAL_WALL_CORRECTION / 2 + internalWIDTH/2 - iconParams.width/2;
                tX = HORIZONTAL_WALL_CORRECTION / 2 + internalWIDTH/2 - textParams.width/2;

                if (VALIGN == 0) { // MILIEU
                    iY = VERTICAL_WALL_CORRECTION / 2 + internalHEIGHT / 2 - (iconParams.height + textParams.height) / 2;
                    tY = iY + iconParams.height;
                }
                if (VALIGN == 3) {// BAS
                    tY = VERTICAL_WALL_CORRECTION / 2 + internalHEIGHT - textParams.height;
                    iY = tY - iconParams.height;
                }
            }

            // Text drawn over the icon, both centred in the inner box.
            if(HTEXTPOSITION==0 && VTEXTPOSITION==0) {
                notAlignedFlag = true;
                iX = HORIZONTAL_WALL_CORRECTION/2 + (internalWIDTH - iconParams.width)/2;
                iY = VERTICAL_WALL_CORRECTION/2 + (internalHEIGHT - iconParams.height)/2;
                tX = HORIZONTAL_WALL_CORRECTION/2 + (internalWIDTH - textParams.width)/2;
                tY = VERTICAL_WALL_CORRECTION/2 + (internalHEIGHT - textParams.height)/2;
            }

            // For left or right alignment, the wider of the two goes against the edge and the
            // narrower is centred on it.
            if (notAlignedFlag) {
                if (HALIGN == 2) { // GAUCHE
                    if (textParams.width > iconParams.width) {
                        tX = HORIZONTAL_WALL_CORRECTION / 2;
                        iX = (textParams.width - iconParams.width) / 2 + HORIZONTAL_WALL_CORRECTION / 2;
                    } else {
                        iX = HORIZONTAL_WALL_CORRECTION / 2;
                        tX = (iconParams.width - textParams.width) / 2 + HORIZONTAL_WALL_CORRECTION / 2;
                    }
                } else if (HALIGN == 4) { // DROITE
                    if (textParams.width > iconParams.width) {
                        tX = internalWIDTH + HORIZONTAL_WALL_CORRECTION / 2 - textParams.width;
                        iX = tX + (textParams.width - iconParams.width)/2;
                    } else {
                        iX = internalWIDTH + HORIZONTAL_WALL_CORRECTION / 2 - iconParams.width;
                        tX = iX + (iconParams.width - textParams.width)/2;
                    }
                }
            }

            // Side by side: both start on the same top line, then the text moves beside the icon
            // and is re-aligned vertically against it.
            if(!notAlignedFlag ) {
                if (VALIGN == 0) { // MILIEU
                    iY = internalHEIGHT / 2 - iconParams.height / 2 + VERTICAL_WALL_CORRECTION / 2;
                    tY = iY;
                } else if (VALIGN == 3) { // BAS
                    iY = internalHEIGHT + VERTICAL_WALL_CORRECTION / 2 - iconParams.height;
                    tY = iY;
                }

                if (HTEXTPOSITION == 2) { // TEXT A GAUCHE
                    iX = HORIZONTAL_WALL_CORRECTION/2 + textParams.width;
                } else if (HTEXTPOSITION == 4) { // TEXT A DROITE
                    tX = HORIZONTAL_WALL_CORRECTION/2 + iconParams.width;
                }

                // 0 centres the text on the icon's middle; 3 puts it against the inner bottom
                // edge.
                if (VTEXTPOSITION == 0) {
                    tY = iconParams.height / 2 + iY - textParams.height / 2;
                } else if (VTEXTPOSITION == 3) {
                    tY = internalHEIGHT + VERTICAL_WALL_CORRECTION/2 - textParams.height;
                }

                // Shifts both by the free width: with a 96 px inner width, a 40 px icon and 50 px
                // of text, centring adds 3 px and right alignment adds 6 px.
                if (HALIGN == 0) {
                    iX = iX + (internalWIDTH - (iconParams.width + textParams.width))/2;
                    tX = tX + (internalWIDTH - (iconParams.width + textParams.width))/2;
                } else if (HALIGN == 4) {
                    iX = iX + (internalWIDTH - (iconParams.width + textParams.width));
                    tX = tX + (internalWIDTH - (iconParams.width + textParams.width));
                }
            }
        }
        else {
            // Without an image only the text is placed, with the same vertical and horizontal
            // codes.
            if (VALIGN == 0) { // MILIEU
                tY = VERTICAL_WALL_CORRECTION / 2 +  (internalHEIGHT - textParams.height)/2;
            } else if (VALIGN == 3) { // BAS
                tY = VERTICAL_WALL_CORRECTION / 2 + internalHEIGHT - textParams.height;
            }

            if (HALIGN == 0) { tX = HORIZONTAL_WALL_CORRECTION/2 + (internalWIDTH - textParams.width)/2; }
            else if (HALIGN == 4) { tX = internalWIDTH + HORIZONTAL_WALL_CORRECTION / 2 - textParams.width; }
        }

        // The alert badge covers the icon's bottom-right quarter: an icon at (2,2) of 40x40 puts
        // the badge at (22,22) to (42,42).
        int alertX = iX + iconParams.width/2;
        int alertY = iY + iconParams.height/2;
		iconView.layout(iX, iY, iX+iconParams.width,iY+iconParams.height);
		alertIconView.layout(alertX, alertY, alertX+iconParams.width/2,alertY+iconParams.height/2);
		textView.layout(tX, tY, tX+textParams.width,tY+textParams.height);
    }

    @Override
    public boolean onLongClick(final View v) {
        // With no actions, false leaves the long press unconsumed and no menu appears.
        if(actionMap.isEmpty())
        {
            return false;
        }

        final PopupMenu popup = new PopupMenu(getContext(), v);
        for(final String key: (Set<String>) actionMap.keySet())
        {
            // Every item gets the same id; the title, the entry's name, is what
            // MenuItemClickHandler uses to find the action.
            popup.getMenu().add(Menu.NONE,2323,Menu.NONE,((ActionEntry)actionMap.get(key)).getName());
        }
        // Utilise notre classe en prenant soin de définir la méthode onMenuItemClick
        popup.setOnMenuItemClickListener(new MenuItemClickHandler(this));
        popup.show();
        return true;
    }
}
