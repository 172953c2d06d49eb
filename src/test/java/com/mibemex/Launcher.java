/*
 * Builds an ACTION_MAIN, CATEGORY_LAUNCHER intent limited to this package. It lets
 * SettingsScreenTest.startResolved start whatever that resolves to, then prints the title and one
 * name-and-value line per row. It asserts nothing, so it only fails on an exception.
 */
package com.mibemex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CoolImageWidget.FunStudioPhotoApps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, not a test: Robolectric plays the device, the launcher starts the
 * manifest's MAIN/LAUNCHER activity, and the settings screen's visible rows are printed.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity settings = SettingsScreenTest.startResolved(launch);
        System.out.println(settings.getTitle());
        ViewGroup rows = settings.findViewById(R.id.containerL);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Hidden rows are skipped. Each printed row must hold actionNameT and actionValueT
            // TextViews, or the lookup or cast fails.
            if (row.getVisibility() == View.VISIBLE) {
                System.out.println(((TextView) row.findViewById(R.id.actionNameT)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.actionValueT)).getText());
            }
        }
    }
}
