package com.jalravo.weatherupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsMoveBetweenHomePageAndMainActivity() {
        HomePage home = Robolectric.setupActivity(HomePage.class);
        home.startButton.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.backButton.performClick();
        assertEquals(HomePage.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onCreateGoesFullscreenWithoutTitleAndShowsClearSky() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.weatherwall, shadowOf(main.weatherbg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void blankLocationAsksForOneAndSendsNothing() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.editLocation.setText("   ");
        main.getWeatherButton.performClick();
        assertEquals("Please enter a location", ShadowToast.getTextOfLatestToast());
        // The field is cleared only once a request is queued.
        assertEquals("   ", main.editLocation.getText().toString());
    }
}
