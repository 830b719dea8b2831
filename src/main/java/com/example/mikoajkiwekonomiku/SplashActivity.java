/*
 * Startup screen that picks where to go from network state, the server's current game and locally
 * stored progress. onCreate gives the install a random user id if none is stored, then runs
 * checkConnection, which posts itself again every five seconds through the handler. Online it
 * fetches the game from the API; on success it opens the summary for a game marked completed, or
 * stores the game and moves on. Offline it uses the game JSON cached by an earlier fetch for the
 * same choice. Each navigation goes through navigateToActivity, which cancels pending requests and
 * finishes this screen.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String API_URL = "https://quiz-api.example/api/get_all_game_information.php";
    /**
     * Milliseconds between connection checks.
     */
    private static final int CHECK_INTERVAL = 5000;

    private Handler handler;
    private Runnable checkConnectionRunnable;
    private PreferencesHelper preferencesHelper;
    private RequestQueue requestQueue;

    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferencesHelper = new PreferencesHelper(this);
        handler = new Handler();
        // One queue for this screen, so navigateToActivity can cancel its pending requests and
        // onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        initUserId();
        initializeViews();

        // Kept as one Runnable instance so removeCallbacks in onPause and onDestroy matches the
        // callback that was posted.
        checkConnectionRunnable = this::checkConnection;
        checkConnection();
    }

    private void initializeViews() {
        loadingText = findViewById(R.id.loadingText);
    }

    private void initUserId() {
        // Generated only when none is stored, so the id stays the same across launches and is
        // later sent with the game results.
        if (preferencesHelper.getUserId() == null) {
            preferencesHelper.setUserId(UUID.randomUUID().toString());
        }
    }

    // Sprawdza czy użytkownik ma dostęp do internetu.
    private boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated as offline.
        if (cm == null) return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void checkConnection() {
        // Each pass while online sends a fresh request; if one is slow, later passes queue more,
        // and navigation cancels the rest so the next screen starts once.
        if (isConnectedToInternet()) {
            loadingText.setText("Ładowanie danych gry...");
            fetchGameData();
        } else {
            handleNoInternet();
        }

        // Reposted on every pass, whatever the outcome; the chain stops only when onPause or
        // onDestroy removes the callback.
        handler.postDelayed(checkConnectionRunnable, CHECK_INTERVAL);
    }

    private void handleNoInternet() {
        // Offline, the cached game from an earlier successful fetch is used in place of a server
        // reply and goes through the same completed-or-continue choice as handleGameDataResponse;
        // with no cache the user is asked to turn on the internet and restart.
        if (preferencesHelper.hasGameData()) {
            try {
                String gameData = preferencesHelper.getGameData();
                JSONObject game = new JSONObject(gameData);
                int gameId = game.getInt("id");
                String startTime = game.getString("start_time");
                String endTime = game.getString("end_time");

                if (preferencesHelper.isGameCompleted(gameId)) {
                    navigateToSummaryActivity();
                } else {
                    // Writes the cached values back, keeping the stored id and times in step with
                    // the cached JSON.
                    saveGameData(gameId, startTime, endTime, game);
                    navigateToNextScreen();
                }
            } catch (JSONException e) {
                showToast("Błąd w odczycie zapisanych danych gry.");
            }
        } else {
            loadingText.setText("Brak połączenia z internetem.\nWłącz internet oraz uruchom aplikację jesze raz.");
        }
    }

    private void fetchGameData() {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                API_URL,
                null,
                this::handleGameDataResponse,
                error -> showToast("Błąd połączenia z serwerem.")
        );
        requestQueue.add(request);
    }

    private void handleGameDataResponse(JSONObject response) {
        try {
            // A false success leads to NoGameActivity; a missing key falls to the catch, and the
            // screen waits for the next check.
            if (response.getBoolean("success")) {
                JSONObject game = response.getJSONObject("game");
                int gameId = game.getInt("id");
                String startTime = game.getString("start_time");
                String endTime = game.getString("end_time");
                if (preferencesHelper.isGameCompleted(gameId)) {
                    navigateToSummaryActivity();
                } else {
                    saveGameData(gameId, startTime, endTime, game);
                    navigateToNextScreen();
                }

            } else {
                navigateToNoGameActivity();
            }
        } catch (JSONException e) {
            showToast("Błąd podczas przetwarzania odpowiedzi serwera.");
        }
    }

    private void saveGameData(int gameId, String startTime, String endTime, JSONObject game) {
        // The whole game JSON is cached so handleNoInternet can rebuild these values without a
        // connection.
        preferencesHelper.setGameData(game.toString());
        preferencesHelper.setGameId(gameId);
        preferencesHelper.setStartGameTime(startTime);
        preferencesHelper.setEndGameTime(endTime);
    }

    private void navigateToNextScreen() {
        // Index 0 opens nick entry first; any other stored index resumes at the hint screen.
        if (preferencesHelper.getQuestionIndex() == 0) {
            navigateToEnterNickActivity();
        } else {
            navigateToHintActivity();
        }
    }

    private void navigateToEnterNickActivity() {
        navigateToActivity(EnterNickActivity.class);
    }

    private void navigateToHintActivity() {
        navigateToActivity(HintActivity.class);
    }

    private void navigateToSummaryActivity() {
        navigateToActivity(SummaryActivity.class);
    }

    private void navigateToNoGameActivity() {
        navigateToActivity(NoGameActivity.class);
    }

    private void navigateToActivity(Class<?> activityClass) {
        // The predicate accepts every request, so all pending fetches are dropped before leaving.
        requestQueue.cancelAll(request -> true);
        startActivity(new Intent(SplashActivity.this, activityClass));
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && checkConnectionRunnable != null) {
            handler.removeCallbacks(checkConnectionRunnable);
        }
        // Stops the queue's dispatch threads when the screen is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && checkConnectionRunnable != null) {
            handler.removeCallbacks(checkConnectionRunnable);
        }
    }
}
