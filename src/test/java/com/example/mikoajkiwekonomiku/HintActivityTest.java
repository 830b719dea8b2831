/*
 * Tests the hint screen. It shows the hint for the stored question index and launches the ZXing
 * scanner. It checks the scanned JSON's question_id against the index and its unique_id against
 * that question. It also sends progress to the server, opens the rules from the info icon, and
 * moves to the summary once a repeating check sees the end time has passed.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Finding the next QR code, sending progress, and the game ending by time. */
public class HintActivityTest extends AppTest {

    /** Starts the scanner, delivers what it read as ZXing delivers it, and returns the error shown. */
    private static String scan(HintActivity activity, String contents) {
        activity.findViewById(R.id.scanButton).performClick();
        // The scanner is started for a result, and the recorded intent is reused below to route
        // the reply back to the hint screen.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // SCAN_RESULT is the extra in which ZXing puts the decoded text, so the activity handles
        // it as it would a real scan.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        // An empty error text means the code was accepted.
        return ((TextView) activity.findViewById(R.id.errorTextView)).getText().toString();
    }

    @Test
    public void scanningTheRightCodeOpensItsQuestion() throws Exception {
        startSampleGame(2);
        HintActivity activity = Robolectric.setupActivity(HintActivity.class);
        assertEquals("Szukaj przy automacie z przekąskami.",
                ((TextView) activity.findViewById(R.id.hintTextView)).getText().toString());
        // Both fields match: question_id 2 equals the stored index, and q2-automat is question 2's
        // unique id.
        assertEquals("", scan(activity, "{\"unique_id\":\"q2-automat\",\"question_id\":2}"));
        assertEquals(QuestionActivity.class.getName(), nextActivity(activity));
        assertEquals(2, prefs.getQuestionIndex());
    }

    @Test
    public void wrongCodesAreRefusedWithTheirReason() throws Exception {
        startSampleGame(2);
        HintActivity activity = Robolectric.setupActivity(HintActivity.class);

        // Each case fails one check: number 3 is not the expected 2, q1-biblioteka is another
        // question's id under number 2, and a URL is not game JSON at all.
        assertEquals("Nieprawidłowe pytanie. Oczekiwano nr 2.",
                scan(activity, "{\"unique_id\":\"q3-sala\",\"question_id\":3}"));
        assertEquals("Kod QR nie pasuje do pytania.", scan(activity, "{\"unique_id\":\"q1-biblioteka\",\"question_id\":2}"));
        assertEquals("Zeskanowałeś kod QR, który nie jest do tej gry.", scan(activity, "https://example.com"));
        // No question screen opens after a refused code; the next started screen is still a
        // scanner.
        assertEquals("the scanner is the last screen started", CaptureActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void infoIconOpensTheRules() throws Exception {
        startSampleGame(1);
        HintActivity activity = Robolectric.setupActivity(HintActivity.class);
        activity.findViewById(R.id.infoIcon).performClick();
        assertEquals(GameRulesActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void updateButtonSendsTheProgress() throws Exception {
        startSampleGame(2);
        // The correct-answer count set here must appear in the stored result next to the index.
        prefs.setCorrectAnswersCount(1);
        HintActivity activity = Robolectric.setupActivity(HintActivity.class);

        activity.findViewById(R.id.updateQuestionButton).performClick();
        assertEquals("Pomyślnie zaaktualizowano.", awaitToast());
        JSONObject sent = stored().getJSONObject("results").getJSONObject("1").getJSONObject(USER_ID);
        assertEquals(2, sent.getInt("question_index"));
        assertEquals(1, sent.getInt("correct_answers_count"));
    }

    @Test
    public void theSummaryOpensOnceTheEndTimeHasPassed() throws Exception {
        startSampleGame(1);
        prefs.setEndGameTime(minutesFromNow(60));
        HintActivity activity = Robolectric.setupActivity(HintActivity.class);
        // With the end an hour away, creating the screen starts nothing.
        assertNull(nextActivity(activity));

        prefs.setEndGameTime(minutesFromNow(-1));
        // Thirty simulated seconds let the repeating end-time check run after the end has moved
        // into the past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(SummaryActivity.class.getName(), nextActivity(activity));
    }
}
