/*
 * Tests the preference lookups the screens use. Without a stored game they return defaults: zero
 * questions, the fallback description and the fallback hint. With the sample game they look up
 * per-question unique ids, and they give null or the fallback hint for indexes outside its
 * questions. Completed game ids persist across helper instances.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Stored state: the game lookups that the screens rely on. */
public class PreferencesHelperTest extends AppTest {

    @Test
    public void gameLookupsFallBackOutsideTheStoredGame() throws Exception {
        assertFalse(prefs.hasGameData());
        assertEquals(0, prefs.getTotalQuestions());
        assertEquals("Brak opisu", prefs.getDescription());
        assertEquals("Brak wskazówki dla tego pytania.", prefs.getHintForQuestion(0));

        startSampleGame(1);
        assertTrue(prefs.hasGameData());
        // Index 2 gives q3-sala, so this lookup counts from zero, while question numbers elsewhere
        // start at 1.
        assertEquals("q3-sala", prefs.getUniqueIdForQuestion(2));
        // 3 is one past the zero-based end of three questions.
        assertNull(prefs.getUniqueIdForQuestion(3));
        assertEquals("Brak wskazówki dla tego pytania.", prefs.getHintForQuestion(-1));

        prefs.markGameAsCompleted(1);
        // A second helper reads the same stored preferences, so completion is persisted rather
        // than kept only in the first helper's memory.
        PreferencesHelper reopened = new PreferencesHelper(RuntimeEnvironment.getApplication());
        assertTrue(reopened.isGameCompleted(1));
        assertFalse(reopened.isGameCompleted(2));
    }
}
