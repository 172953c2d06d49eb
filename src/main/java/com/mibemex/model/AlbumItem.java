/*
 * Holds one album's title for display, its value (the string compared with and saved to
 * preferences) and a selected flag that starts false.
 */
package com.mibemex.model;

public class AlbumItem {
    boolean selected=false;
    String title;
    String value;

    public AlbumItem(String title,String value){
        this.title=title;
        this.value=value;
        selected=false;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
