/*
 * Robolectric tests that go from the main screen's tutorial button into the tutorial and then into
 * the explanation pager and the resize help. They check what each screen shows and that its close
 * control finishes it. Each screen is started from the intent its predecessor recorded, via
 * SettingsScreenTest.startResolved. The main looper is then idled so posted work runs before the
 * assertions.
 */
package com.mibemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.CoolImageWidget.FunStudioPhotoApps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics: the explanation screen sizes its title by measuring text for real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Takes the intent the previous screen started for a result, starts what it resolves to, and
     * idles the looper. If no such start was recorded, the dereference throws.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity screen = SettingsScreenTest.startResolved(intent);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Reads the plain next started activity, not one started for a result, after clicking the
     * tutorial button.
     */
    private static TutorialActivity openTutorial() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tutorial).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TutorialActivity tutorial = (TutorialActivity) SettingsScreenTest.startResolved(intent);
        ShadowLooper.idleMainLooper();
        return tutorial;
    }

    @Test
    public void tutorialShowsItsButtonsWithoutAdAndBackCloses() throws Exception {
        TutorialActivity tutorial = openTutorial();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.addWidget).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.resizeWidget).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.back).getVisibility());
        // With no ad, the ad container is expected to stay gone.
        assertEquals(View.GONE, tutorial.findViewById(R.id.nativeAdContainer).getVisibility());
        tutorial.findViewById(R.id.back).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void addWidgetOpensMakersPagesAndExitCloses() throws Exception {
        // Set before any screen starts, so the screens see this manufacturer; the page count and
        // opening page asserted below are those expected with it.
        ShadowBuild.setManufacturer("Sony");
        TutorialActivity tutorial = openTutorial();
        tutorial.findViewById(R.id.addWidget).performClick();
        ExplanationActivity explanation = (ExplanationActivity) next(tutorial);
        ViewPager pager = explanation.findViewById(R.id.pagerExp);
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Page i is compared with the i-th title resource, so the order of pages matters as
            // well as their text.
            int title = new int[]{R.string.title_expanation_1, R.string.title_expanation_2, R.string.title_expanation_3,
                    R.string.title_expanation_4, R.string.title_expanation_5}[i];
            assertEquals(RuntimeEnvironment.getApplication().getString(title), pager.getAdapter().getPageTitle(i));
        }
        // The pager opens on its third page, not its first.
        assertEquals(2, pager.getCurrentItem());
        explanation.findViewById(R.id.exit_explanations).performClick();
        assertTrue(explanation.isFinishing());
        // Exit finishes the screen and also sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(explanation).getResultCode());
    }

    @Test
    public void resizeWidgetOpensAndBackCloses() throws Exception {
        TutorialActivity tutorial = openTutorial();
        tutorial.findViewById(R.id.resizeWidget).performClick();
        ResizeWidgetActivity resize = (ResizeWidgetActivity) next(tutorial);
        assertEquals(View.VISIBLE, resize.findViewById(R.id.infoTextView).getVisibility());
        resize.findViewById(R.id.back).performClick();
        assertTrue(resize.isFinishing());
    }
}
