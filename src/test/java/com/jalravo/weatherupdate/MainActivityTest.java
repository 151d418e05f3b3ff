/*
 * Robolectric tests for HomePage and MainActivity. Before any test runs, a separate JVM starts a
 * local weather server on a free port, and the weather.url system property is pointed at it. The
 * search helpers type a city, tap the button and poll the main looper until the city label fills
 * or a toast appears. The tests cover navigation, window setup, blank input, good lookups, an
 * unknown city and a body that is not JSON. The last test briefly points weather.url at its own
 * server and then restores it.
 */
package com.jalravo.weatherupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by all tests: started once in startServer and killed once in stopServer.
     */
    private static Process server;

    /** Starts the stand-in as the README does and points the app at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Launches the source file directly with the running JDK's java. Port argument 0 lets the
        // server choose a free port. The paths are relative, so the tests must run from the
        // directory that holds stubs.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/WeatherServer.java", "0", "stubs/weather.csv").start();
        // Blocks until the server prints its port, which it does only after start(), so no search
        // can reach a port that is not yet listening.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("weather.url", "http://127.0.0.1:" + port + "/data/2.5/weather");
    }

    @AfterClass
    public static void stopServer() {
        // The server has no way to stop itself, so without this its JVM would outlive the test
        // run.
        server.destroy();
    }

    private MainActivity search(String city) throws InterruptedException {
        return search(Robolectric.setupActivity(MainActivity.class), city);
    }

    /** Searches and waits for Volley to answer on the main thread. */
    private MainActivity search(MainActivity main, String city) throws InterruptedException {
        // Clearing the label makes an empty tvCity mean that no answer has come yet. Without it,
        // an activity reused from an earlier search would end the wait at once.
        main.tvCity.setText("");
        main.editLocation.setText(city);
        main.getWeatherButton.performClick();
        // Waits at most 200 × 50 ms = 10 s, and stops early once the city label fills or any toast
        // is shown.
        for (int i = 0; i < 200 && main.tvCity.length() == 0 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper, where Volley delivers its responses.
            // Robolectric does not run them on its own.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    @Test
    public void buttonsMoveBetweenHomePageAndMainActivity() {
        HomePage home = Robolectric.setupActivity(HomePage.class);
        home.startButton.performClick();
        // Robolectric records the started intent instead of launching it, so only the target class
        // name is checked.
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
        // Whitespace alone counts as blank. The check after the click shows that the text is kept,
        // unlike a good search, which clears it.
        main.editLocation.setText("   ");
        main.getWeatherButton.performClick();
        assertEquals("Please enter a location", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", main.editLocation.getText().toString());
    }

    @Test
    public void rainyCityFillsEveryLabelInCelsius() throws Exception {
        MainActivity main = search("london");
        // All eight labels are joined into one string, so a failure shows every label at once.
        assertEquals("City: London, GB|Temp: 10 °C|Feels Like: 8.45 °C|Humidity: 87%|Description: light rain"
                        + "|Wind Speed: 4.6 m/s|Cloudiness: 90%|Pressure: 1012 hPa",
                String.join("|", main.tvCity.getText(), main.tvTemperature.getText(), main.tvFeelsLike.getText(),
                        main.tvHumidity.getText(), main.tvDescription.getText(), main.tvWind.getText(),
                        main.tvCloudiness.getText(), main.tvPressure.getText()));
        assertEquals(Color.rgb(68, 134, 199), main.tvPressure.getCurrentTextColor());
        assertEquals("", main.editLocation.getText().toString());
        assertEquals(R.drawable.rain, shadowOf(main.weatherbg.getDrawable()).getCreatedFromResId());

        // A second search starts no more Volley threads.
        long dispatchers = dispatchers();
        assertEquals("City: Cairo, EG", search(main, "Cairo").tvCity.getText().toString());
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void cityWithSpaceAndAccentArrivesIntactAndShowsCloud() throws Exception {
        // The space and the "ã" must survive URL encoding; the server decodes q as UTF-8 before
        // matching its row.
        MainActivity main = search("São Paulo");
        assertEquals("City: São Paulo, BR", main.tvCity.getText().toString());
        assertEquals(R.drawable.cloud, shadowOf(main.weatherbg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownCityShowsFetchErrorAndKeepsLabels() throws Exception {
        // The server has no Atlantis row and answers 404. The helper cleared tvCity, so it stays
        // empty.
        MainActivity main = search("Atlantis");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error fetching data: "));
        assertEquals("", main.tvCity.getText().toString());
    }

    @Test
    public void bodyThatIsNotJsonShowsParseError() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // A length of 6 matches the six bytes of "<html>".
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        page.start();
        String stub = System.getProperty("weather.url");
        // The handler is bound to "/", so this base URL without a path still reaches it.
        System.setProperty("weather.url", "http://127.0.0.1:" + page.getAddress().getPort());
        search("London");
        // Restored so that later tests reach the weather server again. The toast is checked only
        // afterwards.
        System.setProperty("weather.url", stub);
        page.stop(0);
        assertEquals("Error parsing weather data.", ShadowToast.getTextOfLatestToast());
    }
}
