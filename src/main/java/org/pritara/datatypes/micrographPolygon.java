package org.pritara.datatypes;

import com.mapbox.geojson.Polygon;

/**
 * The outline of a sub-micrograph on the front page, paired with that micrograph's id, so a click
 * inside the outline can be traced back to the micrograph. It is used only in memory.
 */
public class micrographPolygon {
    public Polygon polygon;
    public String id;
}
