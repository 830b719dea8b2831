/*
 * Tests the summary screen. It shows the nick, a score worth ten points per correct answer out of
 * thirty, and the percentage with feedback chosen by it. The finish button sends the results once,
 * marks the game completed and resets the index. A refused send shows the server's error and
 * leaves everything as it was for a retry.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The summary and sending the results. */
public class SummaryActivityTest extends AppTest {

    private static String text(SummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The summary after the last of the sample game's three questions. */
    private SummaryActivity summary(int correctAnswers) throws Exception {
        // Index 4 is one past the last of three questions, as after answering them all.
        startSampleGame(4);
        prefs.setUserNick("Ola_ab12");
        prefs.setCorrectAnswersCount(correctAnswers);
        // Correct and wrong answers add up to three, matching a finished game.
        prefs.setWrongAnswersCount(3 - correctAnswers);
        return Robolectric.setupActivity(SummaryActivity.class);
    }

    private static void finish(SummaryActivity activity) throws InterruptedException {
        activity.findViewById(R.id.finishGameButton).performClick();
        // Waits for the toast from the server's reply before the caller checks the state.
        awaitToast();
    }

    @Test
    public void finishingSendsTheResultsOnce() throws Exception {
        SummaryActivity activity = summary(2);
        assertEquals("Uczestnik: Ola_ab12", text(activity, R.id.participantTextView));
        // Two correct gives 2 × 10 = 20 of 3 × 10 = 30 points; 2/3 is 66.67 %, shown as 66, so the
        // percentage is truncated rather than rounded.
        assertEquals("Twój wynik: 20/30", text(activity, R.id.scoreTextView));
        assertEquals("Procent: 66%", text(activity, R.id.percentageTextView));
        assertEquals("Dobra próba! Możesz jeszcze się poprawić.", text(activity, R.id.feedbackTextView));

        finish(activity);
        assertEquals("Pomyślnie zapisano wyniki gry.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = stored().getJSONObject("results").getJSONObject("1").getJSONObject(USER_ID);
        assertEquals(2, sent.getInt("correct_answers_count"));
        assertEquals(1, sent.getInt("wrong_answers_count"));
        assertEquals(4, sent.getInt("question_index"));
        assertTrue(sent.has("end_time"));
        assertTrue(prefs.isGameCompleted(1));
        assertEquals(0, prefs.getQuestionIndex());

        activity.findViewById(R.id.finishGameButton).performClick();
        // This is checked without awaiting, so a repeat click is refused at once, without a server
        // reply.
        assertEquals("Wyniki gry zostały już zapisane. Możesz kontynuować grę.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFollowsThePercentage() throws Exception {
        assertEquals("Świetna robota! Jesteś na dobrej drodze do mistrzostwa.",
                text(summary(3), R.id.feedbackTextView));
        assertEquals("Nie przejmuj się, ćwicz dalej i będzie lepiej!", text(summary(1), R.id.feedbackTextView));
    }

    @Test
    public void refusedResultsShowTheServerMessage() throws Exception {
        // The served game now has id 2, so the stub refuses results for game 1 with its own error
        // message.
        serveGames(sampleGame().put("id", 2));
        finish(summary(2));

        assertEquals("Błąd: Nieznana gra.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isEndButtonClicked());
        assertFalse("a refused send leaves the game open for a retry", prefs.isGameCompleted(1));
        // The index stays at 4 rather than being reset to 0 as after a successful send.
        assertEquals(4, prefs.getQuestionIndex());
    }
}
