/*
 * Shows the start screen; tapping its start button opens MainActivity through an explicit intent.
 */
package com.jalravo.weatherupdate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class HomePage extends AppCompatActivity {
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        startButton = findViewById(R.id.startButton);
        // HomePage calls no finish(), so it stays below MainActivity on the back stack.
        startButton.setOnClickListener(v -> startActivity(new Intent(HomePage.this, MainActivity.class)));
    }
}
