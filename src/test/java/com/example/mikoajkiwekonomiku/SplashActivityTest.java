/*
 * Tests the splash screen, which fetches the running game with Volley, stores it with a user id
 * and routes by stored progress. The routes are nick entry, the hint screen, the summary for a
 * completed game, or the no-game screen. The tests cover a late answer arriving alongside a second
 * request, an unreadable answer, and being offline with or without stored game data.
 */
package com.example.mikoajkiwekonomiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starting and loading the game, and no game running. */
public class SplashActivityTest extends AppTest {

    private static String loadingText(SplashActivity activity) {
        return ((TextView) activity.findViewById(R.id.loadingText)).getText().toString();
    }

    /**
     * Its Robolectric shadow lets tests set the active network to null to simulate being offline.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void loadsTheRunningGameAndOpensNickEntry() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The loading text is already shown while the request is pending.
        assertEquals("Ładowanie danych gry...", loadingText(splash));

        Intent next = awaitNextActivity(splash);
        assertEquals(EnterNickActivity.class.getName(), next.getComponent().getClassName());
        // An id is generated when none is stored; only its presence is checked.
        assertNotNull(prefs.getUserId());
        assertEquals(1, prefs.getGameId());
        // 3 comes from the served game data, because startSampleGame was not called here.
        assertEquals(3, prefs.getTotalQuestions());
        assertEquals(sampleGame().getString("start_time"), prefs.getStartGameTime());
        assertEquals(sampleGame().getString("end_time"), prefs.getEndGameTime());
    }

    @Test
    public void aLateAnswerOpensTheNextScreenOnce() throws Exception {
        SplashActivity splash;
        // A connection that sends nothing holds the stand-in's one thread, so its answers come late.
        try (Socket stall = new Socket("quiz-api.example", 443)) {
            // While the socket is open, no answer comes, and five simulated seconds let the splash
            // start another pass; closing the socket releases both answers.
            splash = Robolectric.setupActivity(SplashActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        assertEquals(EnterNickActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
        // About half a second of 20 ms rounds gives the second answer time to arrive and be
        // delivered.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull("the second pass's answer opens no second screen", nextActivity(splash));
    }

    @Test
    public void routesByTheStoredProgress() throws Exception {
        // An index of 2 means a game in progress, so the splash routes to the hint screen.
        prefs.setQuestionIndex(2);
        assertEquals(HintActivity.class.getName(),
                awaitNextActivity(Robolectric.setupActivity(SplashActivity.class)).getComponent().getClassName());

        prefs.markGameAsCompleted(1);
        // With the completed flag set and data "{}", the route is the summary and the fetched game
        // does not overwrite the stored data.
        prefs.setGameData("{}");
        assertEquals(SummaryActivity.class.getName(),
                awaitNextActivity(Robolectric.setupActivity(SplashActivity.class)).getComponent().getClassName());
        assertEquals("a completed game keeps its stored data", "{}", prefs.getGameData());
    }

    @Test
    public void noGameRunningOpensTheNoGameScreen() throws Exception {
        // The only served game ended a minute ago, so no game is running.
        serveGames(sampleGame().put("end_time", minutesFromNow(-1)));

        Intent next = awaitNextActivity(Robolectric.setupActivity(SplashActivity.class));
        assertEquals(NoGameActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the received intent, as a real launch would build it.
        NoGameActivity noGame = Robolectric.buildActivity(NoGameActivity.class, next).setup().get();
        TextView message = noGame.findViewById(R.id.messageTextView);
        assertTrue(message.getText().toString().contains("nie trwa żadna gra"));
    }

    @Test
    public void unreadableServerAnswerShowsAToast() throws Exception {
        // The body is not JSON, so parsing fails: the error toast shows and no screen opens.
        Files.write(STUB.resolve("work/games.json"), "not json".getBytes());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("Błąd połączenia z serwerem.", awaitToast());
        assertEquals(null, nextActivity(splash));
    }

    @Test
    public void offlineCarriesOnFromStoredGameData() throws Exception {
        startSampleGame(0);
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        // There is no await here: offline, the route is chosen at once from the stored data, with
        // no request.
        assertEquals(EnterNickActivity.class.getName(), nextActivity(Robolectric.setupActivity(SplashActivity.class)));

        prefs.markGameAsCompleted(1);
        assertEquals(SummaryActivity.class.getName(), nextActivity(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void offlineWithoutGameDataWaitsForTheConnection() throws Exception {
        // Kept so the connection can be restored below.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(loadingText(splash).startsWith("Brak połączenia z internetem."));
        assertEquals(null, nextActivity(splash));

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // Five simulated seconds let the splash's retry see the network back and fetch the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(EnterNickActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
    }
}
