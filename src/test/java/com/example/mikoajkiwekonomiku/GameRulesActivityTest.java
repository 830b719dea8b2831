/*
 * Tests the rules screen. While the start time is ahead, the start button stays hidden. A
 * repeating check shows it once the time has passed, and clicking it records the user's start and
 * opens the first hint. On a second visit the same button reads as back and only closes the
 * screen, leaving progress untouched.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Reading the rules and starting. */
public class GameRulesActivityTest extends AppTest {

    @Test
    public void startButtonShowsOnceTheGameHasStartedAndStartsIt() throws Exception {
        startSampleGame(0);
        // startSampleGame marks the start as clicked, so this undoes it to get a first visit.
        prefs.setStartButtonClicked(false);
        prefs.setStartGameTime(minutesFromNow(60));
        GameRulesActivity activity = Robolectric.setupActivity(GameRulesActivity.class);
        Button start = activity.findViewById(R.id.startButton);

        assertEquals(sampleGame().getString("description"),
                ((TextView) activity.findViewById(R.id.rulesTextView)).getText().toString());
        // Three simulated seconds let the screen's time checks run while the start is still an
        // hour away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, start.getVisibility());

        // The start moves into the past without restarting the activity, so the button must come
        // from a check that repeats within about a second.
        prefs.setStartGameTime(minutesFromNow(-1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertEquals(HintActivity.class.getName(), nextActivity(activity));
        assertTrue(prefs.isStartButtonClicked());
        assertNotNull(prefs.getStartUserTime());
        // Starting moves the index from 0 to 1 before the hint screen opens.
        assertEquals(1, prefs.getQuestionIndex());
    }

    @Test
    public void aSecondVisitKeepsTheProgressAndSaysBack() throws Exception {
        startSampleGame(2);
        // A start time that is already stored must survive the back click unchanged.
        prefs.setStartUserTime("2026-12-13 10:00:00");
        GameRulesActivity activity = Robolectric.setupActivity(GameRulesActivity.class);
        Button back = activity.findViewById(R.id.startButton);

        assertEquals("Wróć", back.getText().toString());
        assertEquals(2, prefs.getQuestionIndex());
        back.performClick();
        assertTrue(activity.isFinishing());
        assertNull("back returns to the hint screen below", nextActivity(activity));
        assertEquals("2026-12-13 10:00:00", prefs.getStartUserTime());
    }
}
