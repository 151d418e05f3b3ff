/*
 * Shows current weather for a city the user types. The search button's listener trims the entry
 * and passes it to getWeatherDetailsByCity, which builds a GET URL and queues a Volley request.
 * The success callback parses the JSON reply into plain values, using defaults for any absent
 * parts, and passes them to updateUI. updateUI fills the labels and picks a background image from
 * the description. Network or parsing errors end in a short toast, and the back icon opens
 * HomePage.
 */
package com.jalravo.weatherupdate;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText editLocation;
    Button getWeatherButton;
    ImageView backButton;
    ImageView weatherbg;
    LinearLayout searchTxt;
    TextView tvCity, tvTemperature, tvFeelsLike, tvHumidity, tvDescription, tvWind, tvCloudiness, tvPressure;

    /**
     * The endpoint can be replaced by setting the weather.url system property; without it the
     * OpenWeatherMap current-weather URL is used.
     */
    private final String url = System.getProperty("weather.url", "https://api.openweathermap.org/data/2.5/weather");
    private final String appid = "YOUR_API_KEY";
    /**
     * Shows at most two decimals and drops trailing zeros, so 20.456 prints as 20.46 and 20.0 as
     * 20.
     */
    DecimalFormat df = new DecimalFormat("#.##");
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to come before setContentView below, since Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        backButton = findViewById(R.id.backButton);
        weatherbg = findViewById(R.id.weatherbg);
        editLocation = findViewById(R.id.editLocation);
        getWeatherButton = findViewById(R.id.getWeatherButton);
        searchTxt = findViewById(R.id.searchTxt);
        tvCity = findViewById(R.id.tvCity);
        tvTemperature = findViewById(R.id.tvTemperature);
        tvFeelsLike = findViewById(R.id.tvFeelsLike);
        tvHumidity = findViewById(R.id.tvHumidity);
        tvDescription = findViewById(R.id.tvDescription);
        tvWind = findViewById(R.id.tvWind);
        tvCloudiness = findViewById(R.id.tvCloudiness);
        tvPressure = findViewById(R.id.tvPressure);

        backButton.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, HomePage.class)));

        getWeatherButton.setOnClickListener(v -> {
            // Surrounding spaces are trimmed, so an entry of only blanks counts as empty and gets
            // the toast instead of a request.
            String location = editLocation.getText().toString().trim();
            if (!location.isEmpty()) {
                getWeatherDetailsByCity(location);
                // The request runs asynchronously, so the field clears right away, before any
                // reply arrives; on empty input the text is left as it was.
                editLocation.setText("");
            } else {
                Toast.makeText(getApplicationContext(), "Please enter a location", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getWeatherDetailsByCity(String cityName) {
        // Uri.encode escapes the city name so spaces and symbols survive in the query, e.g. New
        // York becomes New%20York.
        String tempUrl = url + "?q=" + Uri.encode(cityName) + "&appid=" + appid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, tempUrl,
                response -> {
                    try {
                        // Throws JSONException when the body is not a JSON object; that and a
                        // first weather entry that is not an object are the only failures reaching
                        // the catch, since the other lookups use opt methods with defaults.
                        JSONObject jsonResponse = new JSONObject(response);

                        // Extract city and country information
                        String city = jsonResponse.optString("name", "N/A");
                        JSONObject sys = jsonResponse.optJSONObject("sys");
                        String country = sys != null ? sys.optString("country", "N/A") : "N/A";

                        // Extract weather description
                        JSONArray jsonArray = jsonResponse.optJSONArray("weather");
                        String description = "N/A";
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObjectWeather = jsonArray.getJSONObject(0);
                            description = jsonObjectWeather.optString("description", "N/A");
                        }

                        // Extract main weather details
                        JSONObject jsonObjectMain = jsonResponse.optJSONObject("main");
                        // The reading is treated as kelvin and shifted to Celsius, e.g. 293.15
                        // becomes 20; a missing field defaults to 273.15 so it shows 0, and a
                        // missing main object also gives 0.
                        double temp = jsonObjectMain != null ? jsonObjectMain.optDouble("temp", 273.15) - 273.15 : 0;
                        double feelsLike = jsonObjectMain != null ? jsonObjectMain.optDouble("feels_like", 273.15) - 273.15 : 0;
                        // Humidity and pressure fall back to 0 when the value or the main object
                        // is absent, so the labels show 0% and 0 hPa rather than N/A.
                        int humidity = jsonObjectMain != null ? jsonObjectMain.optInt("humidity", 0) : 0;
                        int pressure = jsonObjectMain != null ? jsonObjectMain.optInt("pressure", 0) : 0;

                        // Extract wind information
                        JSONObject wind = jsonResponse.optJSONObject("wind");
                        // Wind speed and cloudiness are kept as text so an absent value can show
                        // as N/A instead of a number.
                        String windSpeed = wind != null ? wind.optString("speed", "N/A") : "N/A";

                        // Extract clouds information
                        JSONObject clouds = jsonResponse.optJSONObject("clouds");
                        String cloudiness = clouds != null ? clouds.optString("all", "N/A") : "N/A";

                        // Update UI with extracted details
                        updateUI(city, country, description, temp, feelsLike, humidity, pressure, windSpeed, cloudiness);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error parsing weather data.", Toast.LENGTH_SHORT).show();
                    }
                }, error -> Toast.makeText(getApplicationContext(), "Error fetching data: " + error.getMessage(), Toast.LENGTH_SHORT).show());

        // One request queue, made on the first search, serves every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    private void updateUI(String city, String country, String description, double temp, double feelsLike,
                          int humidity, int pressure, String windSpeed, String cloudiness) {
        // The same blue is applied to every label on each update.
        int labelColor = Color.rgb(68, 134, 199);

        tvCity.setTextColor(labelColor);
        tvCity.setText("City: " + city + ", " + country);
        tvTemperature.setTextColor(labelColor);
        tvTemperature.setText("Temp: " + df.format(temp) + " °C");
        tvFeelsLike.setTextColor(labelColor);
        tvFeelsLike.setText("Feels Like: " + df.format(feelsLike) + " °C");
        tvHumidity.setTextColor(labelColor);
        tvHumidity.setText("Humidity: " + humidity + "%");
        tvDescription.setTextColor(labelColor);
        tvDescription.setText("Description: " + description);
        tvWind.setTextColor(labelColor);
        tvWind.setText("Wind Speed: " + windSpeed + " m/s");
        tvCloudiness.setTextColor(labelColor);
        tvCloudiness.setText("Cloudiness: " + cloudiness + "%");
        tvPressure.setTextColor(labelColor);
        tvPressure.setText("Pressure: " + pressure + " hPa");

        //update background image
        if (description.contains("rain")) {
            weatherbg.setImageResource(R.drawable.rain);
        } else if (description.contains("cloud")) {
            weatherbg.setImageResource(R.drawable.cloud);
        } else if (description.contains("clear")) {
            weatherbg.setImageResource(R.drawable.weatherwall);
        } else {
            weatherbg.setImageResource(R.drawable.weatherwall);
        }
    }
}
