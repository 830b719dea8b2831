/*
 * Tests nick entry. The submit helper seeds a user id, types the nick and clicks submit. Each test
 * then checks either the rules screen plus the suffixed nick saved locally and on the server, or a
 * toast with nothing saved.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Picking a nick. */
public class EnterNickActivityTest extends AppTest {

    private EnterNickActivity submit(String nick) {
        // Set first, so the submitted nick can take its suffix from this id.
        prefs.setUserId(USER_ID);
        EnterNickActivity activity = Robolectric.setupActivity(EnterNickActivity.class);
        ((EditText) activity.findViewById(R.id.nickInput)).setText(nick);
        activity.findViewById(R.id.submitButton).performClick();
        return activity;
    }

    @Test
    public void acceptedNickIsSentWithTheIdSuffixAndOpensTheRules() throws Exception {
        // The surrounding spaces are trimmed, leaving 15 characters, exactly the limit; the _ab12
        // suffix is added after the length check.
        EnterNickActivity activity = submit(" Ola123456789012 ");

        assertEquals(GameRulesActivity.class.getName(), awaitNextActivity(activity).getComponent().getClassName());
        assertEquals("Ola123456789012_ab12", prefs.getUserNick());
        assertEquals("Ola123456789012_ab12", stored().getJSONObject("nicks").getString(USER_ID));
    }

    @Test
    public void emptyOrTooLongNickIsRefusedOnTheSpot() {
        EnterNickActivity activity = submit("   ");
        assertEquals("Proszę wprowadzić nick.", ShadowToast.getTextOfLatestToast());

        // Sixteen characters, one over the limit.
        activity = submit("Ola1234567890123");
        assertEquals("Nick nie może przekroczyć 15 znaków.", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(activity));
        assertNull(prefs.getUserNick());
    }
}
