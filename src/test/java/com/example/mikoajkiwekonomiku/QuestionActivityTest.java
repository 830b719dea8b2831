/*
 * Tests the question screen. It shows the question for the stored index. A click colours the
 * answers, counts the answer as correct or wrong, advances the index and reveals the next button.
 * That button leads to the next hint, or to the summary after the last question. An unanswered
 * question times out after a countdown, while pausing the screen skips the question without
 * counting it.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Answering a question. */
public class QuestionActivityTest extends AppTest {

    private static int colour(QuestionActivity activity, int answerId) {
        // The cast to ColorDrawable fails if an answer's background is any other drawable.
        return ((ColorDrawable) activity.findViewById(answerId).getBackground()).getColor();
    }

    @Test
    public void aCorrectAnswerIsCountedAndLeadsToTheNextHint() throws Exception {
        startSampleGame(2);
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        assertEquals("Kto w Polsce ustala stopy procentowe?",
                ((TextView) activity.findViewById(R.id.questionTextView)).getText().toString());
        assertEquals("Rada Polityki Pieniężnej", ((TextView) activity.findViewById(R.id.answerC)).getText().toString());

        activity.findViewById(R.id.answerC).performClick();
        assertEquals(activity.getColor(android.R.color.holo_green_light), colour(activity, R.id.answerC));
        assertEquals(1, prefs.getCorrectAnswersCount());
        // The index moves from 2 to 3 at the answer click, before next is pressed.
        assertEquals(3, prefs.getQuestionIndex());

        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(HintActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void aWrongAnswerToTheLastQuestionLeadsToTheSummary() throws Exception {
        // Index 3 is the last of the three questions, so next must lead to the summary.
        startSampleGame(3);
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);

        activity.findViewById(R.id.answerA).performClick();
        // A second click after answering changes nothing: A stays red, the correct B is shown
        // green, the counts stay at one wrong, and the index moves only once, from 3 to 4.
        activity.findViewById(R.id.answerC).performClick();
        assertEquals(activity.getColor(android.R.color.holo_red_light), colour(activity, R.id.answerA));
        assertEquals(activity.getColor(android.R.color.holo_green_light), colour(activity, R.id.answerB));
        assertEquals(1, prefs.getWrongAnswersCount());
        assertEquals(0, prefs.getCorrectAnswersCount());
        assertEquals(4, prefs.getQuestionIndex());

        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(SummaryActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void unansweredQuestionsTimeOutOrAreSkipped() throws Exception {
        startSampleGame(1);
        QuestionActivity timedOut = Robolectric.setupActivity(QuestionActivity.class);
        // Twenty-five seconds outlast the countdown, which records one timed-out answer and
        // advances the index from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(1, prefs.getTimeExceededAnswersCount());
        assertEquals(2, prefs.getQuestionIndex());
        assertEquals(View.VISIBLE, timedOut.findViewById(R.id.nextButton).getVisibility());

        // A second screen, now at index 2, is paused before any answer.
        ActivityController<QuestionActivity> left = Robolectric.buildActivity(QuestionActivity.class).setup();
        left.pause();
        assertEquals(3, prefs.getQuestionIndex());
        assertEquals(1, prefs.getTimeExceededAnswersCount());
        assertEquals(0, prefs.getWrongAnswersCount());
        // The count stays at 1, so pausing also stopped that screen's countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("a skipped question is not timed out later", 1, prefs.getTimeExceededAnswersCount());
    }
}
