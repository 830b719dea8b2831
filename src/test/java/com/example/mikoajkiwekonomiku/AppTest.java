/*
 * Base for the Robolectric tests. Before each test it resets the game list the stub API serves
 * from stubs/games.json, and it opens fresh preferences. Its helpers read what the stub stored,
 * seed the preferences as a started game, build time strings, and pump the main looper until an
 * asynchronous answer arrives. Subclasses call startSampleGame before launching screens that need
 * a game. They use the await helpers after actions that reach the server.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the files of the game API stand-in that stubs/run.sh started, the stored
 * game as SplashActivity leaves it, and waiting on the main looper for Volley's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The path is relative, so tests must run with the module directory as the working directory;
     * the work subfolder holds the copies the stub reads and writes.
     */
    static final Path STUB = Paths.get("stubs");
    /**
     * A fixed id lets tests look up what was stored under it; its last four characters, ab12, are
     * the nick suffix EnterNickActivityTest expects.
     */
    static final String USER_ID = "5f0c2d6e-8a1b-4c3d-9e7f-0a1b2c3dab12";

    PreferencesHelper prefs;

    @Before
    public void serveSampleGames() throws Exception {
        // Restores the default game list for each test, undoing any serveGames call or broken file
        // written by an earlier test.
        Files.copy(STUB.resolve("games.json"), STUB.resolve("work/games.json"), StandardCopyOption.REPLACE_EXISTING);
        prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    static JSONObject sampleGame() throws Exception {
        // Reads the untouched stubs/games.json rather than the work copy, so it still returns the
        // first sample game after serveGames has changed what is served.
        return new JSONArray(new String(Files.readAllBytes(STUB.resolve("games.json")), "UTF-8")).getJSONObject(0);
    }

    static void serveGames(JSONObject... games) throws Exception {
        // Overwrites the work copy, so only these games are served until the next test's reset.
        Files.write(STUB.resolve("work/games.json"), new JSONArray(games).toString().getBytes("UTF-8"));
    }

    /** What the stand-in stored: {"nicks": {...}, "results": {game_id: {user_id: result}}}. */
    static JSONObject stored() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(STUB.resolve("work/state.json")), "UTF-8"));
    }

    /** The sample game stored as SplashActivity stores it, the start clicked, at this question. */
    void startSampleGame(int questionIndex) throws Exception {
        // Forces total_questions to 3, whatever the sample file holds, so index 4 is past the last
        // question in the tests that use it.
        JSONObject game = sampleGame().put("total_questions", 3);
        prefs.setUserId(USER_ID);
        prefs.setGameData(game.toString());
        prefs.setGameId(game.getInt("id"));
        prefs.setStartGameTime(game.getString("start_time"));
        prefs.setEndGameTime(game.getString("end_time"));
        prefs.setStartButtonClicked(true);
        prefs.setQuestionIndex(questionIndex);
    }

    static String minutesFromNow(int minutes) {
        // Uses the same pattern as the stored start and end times, in the default time zone; for
        // example, -1 gives one minute ago. The 60000L keeps the product in long.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about ten seconds, and runs the queued main-thread tasks
        // each round so Volley's response callbacks get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails with this message instead of passing
        // silently.
        assertTrue("no answer from the game API stand-in", condition.getAsBoolean());
    }

    /** The first toast shown, once the answer it waits for has come. */
    static String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // The peek leaves the intent queued, so waiting does not consume it; the get call
        // afterwards removes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextActivity(Activity activity) {
        // Consumes the next started intent, so a second call reports the one after it, or null
        // when none is queued.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
