/*
 * Shows one dashboard configuration as three stacked, transparent AbsoluteLayouts (back, middle,
 * front) and builds its content from parameter maps. init creates the layers and the id-keyed
 * SparseArrays. The update methods and handleWidget then create a view the first time an id
 * appears, counting it in loadedCount, or pass later maps for that id to the existing view; the
 * update methods also report loading progress to LoadingActivity. Graphs go onto the front layer
 * as soon as they are created, while links, rects, infos, NLAs and widgets wait for attachViews,
 * which sorts them into layers. The layout always measures itself at the configuration's own size
 * and scales toward its parent with applyScale, and normalizeGeometry keeps the scroll position
 * inside the content.
 */
package fr.fenvavio.anhds.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.graph.objects.BatteryView;
import fr.fenvavio.anhds.graph.objects.GraphHBarView;
import fr.fenvavio.anhds.graph.objects.GraphXYView;
import fr.fenvavio.anhds.graph.objects.HtmlWebView;
import fr.fenvavio.anhds.graph.objects.LCDView;
import fr.fenvavio.anhds.graph.objects.LabeledChartView;
import fr.fenvavio.anhds.graph.objects.LinkArrowView;
import fr.fenvavio.anhds.graph.objects.NlaLayout;
import fr.fenvavio.anhds.graph.objects.PieChartView;
import fr.fenvavio.anhds.graph.objects.RSSFeedView;
import fr.fenvavio.anhds.graph.objects.RectWidget;
import fr.fenvavio.anhds.graph.objects.StockQuoteView;
import fr.fenvavio.anhds.graph.objects.TrafficGraph;
import fr.fenvavio.anhds.graph.objects.VLCView;
import fr.fenvavio.anhds.graph.objects.VLCViewProxy;
import fr.fenvavio.anhds.graph.objects.VuMeterView;
import fr.fenvavio.anhds.objects.flat.clock.AnalogClockView;
import fr.fenvavio.anhds.objects.flat.clock.DigitalClockView;
import fr.fenvavio.anhds.objects.flat.gauge.CircleGauge;
import fr.fenvavio.anhds.objects.flat.gauge.DoubleCircleGauge;
import fr.fenvavio.anhds.objects.flat.gauge.SimpleBarGauge;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.objects.mjpeg.MjpegPlayer;
import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

/**
 * Expected order of calls: constructor, then init, then the update methods and handleWidget as
 * maps arrive, then attachViews, then applyScale or normalizeGeometry as the parent changes. reset
 * sets every collection back to null, so nothing more is built until init runs again.
 */
public final class ConfigLayout extends RelativeLayout
{
   /**
    * In applyScale, 0, -1 and -2 select a fit mode, and any other value is used directly as the
    * scale factor; for example, 1.0 means unscaled.
    */
   public static float SCALE_FIT_MIN     = 0.0f;
   public static float SCALE_FIT_WIDTH   = -1.0f;
   public static float SCALE_FIT_HEIGHT  = -2.0f;
   public static float DEFAULT_MODE      = 1.0f;
   //
   private AbsoluteLayout frontLayer;
   private AbsoluteLayout middleLayer;
   private AbsoluteLayout backLayer;
   //objects
   SparseArray rectViews; //TODO: why "default" access ??
   private SparseArray graphViews;
   private SparseArray linkViews;
   private SparseArray infoViews;
   private SparseArray nlaViews;
   private SparseArray widgetViews;
   //
   private String configId;
   private String configName;
   /**
    * Configuration size in its own units, parsed in init. It becomes this view's measured size and
    * the layers' layout bounds, and it is the divisor in the fit scales.
    */
   private int width;
   private int height;
   //
   private DetailsHandler detailsHandler = new DetailsHandler(this);
   private Tools tools;
   //
   private int totalWidgets;
   private int loadedCount;
   //
   private boolean viewsAttached = false;
   //scale
   private float scaleMode   = 1.0f;//default is not scaled
   /**
    * Factor last set by applyScale (1.0 until then); normalizeGeometry divides parent pixels by it
    * to get configuration units.
    */
   private float scaleFactor = 1.0f;
   //mjpeg
   private MjpegController mjpegController;
   // the activity
   private NhdsActivity activity;
   //network
   private NetworkClient network;

   /**
    * constructor
    *
    * @param ctx            the context to use
    * @param activity       the activity to use
    * @param network        the network client to use
    * @param tools          tools
    * @param mjpegController mjpeg Controller
    */
   public ConfigLayout( Context ctx, NhdsActivity activity, NetworkClient network, Tools tools, MjpegController mjpegController )
   {
      // Only stores the collaborators. The layers and collections are created in init, which must
      // run before reset, attachViews or the first layout pass, because those dereference the
      // layers.
      super( ctx );
      this.activity         = activity;
      this.network          = network;
      this.tools            = tools;
      this.mjpegController  = mjpegController;
   }

