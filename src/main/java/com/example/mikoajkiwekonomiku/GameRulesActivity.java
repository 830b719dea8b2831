/*
 * Shows the game description and reveals the start button only once the stored game start time has
 * passed, polling once a second while the screen is in the foreground. The first press records the
 * player's own start time, sets the persisted start flag and opens the hint screen. Later visits
 * come from the hint screen, relabel the button and just close. The polling runnable is posted in
 * onCreate and onResume and removed in onPause, and each start cancels the previous runnable so
 * only one chain runs. All state lives in PreferencesHelper, so progress survives the activity
 * being recreated.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameRulesActivity extends AppCompatActivity {

    private PreferencesHelper preferencesHelper;
    private TextView rulesTextView;
    private Button startButton;

    private final Handler visibilityHandler = new Handler();
    private Runnable checkStartTimeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rules);

        preferencesHelper = new PreferencesHelper(this);

        initializeViews();
        setupGameDescription();
        checkStartButtonState();

        startButton.setOnClickListener(v -> {
            // On a second visit the button says "Wróć" and only goes back to the hint screen below.
            if (preferencesHelper.isStartButtonClicked()) {
                finish();
                return;
            }
            preferencesHelper.setStartButtonClicked(true);
            setStartUserTime();
            navigateToHintActivity();
        });

        // onResume calls startCheckingStartTime again; it first removes the runnable queued here.
        startCheckingStartTime();
    }

    private void initializeViews() {
        rulesTextView = findViewById(R.id.rulesTextView);
        startButton = findViewById(R.id.startButton);
    }

    private void setupGameDescription() {
        String gameDescription = preferencesHelper.getDescription();
        rulesTextView.setText(gameDescription);
    }

    private void checkStartButtonState() {
        if (preferencesHelper.isStartButtonClicked()) {
            startButton.setText("Wróć");
        } else {
            // Before the first start the question index is reset to 1, the first question in the
            // 1-based numbering that HintActivity uses.
            preferencesHelper.setQuestionIndex(1);
        }
    }

    private void setStartUserTime() {
        // Stored in the same yyyy-MM-dd HH:mm:ss pattern that the time checks parse, and later
        // sent to the server as start_game_time.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        preferencesHelper.setStartUserTime(currentTime);
    }

    private void navigateToHintActivity() {
        Intent intent = new Intent(GameRulesActivity.this, HintActivity.class);
        startActivity(intent);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startCheckingStartTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCheckingStartTime();
    }

    private void startCheckingStartTime() {
        stopCheckingStartTime();
        checkStartTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the start time is reached the runnable does not repost itself, so the
                // fade-in runs once per polling chain.
                if (isGameStarted()) {
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setAlpha(0f);
                    startButton.animate().alpha(1f).setDuration(500).start();
                } else {
                    // Until then the runnable reschedules itself every 1000 ms on the main-thread
                    // handler.
                    visibilityHandler.postDelayed(this, 1000);
                }
            }
        };

        visibilityHandler.post(checkStartTimeRunnable);
    }

    private void stopCheckingStartTime() {
        if (checkStartTimeRunnable != null) {
            visibilityHandler.removeCallbacks(checkStartTimeRunnable);
        }
    }

    private boolean isGameStarted() {
        String startTime = preferencesHelper.getStartGameTime();
        if (startTime == null || startTime.isEmpty()) {
            return false;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields, such as minute 75, instead of
            // rolling them over. Any parse failure counts as not started.
            dateFormat.setLenient(false);
            Date startDate = dateFormat.parse(startTime);
            Date currentDate = new Date();
            // Equal or later counts as started. The comparison is to the millisecond, so the
            // equals branch matters only for an exact match.
            return currentDate.equals(startDate) || currentDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
