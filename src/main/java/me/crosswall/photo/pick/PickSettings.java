package me.crosswall.photo.pick;

/**
 * The photo grid's pick modes.
 */
public class PickSettings {

    /**
     * One photo at a time: a tap replaces the selection.
     */
    public static final int SINGLE_PICK_MODE = 1;

    /**
     * Several photos: each tap selects or deselects one.
     */
    public static final int PICK_MODE = 2;
}