   /**
    * attach a graph
    * (has to be called
    *
    * @param id: the id
    */
   private void attachGraph( int id )
   {
      // Graphs bypass attachViews and are added to the front layer at creation, so they end up
      // beneath views that attachViews adds to that layer later. postInvalidate only queues a
      // redraw and may be called from any thread.
      if( graphViews.get( id ) != null )
      {
         //attached
         frontLayer.addView( (View) ( graphViews.get( id ) ) );
      }
      postInvalidate();
   }

   /**
    * compute the minimal scale factor for width
    *
    * @return: the scale factor
    */
   private float fitWidthScale()
   {
      // Parent width over configuration width; for example, 1280 / 1920 gives about 0.667. The
      // parent must be a View, and before it has been laid out its width is 0, so the factor is 0.
      return ( (float) ( (View) ( getParent() ) ).getWidth() / (float) width );
   }

   /**
    * compute the minimal scale factor for height
    *
    * @return: the scale factor
    */
   private float fitHeightScale()
   {
      // Same as fitWidthScale but for height; for example, 800 / 1080 gives about 0.741.
      return ( (float) ( (View) ( getParent() ) ).getHeight() / (float) height );
   }

   /**
    * compute the minimal scale factor
    *
    * @return: the scale factor
    */
   private float fitMinScale()
   {
      // The smaller of the two factors, so the whole configuration fits the parent. With the
      // numbers above, min(0.741, 0.667) is 0.667.
      return Math.min( this.fitHeightScale(), this.fitWidthScale() );
   }

   //---------------------------------------------------------- external calls ---------------------------------------------------------

   /**
    * (internal) reset this config (views and properties)
    */
   public final void reset()
   {
      //rectViews
      if( rectViews != null )
      {
         // Rect views need no explicit removal here; clearing the layers at the end of reset
         // detaches them.
         rectViews.clear();
         rectViews = null;
      }
      //graphViews
      if( graphViews != null )
      {
         // Each graph is removed from the parent it got in attachGraph before the array is
         // dropped.
         for( int i = 0; i < graphViews.size(); i++ )
         {
            int key = graphViews.keyAt( i );
            //release object properly
            if( graphViews.get( key ) != null )
            {
               // The parent is cast to ViewManager so the view can be removed without knowing
               // which layer holds it.
               ViewManager parent = (ViewManager) ( ( (View) ( graphViews.get( key ) ) ).getParent() );
               parent.removeView( (View) ( graphViews.get( key ) ) );
            }
            postInvalidate();
         }
         graphViews.clear();
         graphViews = null;
      }
      //linkViews
      if( linkViews != null )
      {
         linkViews.clear();
         linkViews = null;
      }
      //infoViews
      if( infoViews != null )
      {
         infoViews.clear();
         infoViews = null;
      }
      //nlaViews
      if( nlaViews != null )
      {
         nlaViews.clear();
         nlaViews = null;
      }
      //widgetViews
      if( widgetViews != null )
      {
         // Only RSS, stock quote, VLCView and MJPEG widgets are paused before the array is
         // dropped; no other widget type gets a call here.
         for( int w = 0; w < widgetViews.size(); w++ )
         {
            if( widgetViews.valueAt( w ) instanceof RSSFeedView )
            {
               ( (RSSFeedView) ( widgetViews.valueAt( w ) ) ).pause();
            }
            else if( widgetViews.valueAt( w ) instanceof StockQuoteView )
            {
               ( (StockQuoteView) ( widgetViews.valueAt( w ) ) ).pause();
            }
            else if( widgetViews.valueAt( w ) instanceof VLCView )
            {
               ( (VLCView) ( widgetViews.valueAt( w ) ) ).pause();
            }
            else if( widgetViews.valueAt( w ) instanceof MjpegPlayer )
            {
               ( (MjpegPlayer) ( widgetViews.valueAt( w ) ) ).pause();
            }

         }
         widgetViews.clear();
         widgetViews = null;
      }
      //reset flags
      this.viewsAttached = false;
      //layer
      frontLayer.removeAllViews();
      middleLayer.removeAllViews();
      backLayer.removeAllViews();
      this.removeAllViews();
      this.addView( backLayer );
      this.addView( middleLayer );
      this.addView( frontLayer );
   }

   /**
    * set the scale mode to use
    *
    * @param scale: the scale mode to set
    */
   public final void setScaleMode( float scale )
   {
      this.scaleMode = scale;
   }

