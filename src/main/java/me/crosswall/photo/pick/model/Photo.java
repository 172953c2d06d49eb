/*
 * Immutable holder of one photo's file path, set once in the constructor.
 */
package me.crosswall.photo.pick.model;

/**
 * One device photo, known by its file path.
 */
public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
