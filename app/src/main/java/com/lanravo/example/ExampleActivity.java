package com.lanravo.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanravo.R;

/**
 * The start: a small host game that embeds the program, as a game would.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
    }
}
