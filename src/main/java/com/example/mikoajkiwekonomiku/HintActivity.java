/*
 * Shows the hint for the player's current question and checks scanned QR codes against the stored
 * game data before opening the question screen. onCreate redirects to the rules screen if the game
 * was never started, and to the summary once the 1-based question index passes the question count.
 * Otherwise it wires up scanning, the rules icon and a button that posts progress to the results
 * endpoint. While the screen is resumed, a handler polls the stored end time every 30 seconds and
 * jumps to the summary once it has passed. Progress, counts and times are read from
 * PreferencesHelper, so changes made by other screens show up when this one is recreated.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HintActivity extends AppCompatActivity {
    private static final String UPDATE_GAME_RESULTS_URL = "https://game-api.example/api/send_game_results.php";

    private TextView errorTextView;
    private final Handler handler = new Handler();
    private Runnable checkEndTimeRunnable;

    private PreferencesHelper preferencesHelper;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);

        preferencesHelper = new PreferencesHelper(this);
        requestQueue = Volley.newRequestQueue(this);

        // finish() does not stop onCreate, so each redirect below returns after it.
        if (!preferencesHelper.isStartButtonClicked()) {
            Intent intent = new Intent(HintActivity.this, GameRulesActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        int currentIndex = preferencesHelper.getQuestionIndex();
        int totalQuestions = preferencesHelper.getTotalQuestions();

        // Example: with 5 questions, index 6 means every question is done. If no game data is
        // stored, getTotalQuestions returns 0, so any index from 1 up leads straight to the
        // summary.
        if (currentIndex > totalQuestions) {
            Intent intent = new Intent(HintActivity.this, SummaryActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Button scanButton = findViewById(R.id.scanButton);
        Button updateQuestionButton = findViewById(R.id.updateQuestionButton);
        TextView hintTextView = findViewById(R.id.hintTextView);
        errorTextView = findViewById(R.id.errorTextView);

        // The stored index is 1-based while the questions array is 0-based, so index 3 reads
        // questions[2]. An index outside the array yields the fallback hint text.
        int localQuestionIndex = preferencesHelper.getQuestionIndex() - 1;
        try {
            String hint = preferencesHelper.getHintForQuestion(localQuestionIndex);
            hintTextView.setText(hint);
        } catch (JSONException e) {
            errorTextView.setText("Błąd: Nie udało się załadować wskazówki.");
        }

        scanButton.setOnClickListener(v -> {
            errorTextView.setText("");
            // The ZXing scan result comes back through onActivityResult, not through this
            // listener.
            IntentIntegrator integrator = new IntentIntegrator(HintActivity.this);
            integrator.setPrompt("Zeskanuj kod QR");
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
        });

        ImageView infoIcon = findViewById(R.id.infoIcon);
        infoIcon.setOnClickListener(v -> {
            Intent intent = new Intent(HintActivity.this, GameRulesActivity.class);
            // The rules screen is started without finishing this one. Because the start flag is
            // already set, its button just closes it and returns here.
            startActivity(intent);
        });

        updateQuestionButton.setOnClickListener(v -> updateQuestionIndex());
    }

    private void updateQuestionIndex() {
        // If building the body throws, prepareGameData still returns the partly filled object, and
        // that object is what gets sent.
        JSONObject postData = prepareGameData();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UPDATE_GAME_RESULTS_URL, postData,
                this::handleServerResponse,
                error -> showToast("Błąd połączenia z serwerem."));
        requestQueue.add(request);
    }

    private JSONObject prepareGameData() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id", preferencesHelper.getUserId());
            postData.put("game_id", preferencesHelper.getGameId());
            postData.put("question_index", preferencesHelper.getQuestionIndex());
            postData.put("correct_answers_count", preferencesHelper.getCorrectAnswersCount());
            postData.put("wrong_answers_count", preferencesHelper.getWrongAnswersCount());
            postData.put("time_exceeded_answers_count", preferencesHelper.getTimeExceededAnswersCount());
            postData.put("start_game_time", preferencesHelper.getStartUserTime());
            // org.json removes a key when it is put with a null value, so the body carries no
            // end_time field.
            postData.put("end_time", null);
        } catch (JSONException e) {
            showToast("Błąd podczas przygotowywania danych.");
        }
        return postData;
    }

    private void handleServerResponse(JSONObject response) {
        try {
            if (response.getBoolean("success")) {
                showToast("Pomyślnie zaaktualizowano.");
            } else {
                // A failure response must include a message field. Without one, getString throws
                // and the generic processing toast is shown instead.
                showToast("Błąd: " + response.getString("message"));
            }
        } catch (JSONException e) {
            showToast("Błąd przetwarzania odpowiedzi serwera.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that do not come from the scanner, and
        // getContents is null when the scan is cancelled. Both cases fall through with no message.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            try {
                // The QR payload must be a JSON object with unique_id and question_id. Any other
                // text, or a missing field, throws JSONException and is reported as a code from
                // another game.
                JSONObject qrData = new JSONObject(result.getContents());
                String scannedUniqueId = qrData.getString("unique_id");
                int scannedQuestionIndex = qrData.getInt("question_id");

                int currentQuestionIndex = preferencesHelper.getQuestionIndex();
                // Codes are accepted only in order: scanning question 4's code while on question 3
                // shows that number 3 was expected.
                if (currentQuestionIndex != scannedQuestionIndex) {
                    errorTextView.setText("Nieprawidłowe pytanie. Oczekiwano nr " + currentQuestionIndex + ".");
                    return;
                }

                // The code's unique_id must equal the unique_id of questions[index - 1]. A null
                // expected value, returned for an index outside the array, never matches.
                String expectedUniqueId = preferencesHelper.getUniqueIdForQuestion(currentQuestionIndex - 1);
                if (expectedUniqueId != null && expectedUniqueId.equals(scannedUniqueId)) {
                    preferencesHelper.setQuestionIndex(currentQuestionIndex);
                    Intent intent = new Intent(HintActivity.this, QuestionActivity.class);
                    // This screen stays on the stack beneath the question screen.
                    startActivity(intent);
                } else {
                    errorTextView.setText("Kod QR nie pasuje do pytania.");
                }

            } catch (JSONException e) {
                errorTextView.setText("Zeskanowałeś kod QR, który nie jest do tej gry.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCheckingEndTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCheckingEndTime();
    }

    private void startCheckingEndTime() {
        // A new runnable is created each time the screen resumes. onPause removes the current one,
        // which keeps a single chain active between the two calls.
        checkEndTimeRunnable = new Runnable() {
            @Override
            public void run() {
                if (isGameOver()) {
                    navigateToSummaryActivity();
                } else {
                    // The end time is rechecked every 30 seconds, so the summary can open up to
                    // about half a minute after it passes.
                    handler.postDelayed(this, 30000);
                }
            }
        };
        handler.post(checkEndTimeRunnable);
    }

    private void stopCheckingEndTime() {
        if (checkEndTimeRunnable != null) {
            handler.removeCallbacks(checkEndTimeRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private boolean isGameOver() {
        String endTime = preferencesHelper.getEndGameTime();
        if (endTime != null && !endTime.isEmpty()) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateFormat.setLenient(false);
                Date endDate = dateFormat.parse(endTime);
                Date currentDate = new Date();

                // The check is strictly after: at the exact end instant the game is not yet over.
                // A missing or unparsable end time also counts as not over.
                return currentDate.after(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void navigateToSummaryActivity() {
        Intent intent = new Intent(HintActivity.this, SummaryActivity.class);
        startActivity(intent);
        // Finishing means Back from the summary does not return to the hint screen.
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
