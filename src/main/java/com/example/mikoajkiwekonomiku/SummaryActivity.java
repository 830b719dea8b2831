/*
 * Shows the final score from the counters stored in PreferencesHelper and uploads the result when
 * the finish button is pressed. loadSummaryData turns the correct-answer count and question total
 * into points, a percentage and a feedback message. sendAndRestartGame posts the user id, game id,
 * counters and start and end times, and keeps the button disabled while the request is pending.
 * handleServerResponse enables it again and, on success, marks the game completed, resets the
 * question index and sets the flags that block another upload. SplashActivity checks
 * isGameCompleted for the stored game id before opening any other screen.
 */
package com.example.mikoajkiwekonomiku;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivity extends AppCompatActivity {
    private PreferencesHelper preferencesHelper;
    /**
     * Set only after a successful upload from this instance; the isEndButtonClicked preference
     * records the same thing across restarts.
     */
    private boolean isGameUpdated;
    private TextView participantTextView, scoreTextView, percentageTextView, feedbackTextView;
    private Button finishGameButton;
    private RequestQueue requestQueue;

    private static final String SEND_GAME_RESULTS_URL = "https://quiz-api.example/api/send_game_results.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        preferencesHelper = new PreferencesHelper(this);
        requestQueue = Volley.newRequestQueue(this);

        initializeViews();
        loadSummaryData();

        finishGameButton.setOnClickListener(v -> sendAndRestartGame());
    }

    private void initializeViews() {
        participantTextView = findViewById(R.id.participantTextView);
        scoreTextView = findViewById(R.id.scoreTextView);
        percentageTextView = findViewById(R.id.percentageTextView);
        feedbackTextView = findViewById(R.id.feedbackTextView);
        finishGameButton = findViewById(R.id.finishGameButton);
    }

    private void loadSummaryData() {
        // Liczby pobrane z shared preferences.
        int score = preferencesHelper.getCorrectAnswersCount() * 10;
        int maxScore = preferencesHelper.getTotalQuestions() * 10;

        // Obliczenie procentu
        int percentage = (maxScore > 0) ? (score * 100 / maxScore) : 0;

        // Ustawienie tekstów w layoucie
        String userNick = preferencesHelper.getUserNick();
        participantTextView.setText("Uczestnik: " + userNick);
        scoreTextView.setText("Twój wynik: " + score + "/" + maxScore);
        percentageTextView.setText("Procent: " + percentage + "%");

        // Ustawienie tekstu na podstawie percentage w if
        displayFeedbackMessage(percentage);
    }

    private void displayFeedbackMessage(int percentage) {
        // Ustawienie tekstu na podstawie percentage w if
        if (percentage >= 80) {
            feedbackTextView.setText("Świetna robota! Jesteś na dobrej drodze do mistrzostwa.");
        } else if (percentage >= 50) {
            feedbackTextView.setText("Dobra próba! Możesz jeszcze się poprawić.");
        } else {
            feedbackTextView.setText("Nie przejmuj się, ćwicz dalej i będzie lepiej!");
        }
    }

    private void sendAndRestartGame() {
        // The saved flag is set only by a successful server response; until a reply comes the
        // button stays disabled, so the results are sent once at a time.
        if (isGameAlreadySaved()) {
            showToast("Wyniki gry zostały już zapisane. Możesz kontynuować grę.");
            return;
        }

        JSONObject postData = prepareGameData();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                SEND_GAME_RESULTS_URL,
                postData,
                this::handleServerResponse,
                error -> {
                    finishGameButton.setEnabled(true);
                    showToast("Błąd połączenia z serwerem.");
                }
        );
        requestQueue.add(request);
        // Disabled after queuing; the success and error callbacks both enable it again.
        finishGameButton.setEnabled(false);
    }

    // Dane do wysłania na serwer po zakończeniu gry.
    private JSONObject prepareGameData() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id", preferencesHelper.getUserId());
            postData.put("game_id", preferencesHelper.getGameId());
            // Read before handleServerResponse resets it, since the reset waits for success.
            postData.put("question_index", preferencesHelper.getQuestionIndex());
            postData.put("correct_answers_count", preferencesHelper.getCorrectAnswersCount());
            postData.put("wrong_answers_count", preferencesHelper.getWrongAnswersCount());
            postData.put("time_exceeded_answers_count", preferencesHelper.getTimeExceededAnswersCount());
            // The start time comes from getStartUserTime, not the game start time saved by
            // SplashActivity, and the end time is the device clock at sending.
            postData.put("start_game_time", preferencesHelper.getStartUserTime());
            postData.put("end_time", getCurrentTime());
        } catch (JSONException e) {
            showToast("Błąd podczas przygotowywania danych.");
        }
        // If a put fails, the partly filled object is still returned and sent.
        return postData;
    }

    private void handleServerResponse(JSONObject response) {
        finishGameButton.setEnabled(true);
        try {
            // A reply without a success key throws JSONException and is reported as a parse error;
            // a false success shows the server's message.
            if (response.getBoolean("success")) {
                preferencesHelper.setEndButtonClicked(true);
                // The game is marked complete and the index reset only once the results are saved.
                int gameId = preferencesHelper.getGameId();
                preferencesHelper.markGameAsCompleted(gameId);
                // Reset na następną grę
                preferencesHelper.setQuestionIndex(0);
                isGameUpdated = true;
                showToast("Pomyślnie zapisano wyniki gry.");
            } else {
                showToast("Błąd: " + response.getString("message"));
            }
        } catch (JSONException e) {
            showToast("Błąd przetwarzania odpowiedzi serwera.");
        }
    }

    private boolean isGameAlreadySaved() {
        // Either flag blocks a resend; the preference survives restarts, and the field covers this
        // instance.
        return preferencesHelper.isEndButtonClicked() || isGameUpdated;
    }

    private String getCurrentTime() {
        // java.time needs API 26, so older devices use SimpleDateFormat with the same 24-hour
        // year-month-day pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date());
        }
    }

    private void showToast(String message) {
        Toast.makeText(SummaryActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads when the screen is destroyed.
        requestQueue.stop();
    }
}
