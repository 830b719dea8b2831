/*
 * Collects a nickname, tags it with the last four characters of the stored user ID, and posts both
 * to the nick-update endpoint with Volley. onCreate needs a stored user ID and closes the screen
 * if there is none. The click handler validates the input, builds the JSON body and queues the
 * request. Only a response with success true saves the tagged nick through PreferencesHelper and
 * moves on to the rules screen; any other outcome shows a toast and leaves the user here to try
 * again.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterNickActivity extends AppCompatActivity {

    private static final String UPDATE_NICK_URL = "https://game-api.example/api/update_nick.php";

    private PreferencesHelper preferencesHelper;
    private EditText nickInput;
    private Button submitButton;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_nick);

        preferencesHelper = new PreferencesHelper(this);
        requestQueue = Volley.newRequestQueue(this);

        initializeViews();

        String userId = preferencesHelper.getUserId();
        // The ID is read once here and captured by the click listener, so a later change in
        // preferences does not reach this screen.
        if (userId == null) {
            showToast("Brak unikalnego ID użytkownika. Uruchom aplikację ponownie.");
            finish();
            return;
        }

        submitButton.setOnClickListener(v -> validateAndUpdateNick(userId));
    }

    private void initializeViews() {
        nickInput = findViewById(R.id.nickInput);
        submitButton = findViewById(R.id.submitButton);
    }

    private void validateAndUpdateNick(String userId) {
        // Trimming first means whitespace-only input counts as empty, and spaces at the edges
        // don't count toward the 15-character limit.
        String nick = nickInput.getText().toString().trim();
        if (nick.isEmpty()) {
            showToast("Proszę wprowadzić nick.");
            return;
        }

        if (nick.length() > 15) {
            showToast("Nick nie może przekroczyć 15 znaków.");
            return;
        }

        // The stored nick gets the last four characters of the user ID appended
        String userIdSuffix = userId.substring(userId.length() - 4);
        // Example: nick "Ola" with a user ID ending in "a1b2" gives "Ola_a1b2". The user ID must
        // have at least four characters, or substring throws StringIndexOutOfBoundsException.
        String finalNick = nick + "_" + userIdSuffix;

        JSONObject postData = new JSONObject();

        try {
            postData.put("user_id", userId);
            postData.put("nick", finalNick);
        } catch (JSONException e) {
            showToast("Błąd podczas przygotowywania danych.");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UPDATE_NICK_URL, postData,
                response -> {
                    try {
                        if (response.getBoolean("success")) {
                            // The nick is saved locally only after the server confirms it, so a
                            // failed request leaves the stored nick unchanged.
                            preferencesHelper.setUserNick(finalNick);
                            navigateToNextScreen();
                        } else {
                            showToast("Nieznany błąd serwera.");
                        }
                    } catch (JSONException e) {
                        showToast("Błąd podczas przetwarzania odpowiedzi serwera.");
                    }
                },
                error -> showToast("Błąd połączenia z serwerem. Sprawdź połączenie internetowe."));

        requestQueue.add(request);
    }

    private void navigateToNextScreen() {
        Intent intent = new Intent(this, GameRulesActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the rules screen does
        // not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue when the activity is destroyed keeps any still-queued request from
        // being dispatched afterwards.
        requestQueue.stop();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
