/*
 * Keeps a TrafficGraph's text label next to a fixed point. Registered as a global-layout listener
 * on the label, it repositions the label after each layout pass, once the label's size is known.
 */
package fr.fenvavio.anhds.graph.objects;

import android.graphics.Point;
import android.view.ViewTreeObserver;

final class LabelPositioner implements ViewTreeObserver.OnGlobalLayoutListener {
    final TrafficGraph owner;
    final Point anchor;

    LabelPositioner(TrafficGraph graph, Point anchor) {
        this.owner = graph;
        this.anchor = anchor;
    }

    @Override
    public final void onGlobalLayout() {
        // Offsetting by two thirds of the label's size puts the anchor two thirds of the way
        // across and down the label: a 60 by 12 label with anchor (100, 50) goes to (60, 42).
        owner.outText.setX(anchor.x - owner.outText.getWidth() * 2 / 3);
        owner.outText.setY(anchor.y - owner.outText.getHeight() * 2 / 3);
    }
}