   /**
    * (internal) init this config
    *
    * @param map: map of params
    */
   public final void init( HashMap map )
   {
      //init layers
      backLayer   = new AbsoluteLayout( this.getContext().getApplicationContext( ) );
      middleLayer = new AbsoluteLayout( this.getContext().getApplicationContext( ) );
      // The front layer is a NoVlcLayout and gets this layout passed in as well as the context.
      frontLayer  = new NoVlcLayout( this, this.getContext().getApplicationContext( ) );
      //add layers
      this.addView( backLayer );
      this.addView( middleLayer);
      this.addView( frontLayer );
      //set transparent background
      this.setBackgroundColor( Color.TRANSPARENT );
      backLayer.setBackgroundColor( Color.TRANSPARENT );
      //retrieve IDs and params
      configId = (String) map.get( "CONFID" );
      if( configId == null )
      {
         configId = "MONO_CONFIG";
      }
      configName = (String) map.get( "CONFNAME" );
      // The size keys are parsed without a catch, so a missing or non-numeric value throws out of
      // init, unlike in the update methods.
      width      = Integer.parseInt( (String) map.get( SessionMessages.widthKey ) );
      height     = Integer.parseInt( (String) map.get( SessionMessages.heightKey ) );
      //link views
      graphViews  = new SparseArray( Integer.parseInt( (String) map.get( "NBGRAPHS" ) ) );
      linkViews   = new SparseArray( Integer.parseInt( (String) map.get( "NBLINKS"  ) ) );
      rectViews   = new SparseArray( Integer.parseInt( (String) map.get( "NBRECT"   ) ) );
      infoViews   = new SparseArray( Integer.parseInt( (String) map.get( "NBINFOS"  ) ) );
      nlaViews    = new SparseArray( Integer.parseInt( (String) map.get( "NBNLA"    ) ) );
      widgetViews = new SparseArray();
      //total number of widgets
      totalWidgets = Integer.parseInt( (String) map.get( "NBGRAPHS"  ) ) +
                     Integer.parseInt( (String) map.get( "NBLINKS"   ) ) +
                     Integer.parseInt( (String) map.get( "NBRECT"    ) ) +
                     Integer.parseInt( (String) map.get( "NBINFOS"   ) ) +
                     Integer.parseInt( (String) map.get( "NBNLA"     ) ) +
                     Integer.parseInt( (String) map.get( "NBWIDGETS" ) );
      loadedCount = 0;
      //init values for loading new conf
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      //set listener
      this.setOnClickListener(new ConfigClickListener( this ));
   }

   /**
    * attach all views to layout
    * (method call must be done on UI Thread)
    */
   public final void attachViews()
   {
      // The flag stops a second pass from adding views that already have a parent, which Android
      // rejects with an IllegalStateException. It also means a rect, info, link, NLA or widget
      // created after this pass stays unattached until reset, init and a new pass.
      if( !viewsAttached )
      {
         //links
         if( linkViews != null )
         {
            // Each TrafficGraph contributes up to three views: its in path, its out path and its
            // label. Priority 0 puts them on the front layer, 1 on the middle layer and 2 on the
            // back layer, and any other priority leaves them unattached.
            for( int i = 0; i < linkViews.size( ); i++ )
            {
               TrafficGraph tmp = (TrafficGraph)linkViews.valueAt( i );
               if( tmp != null )
               {
                  if( tmp.priority == 0 )
                  {
                     LinkArrowView laVInPath = tmp.getTrafficInPath( );
                     if( laVInPath != null )
                     {
                        frontLayer.addView( laVInPath );
                     }//if
                     LinkArrowView laVOutPath = tmp.getTrafficOutPath( );
                     if( laVOutPath != null )
                     {
                        frontLayer.addView( laVOutPath );
                     }//if
                     TextView lbl = tmp.getLabel( );
                     if( lbl != null )
                     {
                        frontLayer.addView( lbl );
                     }//if
                  }//if
               }//if
               if( tmp != null )
               {
                  if( tmp.priority == 1 )
                  {
                     LinkArrowView laVInPath = tmp.getTrafficInPath( );
                     if( laVInPath != null )
                     {
                        middleLayer.addView( laVInPath );
                     }//if
                     LinkArrowView laVOutPath = tmp.getTrafficOutPath( );
                     if( laVOutPath != null )
                     {
                        middleLayer.addView( laVOutPath );
                     }//if
                     TextView lbl = tmp.getLabel( );
                     if( lbl != null )
                     {
                        middleLayer.addView( lbl );
                     }//if
                  }//if
               }//if
               if( tmp != null )
               {
                  if( tmp.priority == 2 )
                  {
                     LinkArrowView laVInPath = tmp.getTrafficInPath( );
                     if( laVInPath != null )
                     {
                        backLayer.addView( laVInPath );
                     }//if
                     LinkArrowView laVOutPath = tmp.getTrafficOutPath( );
                     if( laVOutPath != null )
                     {
                        backLayer.addView( laVOutPath );
                     }//if
                     TextView lbl = tmp.getLabel( );
                     if( lbl != null )
                     {
                        backLayer.addView( lbl );
                     }//if
                  }//if
               }//if
            }//for
         }//if
         //rects
         if( rectViews != null )
         {
            // A rect's layer field picks the layer: 0 is front, 1 is middle and 2 is back; any
            // other value leaves the rect unattached.
            for( int i = 0; i < rectViews.size( ); i++ )
            {
               RectWidget tmp = (RectWidget)rectViews.valueAt( i );
               if( tmp != null )
               {
                  if( tmp.layer == 0 )
                  {
                     frontLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 1 )
                  {
                     middleLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 2 )
                  {
                     backLayer.addView( tmp );
                  }//if
               }//if
            }//for
         }//if
         //infos
         if( infoViews != null )
         {
            // Infos are also RectWidgets and follow the same layer rule, but they live in their
            // own array, so an info and a rect may share an id.
            for( int i = 0; i < infoViews.size( ); i++ )
            {
               RectWidget tmp = (RectWidget)infoViews.valueAt( i );
               if( tmp != null )
               {
                  if( tmp.layer == 0 )
                  {
                     frontLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 1 )
                  {
                     middleLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 2 )
                  {
                     backLayer.addView( tmp );
                  }//if
               }//if
            }//for
         }//if
         //nlas
         if( nlaViews != null )
         {
            // NLA layouts use the same 0, 1, 2 layer mapping.
            for( int i = 0; i < nlaViews.size( ); i++ )
            {
               NlaLayout tmp = (NlaLayout)nlaViews.valueAt( i );
               if( tmp != null )
               {
                  if( tmp.layer == 0 )
                  {
                     frontLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 1 )
                  {
                     middleLayer.addView( tmp );
                  }//if
                  else if( tmp.layer == 2 )
                  {
                     backLayer.addView( tmp );
                  }//if
               }//if
            }//for
         }//if
         //widgets
         if( widgetViews != null )
         {
            // Widgets have no layer field in use here; all of them go onto the front layer after
            // everything else, so they are drawn above the other front-layer views.
            for( int i = 0; i < widgetViews.size( ); i++ )
            {
               View tmp = (View)widgetViews.valueAt( i );
               if( tmp != null )
               {
                  frontLayer.addView( tmp );
               }//if
            }//for
         }//if
         //set flag
         viewsAttached = true;
      }//if
   }//attachViews()

