package com.lanravo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.android.client.BasicGameBroadcastReceiver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The start's game: one match. 002 starts it through its start-game broadcast (extra
 * {@link BasicGameBroadcastReceiver#START_GAME}); 001 through its {@code lanravo_game_activity} meta-data.
 * It scores as its player taps, and reports the score or gives up through the SDK that started it.
 */
public class ExampleGameActivity extends Activity {

    private boolean classic;
    private int score;
    private TextView scoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_game);
        classic = getIntent().getBooleanExtra(BasicGameBroadcastReceiver.START_GAME, false);
        Map<?, ?> rules = classic
                ? (Map<?, ?>) getIntent().getSerializableExtra(BasicGameBroadcastReceiver.GAME_RULES)
                : com.lanravo.Lanravo.getMatchRules();
        int bonus = classic
                ? com.lanravo.android.client.Lanravo.getRandom().nextInt(10)
                : com.lanravo.Lanravo.getRandom().nextInt(10);
        ((TextView) findViewById(R.id.example_rules)).setText(getString(R.string.example_rules, String.valueOf(rules), bonus));
        scoreView = (TextView) findViewById(R.id.example_score);
        score = bonus;
        showScore();

        findViewById(R.id.example_tap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score += 10;
                showScore();
                if (classic) {
                    com.lanravo.android.client.Lanravo.reportScore(ExampleGameActivity.this, metrics());
                } else {
                    com.lanravo.Lanravo.updatePlayersCurrentScore(ExampleGameActivity.this, new BigDecimal(score));
                }
            }
        });
        findViewById(R.id.example_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classic) {
                    com.lanravo.android.client.Lanravo.reportFinalScore(ExampleGameActivity.this, metrics());
                } else {
                    com.lanravo.Lanravo.reportScore(ExampleGameActivity.this, new BigDecimal(score));
                }
                finish();
            }
        });
        findViewById(R.id.example_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classic) {
                    com.lanravo.android.client.Lanravo.abortGame(ExampleGameActivity.this, true);
                } else {
                    com.lanravo.Lanravo.abortMatch(ExampleGameActivity.this);
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (classic) {
            com.lanravo.android.client.Lanravo.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        if (classic) {
            com.lanravo.android.client.Lanravo.onPause(this);
        }
        super.onPause();
    }

    private HashMap<String, Object> metrics() {
        HashMap<String, Object> metrics = new HashMap<String, Object>();
        metrics.put("score", score);
        return metrics;
    }

    private void showScore() {
        scoreView.setText(getString(R.string.example_score, score));
    }
}
