package com.kovacnicaCmsLibrary.util;

import android.content.Context;

/**
 * Stand-in for the ad SDK's utilities, not the SDK itself.
 */
public class CmsUtils {

    /**
     * The stand-in has no ad networks to set up, so its set-up warnings are always off.
     */
    public static boolean isWarningDisabled(Context context) {
        return true;
    }
}
