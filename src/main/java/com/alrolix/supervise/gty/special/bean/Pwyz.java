/*
 * Plain in-memory holder that pairs two string values with a selection flag. It has no table or
 * JSON-name annotations, so Gson would use the field names themselves as keys.
 */
package com.alrolix.supervise.gty.special.bean;

public class Pwyz{
    private String dmzmc;
    private String dmzbh;
    private boolean isSelected;

    public String getDmzbh() {
        return dmzbh;
    }

    public void setDmzbh(String dmzbh) {
        this.dmzbh = dmzbh;
    }

    public String getDmzmc() {
        return dmzmc;
    }

    public void setDmzmc(String dmzmc) {
        this.dmzmc = dmzmc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
