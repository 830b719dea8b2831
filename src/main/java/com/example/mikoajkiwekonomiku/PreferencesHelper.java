/*
 * Wraps three private SharedPreferences files behind typed getters and setters that the screens
 * use as their shared game state. app_prefs holds the user, progress counters, time strings,
 * button flags and a JSON map of finished game results. game_data holds the raw game JSON, from
 * which the question count, description, hints, questions and QR unique IDs are parsed on every
 * call. completed_games holds a string set of finished game IDs. Writes use apply, so a new value
 * is visible to the next read at once while the disk write happens in the background.
 */
package com.example.mikoajkiwekonomiku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesHelper {

    private static final String PREF_NAME = "app_prefs";
    private static final String GAME_DATA_PREF_NAME = "game_data";
    private static final String COMPLETED_GAMES_PREF_NAME = "completed_games";
    /**
     * This key is read and written in app_prefs, not in the completed_games file, whose set lives
     * under the key "games".
     */
    private static final String COMPLETED_GAMES_KEY = "completed_games";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_QUESTION_INDEX = "question_index";
    private static final String KEY_TOTAL_QUESTIONS = "total_questions";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_CORRECT_ANSWERS_COUNT = "correct_answers_count";
    private static final String KEY_WRONG_ANSWERS_COUNT = "wrong_answers_count";
    private static final String KEY_TIME_EXCEEDED_ANSWERS_COUNT = "time_exceeded_answers_count";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_GAME_DATA = "game_data";
    private static final String KEY_START_USER_TIME = "start_user_time";
    private static final String KEY_START_GAME_TIME = "start_game_time";
    private static final String KEY_IS_START_BUTTON_CLICKED = "is_start_button_clicked";
    private static final String KEY_IS_END_BUTTON_CLICKED = "is_end_button_clicked";

    private final SharedPreferences preferences;
    private final SharedPreferences gameDataPreferences;
    private final SharedPreferences completedGamesPreferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gameDataPreferences = context.getSharedPreferences(GAME_DATA_PREF_NAME, Context.MODE_PRIVATE);
        completedGamesPreferences = context.getSharedPreferences(COMPLETED_GAMES_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserNick() {
        return preferences.getString(KEY_USER_NICK, null);
    }

    public void setUserNick(String userNick) {
        preferences.edit().putString(KEY_USER_NICK, userNick).apply();
    }

    public int getGameId() {
        return preferences.getInt(KEY_GAME_ID, 0);
    }

    public void setGameId(int gameId) {
        preferences.edit().putInt(KEY_GAME_ID, gameId).apply();
    }

    public int getCorrectAnswersCount() {
        return preferences.getInt(KEY_CORRECT_ANSWERS_COUNT, 0);
    }

    public void setCorrectAnswersCount(int count) {
        preferences.edit().putInt(KEY_CORRECT_ANSWERS_COUNT, count).apply();
    }

    public int getWrongAnswersCount() {
        return preferences.getInt(KEY_WRONG_ANSWERS_COUNT, 0);
    }

    public void setWrongAnswersCount(int count) {
        preferences.edit().putInt(KEY_WRONG_ANSWERS_COUNT, count).apply();
    }

    public int getTimeExceededAnswersCount() {
        return preferences.getInt(KEY_TIME_EXCEEDED_ANSWERS_COUNT, 0);
    }

    public void setTimeExceededAnswersCount(int count) {
        preferences.edit().putInt(KEY_TIME_EXCEEDED_ANSWERS_COUNT, count).apply();
    }

    public int getQuestionIndex() {
        // Returns 0 until setQuestionIndex is called. GameRulesActivity sets 1 before the first
        // start, and HintActivity treats the value as 1-based.
        return preferences.getInt(KEY_QUESTION_INDEX, 0);
    }

    public void setQuestionIndex(int index) {
        preferences.edit().putInt(KEY_QUESTION_INDEX, index).apply();
    }

    public int getTotalQuestions() {
        try {
            // Parsed afresh on each call. With nothing stored, the default "{}" has no
            // total_questions, so this returns 0, as it also does for malformed JSON.
            JSONObject gameData = new JSONObject(getGameData());
            return gameData.getInt(KEY_TOTAL_QUESTIONS);
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getDescription() {
        try {
            JSONObject gameData = new JSONObject(getGameData());
            return gameData.getString(KEY_DESCRIPTION);
        } catch (JSONException e) {
            // This text is shown as the rules when the description is missing or the game JSON
            // cannot be parsed.
            return "Brak opisu";
        }
    }

    /**
     * Takes a 0-based index. A missing questions array or an out-of-range index gives the fallback
     * text, while a question without a hint, or unparsable game data, throws to the caller.
     */
    public String getHintForQuestion(int questionIndex) throws JSONException {
        JSONObject gameData = new JSONObject(getGameData());
        JSONArray questions = gameData.optJSONArray("questions");

        if (questions != null && questionIndex >= 0 && questionIndex < questions.length()) {
            JSONObject question = questions.getJSONObject(questionIndex);
            return question.getString("hint");
        }

        return "Brak wskazówki dla tego pytania.";
    }

    /**
     * There is no bounds check here, so an index outside the array makes getJSONObject throw
     * JSONException.
     */
    public JSONObject getQuestion(int questionIndex) throws JSONException {
        JSONObject gameData = new JSONObject(getGameData());
        JSONArray questions = gameData.optJSONArray("questions");

        return questions.getJSONObject(questionIndex);
    }

    /**
     * Returns null for an index outside the array, which HintActivity treats as a mismatch.
     */
    public String getUniqueIdForQuestion(int questionIndex) throws JSONException {
        JSONObject gameData = new JSONObject(getGameData());
        JSONArray questions = gameData.optJSONArray("questions");

        if (questions != null && questionIndex >= 0 && questionIndex < questions.length()) {
            JSONObject question = questions.getJSONObject(questionIndex);
            return question.getString("unique_id");
        }

        return null;
    }

    public String getGameData() {
        // The "{}" default keeps every parser in this class working on an empty object before any
        // game data is saved.
        return gameDataPreferences.getString(KEY_GAME_DATA, "{}");
    }

    public boolean hasGameData() {
        String gameData = getGameData();
        // Any stored string other than exactly "{}" counts as present, including an empty object
        // written with extra whitespace.
        return gameData != null && !gameData.equals("{}");
    }

    public void setGameData(String data) {
        gameDataPreferences.edit().putString(KEY_GAME_DATA, data).apply();
    }

    /**
     * Stores results as a JSON object keyed by gameId, e.g. {"7": {"user_nick": ...,
     * "correct_answers": 3, ...}}. Saving the same gameId again replaces its entry, and a JSON
     * error leaves the stored map unchanged.
     */
    public void saveCompletedGame(String gameId, String userNick, int correctAnswers, int wrongAnswers, int timeExceeded,
                                  String endTime) {
        try {
            String completedGamesJson = preferences.getString(COMPLETED_GAMES_KEY, "{}");
            JSONObject completedGames = new JSONObject(completedGamesJson);

            JSONObject gameDetails = new JSONObject();
            gameDetails.put("user_nick", userNick);
            gameDetails.put("correct_answers", correctAnswers);
            gameDetails.put("wrong_answers", wrongAnswers);
            gameDetails.put("time_exceeded", timeExceeded);
            gameDetails.put("end_time", endTime);

            completedGames.put(gameId, gameDetails);

            // The whole map is serialised and written back, so each call rewrites every saved
            // entry.
            preferences.edit().putString(COMPLETED_GAMES_KEY, completedGames.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getCompletedGames() {
        try {
            String completedGamesJson = preferences.getString(COMPLETED_GAMES_KEY, "{}");
            return new JSONObject(completedGamesJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable stored JSON reads as an empty map rather than failing.
            return new JSONObject();
        }
    }

    public void markGameAsCompleted(int gameId) {
        // The set returned by getStringSet must not be modified, so work on a copy
        Set<String> completedGames = new HashSet<>(completedGamesPreferences.getStringSet("games", new HashSet<>()));
        completedGames.add(String.valueOf(gameId));
        completedGamesPreferences.edit().putStringSet("games", completedGames).apply();
    }

    public boolean isGameCompleted(int gameId) {
        // The set is only queried here, never modified, so no copy is needed.
        Set<String> completedGames = completedGamesPreferences.getStringSet("games", new HashSet<>());
        return completedGames.contains(String.valueOf(gameId));
    }

    /**
     * Times are kept as plain strings. GameRulesActivity and HintActivity parse start_game_time
     * and end_time with the yyyy-MM-dd HH:mm:ss pattern.
     */
    public String getStartUserTime() {
        return preferences.getString(KEY_START_USER_TIME, null);
    }

    public void setStartUserTime(String startUserTime) {
        preferences.edit().putString(KEY_START_USER_TIME, startUserTime).apply();
    }

    public String getStartGameTime() {
        return preferences.getString(KEY_START_GAME_TIME, null);
    }

    public void setStartGameTime(String startGameTime) {
        preferences.edit().putString(KEY_START_GAME_TIME, startGameTime).apply();
    }

    public void setEndGameTime(String endTime) {
        preferences.edit().putString(KEY_END_TIME, endTime).apply();
    }

    public String getEndGameTime() {
        return preferences.getString(KEY_END_TIME, null);
    }

    public void setStartButtonClicked(boolean isClicked) {
        preferences.edit().putBoolean(KEY_IS_START_BUTTON_CLICKED, isClicked).apply();
    }

    public boolean isStartButtonClicked() {
        return preferences.getBoolean(KEY_IS_START_BUTTON_CLICKED, false);
    }

    public void setEndButtonClicked(boolean isClicked) {
        preferences.edit().putBoolean(KEY_IS_END_BUTTON_CLICKED, isClicked).apply();
    }

    public boolean isEndButtonClicked() {
        return preferences.getBoolean(KEY_IS_END_BUTTON_CLICKED, false);
    }

    public void clearAllData() {
        // This also clears the user ID and nick, so afterwards getUserId returns null and
        // EnterNickActivity closes at once.
        preferences.edit().clear().apply();
        gameDataPreferences.edit().clear().apply();
        completedGamesPreferences.edit().clear().apply();
    }

    public void resetAnswerCounts() {
        // All three counters go through one editor, so they are applied together.
        preferences.edit()
                .putInt(KEY_CORRECT_ANSWERS_COUNT, 0)
                .putInt(KEY_WRONG_ANSWERS_COUNT, 0)
                .putInt(KEY_TIME_EXCEEDED_ANSWERS_COUNT, 0)
                .apply();
    }
}
