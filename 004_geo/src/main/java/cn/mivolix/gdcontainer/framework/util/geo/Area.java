/*
 * Plain holder for one administrative area: its code, its path, a centre point and its boundary,
 * all filled through setters.
 */
package cn.mivolix.gdcontainer.framework.util.geo;

import java.util.List;

/**
 * 行政区域：编码、路径、中心点及边界（一个或多个闭合环）
 */
public class Area {

    private String id;
    private String extPath;
    private Geo geo;
    /**
     * The outer list holds the rings, and each inner list is the sequence of points of one closed
     * ring.
     */
    private List<List<Geo>> polygon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtPath() {
        return extPath;
    }

    public void setExtPath(String extPath) {
        this.extPath = extPath;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public List<List<Geo>> getPolygon() {
        return polygon;
    }

    public void setPolygon(List<List<Geo>> polygon) {
        this.polygon = polygon;
    }
}
