/*
 * Holds the name string frame_widget_provider as a shared static field that is not final.
 */
package com.mibemex.slideshow;

public class WidgetConstants {

    public static String providerName="frame_widget_provider";

}
