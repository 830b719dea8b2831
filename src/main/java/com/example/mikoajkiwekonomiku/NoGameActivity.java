/*
 * Shows a fixed Polish notice that no game is running: it inflates the layout, then sets the
 * message text from code, and it keeps no state and offers no actions.
 */
package com.example.mikoajkiwekonomiku;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when the server reports that no game is running.
 */
public class NoGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_game);

        TextView messageTextView = findViewById(R.id.messageTextView);
        messageTextView.setText("Obecnie nie trwa żadna gra.\nSpróbuj ponownie później.");
    }
}
