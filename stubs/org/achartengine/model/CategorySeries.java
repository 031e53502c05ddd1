/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Named values, one pie slice each, in the order they were added.
 */
public class CategorySeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final ArrayList<String> categories = new ArrayList<String>();
    private final ArrayList<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
