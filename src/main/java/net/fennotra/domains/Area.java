/*
 * Holds one county name, read from a getAreas.action array element.
 */
package net.fennotra.domains;

/**
 * 区县，getAreas.action 返回的数组元素。
 */
public class Area {
    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
