package com.lanravo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanravo.R;

/**
 * The start: a small host game that embeds the program, as a game would. Its menu opens the newer
 * SDK (001, {@link com.lanravo.Lanravo}) and the older one (002,
 * {@link com.lanravo.android.client.Lanravo}); {@link ExampleGameActivity} is its match.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        com.lanravo.android.client.Lanravo.init(this);

        findViewById(R.id.example_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.lanravo.Lanravo.launch(ExampleActivity.this);
            }
        });
        findViewById(R.id.example_classic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.lanravo.android.client.Lanravo.startLanravoActivity(ExampleActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.lanravo.android.client.Lanravo.onResume(this);
    }

    @Override
    protected void onPause() {
        com.lanravo.android.client.Lanravo.onPause(this);
        super.onPause();
    }
}
