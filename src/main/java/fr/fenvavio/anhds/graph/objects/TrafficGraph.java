/*
 * Builds a traffic link from a map of string attributes: two LinkArrowView paths toward a shared
 * end point, one for incoming and one for outgoing traffic. An optional white text label is kept
 * beside that end point by a LabelPositioner. GRAPHDATA holds backslash-separated dataset paths,
 * and each path's dataset name decides which arrow it feeds. update re-reads GRAPHDATA only when
 * the map differs from the last one it saw, and hands changed paths to the existing arrows.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public final class TrafficGraph {
    private LinkArrowView inArrow;
    public int priority = 0;
    private LinkArrowView outArrow;
    TextView outText;
    private HashMap cachedMap;
    private Tools resolver;

    public TrafficGraph(Context context, HashMap hashMap, Tools resolver) {
        this.resolver = resolver;
        // LAYER is optional, and priority stays 0 when it is absent. Coordinates go through
        // Integer.decode, so hex such as "0x1F" is accepted too.
        if (hashMap.get("LAYER") != null) priority = Integer.parseInt((String) hashMap.get("LAYER"));
        Point point = new Point(Integer.decode(((String) hashMap.get("X"))), Integer.decode(((String) hashMap
                .get("Y"))));
        Point from = new Point(Integer.decode(((String) hashMap.get("X2"))), Integer.decode(((String) hashMap
                .get("Y2"))));
        Point to = new Point(Integer.decode(((String) hashMap.get("X3"))), Integer.decode(((String) hashMap
                .get("Y3"))));
        // The positions arrive as percentages: "25" becomes 0.25.
        Double inTextPosition = Double.parseDouble((String) hashMap.get("InTextPosition")) / 100.0;
        Double outTextPosition = Double.parseDouble((String) hashMap.get("OutTextPosition")) / 100.0;
        String datasetPaths = (String) hashMap.get("GRAPHDATA");
        // The regex matches one literal backslash, so "a\b" gives two paths.
        String[] split = datasetPaths.split("\\\\");
        String dataset_name = null;
        if (split != null) {
            for (String graphData : split) {
                dataset_name = Tools.getDatasetName(graphData);
                // A path with an empty dataset name feeds both arrows. Later paths whose names
                // contain traffic_in or traffic_out replace the matching arrow, so the last match
                // in GRAPHDATA wins.
                if (dataset_name.equals("")) {
                    inArrow = new LinkArrowView(from, to, outTextPosition, graphData, context, resolver);
                    outArrow = new LinkArrowView(point, to, inTextPosition, graphData, context, resolver);
                }
                if (dataset_name.contains("traffic_in"))
                    inArrow = new LinkArrowView(from, to, outTextPosition, graphData, context, resolver);
                if (dataset_name.contains("traffic_out")) {
                    outArrow = new LinkArrowView(point, to, inTextPosition, graphData, context, resolver);
                }
            }
        }
        String text = (String) hashMap.get("TEXT");
        if (text != null && !text.isEmpty()) {
            this.outText = new TextView(context);
            this.outText.setText(text);
            this.outText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f);
            this.outText.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.outText.setLayoutParams(layoutParams);
            // The label is anchored to the end point that both arrows share.
            this.outText.getViewTreeObserver().addOnGlobalLayoutListener(new LabelPositioner(this, to));
        }
    }

    public final LinkArrowView getTrafficInPath() {
        return this.inArrow;
    }

    public final void update(HashMap hashMap) {
        // cachedMap starts null and HashMap.equals(null) is false, so the first update always
        // runs.
        if (!hashMap.equals(cachedMap)) {
            cachedMap = hashMap;
            String datasetPaths = (String) hashMap.get("GRAPHDATA");
            String[] split = datasetPaths.split("\\\\");
            String dataset_name = null;
            if (split != null) {
                for (String graphDataPath : split) {
                    dataset_name = Tools.getDatasetName(graphDataPath);
                    if (dataset_name.contains("traffic_in")) {
                        // Relies on the constructor having built the matching arrow. setValue runs
                        // only when the path string changed, and paths with an empty dataset name
                        // are ignored here.
                        if (!inArrow.value.equals(graphDataPath))
                            inArrow.setValue(graphDataPath);
                    }
                    if (dataset_name.contains("traffic_out")) {
                        if (!outArrow.value.equals(graphDataPath))
                            outArrow.setValue(graphDataPath);
                    }
                }
            }
        }
    }

    public final LinkArrowView getTrafficOutPath() {
        return this.outArrow;
    }

    public final TextView getLabel() {
        return this.outText;
    }
}