   /**
    * (internal) update a rectangle
    *
    * @param map: map of params
    */
   public final void updateRect( HashMap map )
   {
      // Progress is reported before this call's count is added. For example, with 15 widgets of
      // which 3 are loaded, the call that creates the 4th reports 3/15.
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("RECTID"));
         // TEXT is passed through Tools.formatDateTemplate and written back into the map, so both
         // a new widget and an update receive the formatted text.
         map.put( "TEXT", Tools.formatDateTemplate((String) map.get("TEXT")) );
         //if view is new, create it
         if( rectViews != null )
         {
            // The first map for an id builds the widget and later maps only update it; loadedCount
            // therefore counts distinct ids.
            if(rectViews.get( id ) == null)
            {
               rectViews.append( id, new RectWidget( this.getContext( ).getApplicationContext( ), map,
                                                     detailsHandler, activity, network, tools ) );
               loadedCount++;
            }//if
            else
            {
               ( (RectWidget) ( rectViews.get( id ) ) ).update( map );
            }//else
         }//if
      }//try
      catch( Exception e )
      {
         // A missing or non-numeric RECTID (parseInt throws NumberFormatException) or a failing
         // constructor is logged here, and the map is dropped without creating or counting a view.
         Log.e( "ConfigLayout", "Rect Error:", e );
      }//catch
   }//updateRect()

   /**
    * get the config ID
    *
    * @return: the config ID
    */
   public final String getConfigId()
   {
      return this.configId;
   }

   /**
    * update a info
    *
    * @param map: map of params
    */
   public final void updateInfo( HashMap map )
   {
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("ID"));
         map.put( "TEXT", Tools.formatDateTemplate((String) map.get("TEXT")) );
         //if view is new, create it
         if( infoViews != null )
         {
            if(infoViews.get( id ) == null)
            {
               infoViews.append( id, new RectWidget( this.getContext( ).getApplicationContext( ), map,
                                                     detailsHandler, activity, network, tools ) );
               loadedCount++;
            }//if
            else
            {
               ( (RectWidget) ( infoViews.get( id ) ) ).update( map );
            }//else
         }//if
      }//try
      catch( Exception e )
      {
         Log.e( "ConfigLayout", "Infos Error:", e );
      }//catch
   }//updateInfo(...)

   /**
    * get the config name
    *
    * @return: the config name
    */
   public final String getConfigName()
   {
      return this.configName;
   }

   /**
    * (internal) update a NLA
    *
    * @param map: map of params
    */
   public final void updateNla( HashMap map )
   {
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("ID"));
         //if view is new, create it
         if( nlaViews != null )
         {
            // Unlike rects and infos, NLA layouts get no details handler or activity.
            if(nlaViews.get( id ) == null)
            {
               nlaViews.append( id, new NlaLayout( this.getContext( ).getApplicationContext( ), map, network, tools ) );
               loadedCount++;
            }//if
            else
            {
               ( (NlaLayout) ( nlaViews.get( id ) ) ).update( map );
            }//else
         }//if
      }//try
      catch( Exception e )
      {
         Log.e( "ConfigLayout", "NLA Error:", e );
      }//catch
   }//updateNla()

   /**
    * (internal) update a graph
    *
    * @param map: map of params
    */
   public final void updateGraph( HashMap map )
   {
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("ID"));
         // A missing GRAPHTYPE makes the equals call below throw; the catch logs it.
         String graphType = (String) map.get( "GRAPHTYPE" );
         //graph selector
         if( graphViews != null )
         {
            // Each branch creates the view on the first map for an id, counts it and attaches it
            // to the front layer, and sends later maps to that type's own update method. An
            // unknown type creates and counts nothing. An id that comes back with a different type
            // fails the cast, and that failure is logged.
            if( graphType.equals("xy") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  graphViews.append( id, new GraphXYView( this.getContext( ).getApplicationContext( ), map, tools ));
                  loadedCount++;
                  this.attachGraph( id );
               }//if
               else
               {
                  ( (GraphXYView) ( graphViews.get( id ) ) ).updateGraph( map );
               }//else
            }//if
            else if( graphType.equals("pie3d") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  PieChartView pChart = new PieChartView( this.getContext( ).getApplicationContext( ), map );
                  //init buttons
                  loadedCount++;
                  // Pie charts get a BudgetClickListener bound to this layout and to the chart
                  // itself.
                  pChart.setOnClickListener(new BudgetClickListener( this, pChart ));
                  //attach
                  graphViews.append( id, pChart );
                  this.attachGraph( id );
               }//if
               else
               {
                  ( (PieChartView) ( graphViews.get( id ) ) ).setParams( map );
               }//else
            }//if
            else if( graphType.equals("thermometer") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  LabeledChartView lView = new LabeledChartView( this.getContext( ).getApplicationContext( ), map, false, tools );
                  //init buttons
                  loadedCount++;
                  // Thermometers open through a FullScreenClickListener.
                  lView.setOnClickListener(new FullScreenClickListener(this, lView));
                  //attach
                  graphViews.append( id, lView );
                  this.attachGraph( id );
               }//if
               else
               {
                  ( (LabeledChartView) ( graphViews.get( id ) ) ).setParams( map );
               }//else
            }//if
            else if( graphType.equals("batteryCapacity") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  BatteryView battery = new BatteryView( this.getContext( ).getApplicationContext( ) );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, battery );
                  // From here on, graphs are attached first and receive their map afterwards
                  // through a separate call, whereas the xy, pie and thermometer views take the
                  // map in their constructors.
                  this.attachGraph( id );
                  //load layout
                  battery.loadLayout( map );
               }//if
               else
               {
                  ( (BatteryView) ( graphViews.get( id ) ) ).updateData( map );
               }//else
            }//if
            else if( graphType.equals("lcd") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  LCDView lcd = new LCDView( this.getContext( ).getApplicationContext( ), tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, lcd );
                  this.attachGraph( id );
                  //load layout
                  lcd.applyProperties( map );
               }//if
               else
               {
                  ( (LCDView) ( graphViews.get( id ) ) ).applyGraphData( map );
               }//else
            }//if
            else if( graphType.equals("meter") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  VuMeterView vuMeter = new VuMeterView( this.getContext( ).getApplicationContext( ), tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, vuMeter );
                  this.attachGraph( id );
                  //load layout
                  vuMeter.init( map );
               }//if
               else
               {
                  ( (VuMeterView) ( graphViews.get( id ) ) ).updateValue( map );
               }//else
            }//if
            else if( graphType.equals("hbar") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  GraphHBarView hbarView = new GraphHBarView( this.getContext( ).getApplicationContext( ), tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, hbarView );
                  this.attachGraph( id );
                  //set data
                  hbarView.setData( map );
               }//if
               else
               {
                  ( (GraphHBarView) ( graphViews.get( id ) ) ).updateData( map );
               }//else
            }//if
            else if( graphType.equals( "flatSimpleBarGauge") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  SimpleBarGauge bar = new SimpleBarGauge( this.getContext( ).getApplicationContext( ), tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, bar );
                  this.attachGraph( id );
                  //set data
                  bar.initFromMap( map );
               }//if
               else
               {
                  ( (SimpleBarGauge) ( graphViews.get( id ) ) ).updateFromMap( map );
               }//else
            }//if
            else if( graphType.equals( "flatSimpleCircleGauge") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  CircleGauge circle = new CircleGauge( this.getContext( ).getApplicationContext( ), false, tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, circle );
                  this.attachGraph( id );
                  //set data
                  circle.initFromMap( map );
               }//if
               else
               {
                  ( (CircleGauge) ( graphViews.get( id ) ) ).updateFromMap( map );
               }//else
            }//if
            else if( graphType.equals( "flatPercentCircleGauge") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  CircleGauge circle = new CircleGauge( this.getContext( ).getApplicationContext( ), true, tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, circle );
                  this.attachGraph( id );
                  //set data
                  circle.initFromMap( map );
               }//if
               else
               {
                  ( (CircleGauge) ( graphViews.get( id ) ) ).updateFromMap( map );
               }//else
            }//if
            else if( graphType.equals( "flatDoubleCircleGauge") )
            {
               //creation
               if(graphViews.get( id ) == null)
               {
                  //init
                  DoubleCircleGauge circle = new DoubleCircleGauge( this.getContext( ).getApplicationContext( ), tools );
                  //init buttons
                  loadedCount++;
                  //attach
                  graphViews.append( id, circle );
                  this.attachGraph( id );
                  //set data
                  circle.initFromMap( map );
               }//if
               else
               {
                  ( (DoubleCircleGauge) ( graphViews.get( id ) ) ).updateFromMap( map );
               }//else
            }//if
         }//if
      }//try
      catch( Exception e )
      {
         // Any failure in any branch, including a ClassCastException from a reused id, ends up
         // here, and the map is dropped.
         Log.e( "ConfigLayout", "Graph Error:", e );
      }//catch
   }//updateGraph()

   /**
    * get attachement state of views
    *
    * @return: true if attached false otherwise.
    */
   public final boolean isViewsAttached()
   {
      return viewsAttached;
   }

   /**
    * methode d'agrandissement / reduction
    *
    * @return scaleFactor: de type float
    */
   public final float getScaleFactor()
   {
      // Returns 1.0 until applyScale has run; otherwise, the last factor it applied.
      return scaleFactor;
   }

   /**
    * (internal) update a link
    *
    * @param map: map of params
    */
   public final void updateLink( HashMap map )
   {   
      // Progress is reported on every call, including updates to existing links.
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("ID"));
         //if view is new, create it
         if( linkViews != null )
         {
            if(linkViews.get( id ) == null)
            {
               linkViews.append( id, new TrafficGraph( this.getContext( ).getApplicationContext( ), map, tools ) );
               loadedCount++;
            }//if
            else
            {
               ( (TrafficGraph) ( linkViews.get( id ) ) ).update( map );
               // Only updates request a redraw here; a newly created link shows up when
               // attachViews adds it.
               invalidate();
            }//else
         }//if
      }//try
      catch( Exception e )
      {
         Log.e( "ConfigLayout", "Link Error:", e );
      }//catch
   }//updateLink()


   /**
    * (internal) update the details of a rectangle
    *
    * @param map: map of params
    */
   public final void updateDetails( HashMap map )
   {
      // Sends a progress message even though this method never creates a view or changes
      // loadedCount.
      LoadingActivity.sendMessage( 5, loadedCount, totalWidgets, null );
      try
      {
         //retrieve pointed view
         int id = Integer.parseInt((String) map.get("RECTID"));
         //only existing views are updated
         if( rectViews != null )
         {
            // Details for an unknown rect id are ignored; they are not kept until the rect exists.
            if(rectViews.get( id ) != null)
            {
               ( (RectWidget) ( rectViews.get( id ) ) ).setDetails( map );
            }//if
         }//if
      }//try
      catch( Exception e )
      {
         Log.e( "ConfigLayout", "Details Error:", e );
      }//catch
   }//updateDetails()

   /**
    * apply a scale factor
    * scale can spontaneously be changed in certain conditions, return true if scale has been applied as wanted.
    *
    * @return: true apply was done properly, false if not (ex; factor too small)
    */
   public final boolean applyScale()
   {
      boolean result = false;
      Log.d( "ConfigLayout", "scale() call..." );
      // setPivotX and setScaleX exist only from API 11, so on older devices nothing is scaled and
      // the method returns false.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
      {
         //compute real scale to rais
         if( scaleMode == SCALE_FIT_MIN )
         {
            scaleFactor = fitMinScale();
         }//if
         else if( scaleMode == SCALE_FIT_WIDTH )
         {
            scaleFactor = this.fitWidthScale();
         }//else if
         else if( scaleMode == SCALE_FIT_HEIGHT )
         {
            scaleFactor = this.fitHeightScale();
         }//else if
         else
         {
             scaleFactor = scaleMode;
         }//else
         //
         if( scaleFactor < fitMinScale() )
         {
            Log.w("ConfigLayout", "scaleFactor is inferior to minimal value; forcing to minimal value");
            scaleFactor = fitMinScale();
            result      = false;
         }//if
         else
         {
            result      = true;
         }//else
         //apply
         setPivotX( 0 );
         setPivotY( 0 );
         setScaleX( scaleFactor );
         setScaleY( scaleFactor );
         //update widgets
         if( widgetViews != null )
         {
            // Only VLCView instances are told the new factor directly.
            for( int w = 0; w < widgetViews.size(); w++ )
            {
               View tmp = (View)( widgetViews.valueAt( w ) );
               if( tmp instanceof VLCView )
               {
                  ((VLCView) tmp).setScale( scaleFactor );
               }//if
            }//for
         }//if
      }//if
      return result;
   }//applyScale()

   /**
    * normalize geometry
    */
   public final void normalizeGeometry()
   {
      Log.d( "ConfigLayout", "normalizeGeometry() call...");
      //get current position
      int curX = this.getScrollX();
      int curY = this.getScrollY();
      //retrieve screen info
      int parentHeight = ( (View) ( this.getParent() ) ).getHeight();
      int parentWidth = ( (View) ( this.getParent() ) ).getWidth();
      //check X
      boolean applyMove = false;
      // If the content right of the scroll position, once scaled, is narrower than the parent, the
      // scroll is moved so the right edges line up. For example, width 1920, scale 1.0, curX 1000
      // and parent 1280 give 920 < 1280, so curX becomes 1920 - 1280 = 640.
      if( (-curX + this.width) * scaleFactor < parentWidth )
      {
         applyMove = true;
         curX = (int) ( this.width - ( parentWidth / scaleFactor ) );
      }//if
      // When the whole width fits, the formula goes negative: at scale 0.5 it gives 1920 - 2560 =
      // -640, which is clamped to 0 so the content stays at the left edge.
      if( curX < 0 )
      {
         applyMove = true;
         curX      = 0;
      }//if
      //check Y
      if( (-curY + this.height) * scaleFactor < parentHeight )
      {
         applyMove = true;
         curY = (int) ( this.height - ( parentHeight / scaleFactor ) );
      }//if
      if( curY < 0 )
      {
         applyMove = true;
         curY      = 0;
      }//if
      //apply move
      if( applyMove )
      {
         // scrollTo is called only when a correction was made, so a valid position is left
         // unchanged.
         this.scrollTo( curX, curY );
      }//if
      //check choosen scale (fix it automatically to minimal value if wrong)
      float minScale = fitMinScale();
      if ( scaleFactor < minScale )
      {
         scaleMode = minScale;
      }//if
      //call to scale apply
      applyScale();
      //call to move all objects
      invalidate();
   }//normalizeGeometry()

   /**
    * handle widget
    *
    * @param map: widget data
    */
   public final void handleWidget( HashMap map )
   {
      try
      {
         // A missing WIDGETTYPE, a bad ID, or a call made while widgetViews is null (before init
         // or after reset) throws inside this try and is logged as a warning.
         String widgetType = (String)map.get( "WIDGETTYPE" );
         int    id         = Integer.parseInt( (String) map.get( "ID" ) );
         //select + display
         if( widgetType.equals("orchestrator") )
         {
            // Orchestrator is the only widget type whose later maps update an existing widget; for
            // every other type, a repeated id is ignored.
            if( widgetViews.get( id ) == null )
            {
               widgetViews.append( id, new HtmlWebView( this.getContext( ).getApplicationContext( ), map ) );
               loadedCount++;
            }//if
            else
            {
               ( (HtmlWebView) ( widgetViews.get( id ) ) ).setProperties( map );
               invalidate();
            }//else
         }//if
         else if( widgetType.equals("rss") )
         {
            if( widgetViews.get( id ) == null )
            {
               // RSS, stock, VLC, clock and camera widgets get this view's context, whereas rects,
               // graphs and the HTML widget get the application context.
               RSSFeedView rssFeed = new RSSFeedView( this.getContext() );
               rssFeed.applyProperties( map );
               // Only the RSS and camera branches catch up on a missed resume; stock, VLC and
               // clock widgets get no resume call here.
               if( isActivityResumed() )
               {
                  rssFeed.resume();
               }//if
               widgetViews.append( id, rssFeed );
               loadedCount++;
            }//if
         }//if
         else if( widgetType.equals("stocks") )
         {
            if( widgetViews.get( id ) == null )
            {
               StockQuoteView stockView = new StockQuoteView( this.getContext() );
               stockView.applyProperties( map );
               widgetViews.append( id, stockView );
               loadedCount++;
            }//if
         }//if
         else if( widgetType.equals("vlc") )
         {
            if( widgetViews.get( id ) == null )
            {
               // The VLC branch stores a VLCViewProxy, which pauseWidgets, resumeWidgets and
               // destroyWidgets handle through static calls.
               VLCViewProxy vlc = new VLCViewProxy( this.getContext() );
               vlc.applyProperties( map );
               widgetViews.append( id, vlc );
               loadedCount++;
            }//if
         }//if
         else if (widgetType.equals("clock"))
         {
            if( widgetViews.get( id ) == null )
            {
               DigitalClockView dcView = new DigitalClockView( this.getContext(), tools );
               dcView.configure(map);
               widgetViews.append( id, dcView );
               loadedCount++;
            }//if
         }//if
         else if (widgetType.equals("circlegaugeclock"))
         {
            if( widgetViews.get( id ) == null )
            {
               AnalogClockView acView = new AnalogClockView( this.getContext(), tools );
               acView.configure(map);
               widgetViews.append( id, acView );
               loadedCount++;
            }//if
         }//if
         else if (widgetType.equals("ipcamera"))
         {
            if( widgetViews.get( id ) == null )
            {
               MjpegPlayer mjpegPlayer = new MjpegPlayer( this.getContext(), mjpegController, false );
               mjpegPlayer.configure(map);
               // The click listener receives the whole widget map, not the player.
               mjpegPlayer.setOnClickListener(new FullScreenMapClickListener(this, map));
               if( isActivityResumed() )
               {
                  mjpegPlayer.resume();
               }//if
               widgetViews.append( id, mjpegPlayer );
               loadedCount++;
            }//if
         }//if
      }//try
      catch( Exception e )
      {
         // Unlike the update methods, this method sends no progress message, although each widget
         // it creates still increases loadedCount.
         Log.w("ConfigLayout", "handleWidget() error:", e );
      }//catch
   }//handleWidget()

   /**
    * pause widgets displays
    */
   public final void pauseWidgets()
   {
      if( widgetViews != null )
      {
         for( int w = 0; w < widgetViews.size(); w++ )
         {
            // Widget types not listed below (HTML, clocks) get no pause call.
            View tmp = (View)( widgetViews.valueAt( w ) );
            if( tmp instanceof RSSFeedView )
            {
               ( (RSSFeedView) ( tmp ) ).pause();
            }//else if
            else if( tmp instanceof VLCView )
            {
               ( (VLCView) ( tmp ) ).pause();
            }//else if
            else if( tmp instanceof VLCViewProxy )
            {
               // pause is static and is called once for every proxy in the array, so two proxies
               // mean two calls.
               VLCViewProxy.pause();
            }//else if
            else if( tmp instanceof StockQuoteView )
            {
               ( (StockQuoteView) ( tmp ) ).pause();
            }//else if
            else if( tmp instanceof MjpegPlayer )
            {
               ( (MjpegPlayer) ( tmp ) ).pause();
            }//else if
         }//for
      }//if
   }//pauseWidgets()

   /**
    * A widget arriving while the activity is resumed gets the resume it missed.
    */
   private boolean isActivityResumed()
   {
      // isAtLeast(RESUMED) is true only while the lifecycle is in the RESUMED state.
      return activity.getLifecycle().getCurrentState().isAtLeast( android.arch.lifecycle.Lifecycle.State.RESUMED );
   }//isActivityResumed()

   /**
    * resume widgets displays
    */
   public final void resumeWidgets()
   {
      Log.d( "ConfigLayout", "resume was called for config: " + this.configId );
      if( widgetViews != null )
      {
         for( int w = 0; w < widgetViews.size(); w++ )
         {
            View tmp = (View)( widgetViews.valueAt( w ) );
            // The same type dispatch as pauseWidgets, so the widget types that get paused are the
            // ones that get resumed.
            if( tmp instanceof RSSFeedView )
            {
               ( (RSSFeedView) ( tmp ) ).resume();
            }//else if
            else if( tmp instanceof VLCView )
            {
               ( (VLCView) ( tmp ) ).resume();
            }//else if
            else if( tmp instanceof VLCViewProxy )
            {
               VLCViewProxy.resume();
            }//else if
            else if( tmp instanceof StockQuoteView )
            {
               ( (StockQuoteView) ( tmp ) ).resume();
            }//else if
            else if( tmp instanceof MjpegPlayer )
            {
               ( (MjpegPlayer) ( tmp ) ).resume();
            }//else if
         }//for
      }//if
   }//resumeWidgets()



   /**
    * destroy widgets displays
    */
   public final void destroyWidgets()
   {
      if( widgetViews != null )
      {
         for( int w = 0; w < widgetViews.size(); w++ )
         {
            View tmp = (View)( widgetViews.valueAt( w ) );
            // Only the VLC kinds are destroyed. The array is left as it is, so the same views
            // remain listed until reset.
            if( tmp instanceof VLCViewProxy )
            {
               VLCViewProxy.destroy();
            }//else if
            else if( tmp instanceof VLCView )
            {
               ( (VLCView) ( tmp ) ).destroy();
            }//else if
         }//for
      }//if
   }//destroyWidgets()

   /**
    * get total widgets count
    *
    * @return: the total widgets count
    */
   public final int getTotalWidgets()
   {
      // 0 before init; otherwise the sum of the counts from the init map.
      return this.totalWidgets;
   }

   /**
    * get loaded widgets count
    *
    * @return: the loaded widgets count
    */
   public final int getLoadedCount()
   {
      // Counts distinct views created since init, across all six collections.
      return this.loadedCount;
   }

   /**
    * handle layout change
    */
   @Override
   protected final void onLayout(boolean changed, int left, int top, int right,
          int bottom)
   {
      //layout must be specified
      backLayer.layout(0, 0, width, height);
      middleLayer.layout(0, 0, width, height);
      frontLayer.layout(0, 0, width, height);
   }

   /**
    * measure the needed dim for the widget
    */
   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      Log.d( "ConfigLayout", "onMeasure() call...");
      // super.onMeasure still measures the children, and its result for this view is then replaced
      // by the configuration size whatever the parent's specs say.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      //ignore usual measurements and instead measure ourself
      this.setMeasuredDimension( width, height );
      //scale factor must be applied
      applyScale();
   }
}
