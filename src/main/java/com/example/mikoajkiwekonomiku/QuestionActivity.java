/*
 * Shows one quiz question from the questions stored by PreferencesHelper, runs a 25-second
 * countdown and writes the outcome back into the same preferences. onCreate reads the stored
 * question index and correct-answer count, loads the question at index minus one and starts the
 * timer. The question then ends by an answer click, the timer finishing or the activity pausing,
 * and the isAnswered flag lets only the first of these run. Each of those three ends advances the
 * stored question index and reveals the next button, whose handler picks HintActivity or
 * SummaryActivity from that index.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends AppCompatActivity {
    private PreferencesHelper preferencesHelper;
    private TextView questionTextView, answerA, answerB, answerC, answerD, countdownText;
    private ProgressBar progressBar;
    private Button nextButton;
    private CountDownTimer countDownTimer;
    /**
     * Set by whichever of answer click, timer finish or onPause comes first; each of them checks
     * it first, so the stored counters and index change at most once per screen.
     */
    private boolean isAnswered = false;
    /**
     * Snapshot read in onCreate; a correct answer stores this value plus one rather than rereading
     * preferences.
     */
    private int correctAnswersCount;
    /**
     * Position of the shown question, kept so onFinish can reload the question to find its correct
     * key.
     */
    private int localQuestionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        preferencesHelper = new PreferencesHelper(this);

        initializeViews();

        try {
            int currentIndex = preferencesHelper.getQuestionIndex();
            correctAnswersCount = preferencesHelper.getCorrectAnswersCount();
            // The stored index is one ahead of the question position: a stored 3 loads the
            // question at position 2.
            localQuestionIndex = currentIndex - 1;
            JSONObject question = preferencesHelper.getQuestion(localQuestionIndex);
            displayQuestion(question);
        } catch (JSONException e) {
            // finish only schedules closing, so the timer and button listener below are still set
            // up after this error.
            showToast("Błąd: Nie udało się wczytać pytania.");
            finish();
        }

        // The answer listeners and onPause call cancel on this timer, so it has to exist before
        // the screen can be clicked or paused.
        startCountdownTimer();

        nextButton.setOnClickListener(v -> moveToNextActivity());
    }

    private void initializeViews() {
        questionTextView = findViewById(R.id.questionTextView);
        answerA = findViewById(R.id.answerA);
        answerB = findViewById(R.id.answerB);
        answerC = findViewById(R.id.answerC);
        answerD = findViewById(R.id.answerD);
        countdownText = findViewById(R.id.countdownText);
        progressBar = findViewById(R.id.progressBar);
        nextButton = findViewById(R.id.nextButton);
        // Hidden until the question is resolved, so the player cannot leave mid-question through
        // this button.
        nextButton.setVisibility(View.GONE);

        // The range matches the 25-second timer, because each tick sets progress to the whole
        // seconds left.
        progressBar.setMax(25);
        progressBar.setProgress(25);
    }

    /**
     * Expects question_text, an answers object with keys A to D, and correct_answer; a missing key
     * throws JSONException partway through filling the views, which onCreate catches.
     */
    private void displayQuestion(JSONObject question) throws JSONException {
        questionTextView.setText(question.getString("question_text"));
        JSONObject answers = question.getJSONObject("answers");

        // Set up click listeners for answers
        setupAnswerClick(answerA, "A", question.getString("correct_answer"));
        setupAnswerClick(answerB, "B", question.getString("correct_answer"));
        setupAnswerClick(answerC, "C", question.getString("correct_answer"));
        setupAnswerClick(answerD, "D", question.getString("correct_answer"));

        // Set answer text
        answerA.setText(answers.getString("A"));
        answerB.setText(answers.getString("B"));
        answerC.setText(answers.getString("C"));
        answerD.setText(answers.getString("D"));
    }

    /**
     * The correct key is captured by the lambda when the question is displayed, so a click never
     * reloads the question.
     */
    private void setupAnswerClick(TextView answerView, String answerKey, String correctAnswer) {
        answerView.setOnClickListener(v -> {
            if (!isAnswered) {
                isAnswered = true;
                // Cancelling stops further ticks from changing the countdown and progress after
                // the choice.
                countDownTimer.cancel();

                highlightAnswer(answerView, answerKey, correctAnswer);
                // SPRAWDZANIE POPRAWNOŚCI ODPOWIEDZI
                if (answerKey.equals(correctAnswer)) {
                    // Poprawna odpowiedź
                    preferencesHelper.setCorrectAnswersCount(correctAnswersCount + 1);
                } else {
                    // Zła odpowiedź
                    int wrongAnswersCount = preferencesHelper.getWrongAnswersCount();
                    preferencesHelper.setWrongAnswersCount(wrongAnswersCount + 1);
                }

                // The advanced index is what moveToNextActivity compares against the total to
                // choose the next screen.
                preferencesHelper.setQuestionIndex(preferencesHelper.getQuestionIndex() + 1);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void highlightAnswer(TextView selectedView, String selectedAnswerKey, String correctAnswerKey) {
        // A right pick turns green; a wrong pick turns red and the correct option is also turned
        // green, so both stay visible.
        if (selectedAnswerKey.equals(correctAnswerKey)) {
            selectedView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
        } else {
            selectedView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
            showCorrectAnswer(correctAnswerKey);
        }
    }

    /**
     * A key other than A to D leaves every option unchanged.
     */
    private void showCorrectAnswer(String correctAnswerKey) {
        if ("A".equals(correctAnswerKey)) {
            answerA.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
        } else if ("B".equals(correctAnswerKey)) {
            answerB.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
        } else if ("C".equals(correctAnswerKey)) {
            answerC.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
        } else if ("D".equals(correctAnswerKey)) {
            answerD.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
        }
    }

    private void startCountdownTimer() {
        // 25000 ms with 1000 ms ticks; each tick shows whole seconds by integer division, so 24600
        // ms left shows 24.
        countDownTimer = new CountDownTimer(25000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) (millisUntilFinished / 1000);
                countdownText.setText(String.valueOf(secondsLeft));
                progressBar.setProgress(secondsLeft);
            }

            @Override
            public void onFinish() {
                // Reloads the question to get the correct key, then counts a time-exceeded answer
                // and advances the index even when that reload fails.
                if (!isAnswered) {
                    isAnswered = true;
                    showToast("Czas na odpowiedź upłynął.");
                    try {
                        String correctAnswer = preferencesHelper.getQuestion(localQuestionIndex).getString("correct_answer");
                        showCorrectAnswer(correctAnswer);
                    } catch (JSONException e) {
                        showToast("Błąd: Nie udało się wczytać pytania.");
                    }

                    // Zwiększ licznik odpowiedzi po czasie i przejdź do kolejnego pytania.
                    int timeExceededAnswersCount = preferencesHelper.getTimeExceededAnswersCount();
                    preferencesHelper.setTimeExceededAnswersCount(timeExceededAnswersCount + 1);
                    preferencesHelper.setQuestionIndex(preferencesHelper.getQuestionIndex() + 1);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    private void moveToNextActivity() {
        int currentIndex = preferencesHelper.getQuestionIndex();
        int totalQuestions = preferencesHelper.getTotalQuestions();

        // Determine if there are more questions
        Intent intent;
        // Compares the already advanced index with the total: with 10 questions, an index of 10
        // still opens HintActivity and 11 opens SummaryActivity.
        if (currentIndex <= totalQuestions) {
            intent = new Intent(this, HintActivity.class);
        } else {
            intent = new Intent(this, SummaryActivity.class);
        }

        startActivity(intent);

        // Terminate current activity
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A question left unanswered when the screen pauses goes into none of the answer counters
        // but still advances the index; the flag keeps a second pause from skipping another
        // question.
        if (!isAnswered) {
            // Kiedy zamkniemy apkę, wróci się do następnej podpowiedzi, ale punktowo ma przejść na następne pytanie.
            isAnswered = true;
            countDownTimer.cancel();
            preferencesHelper.setQuestionIndex(preferencesHelper.getQuestionIndex() + 1);
            nextButton.setVisibility(View.VISIBLE);
            showToast("Pytanie zostało pominięte.");
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
