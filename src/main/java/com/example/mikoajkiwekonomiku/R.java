package com.example.mikoajkiwekonomiku;

public final class R {

    public static final class color {
        public static int backgroundColor = 2131034141;
        public static int black = 2131034146;
        public static int buttonColor = 2131034153;
        public static int buttonColor1 = 2131034154;
        public static int buttonColor2 = 2131034155;
        public static int buttonSecondaryColor = 2131034156;
        public static int color1 = 2131034165;
        public static int color2 = 2131034166;
        public static int colorAccent = 2131034167;
        public static int colorPrimary = 2131034168;
        public static int colorPrimaryDark = 2131034169;
        public static int errorTextColor = 2131034212;
        public static int hintTextColor = 2131034219;
        public static int inputBackground = 2131034220;
        public static int inputTextColor = 2131034221;
        public static int messageTextColor = 2131034821;
        public static int primary = 2131034879;
        public static int primaryBackgroundColor = 2131034880;
        public static int primaryColor = 2131034881;
        public static int primaryTextColor = 2131034882;
        public static int red = 2131034891;
        public static int secondaryColor = 2131034894;
        public static int secondaryTextColor = 2131034895;
        public static int textColor = 2131034906;
        public static int white = 2131034909;

        private color() {
        }
    }

    public static final class drawable {
        public static int gifts = 2131165319;
        public static int ic_golden_thought = 2131165329;
        public static int ic_info_icon = 2131165330;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int ic_question = 2131165341;
        public static int ic_school_logo = 2131165342;
        public static int ic_user = 2131165344;
        public static int santa = 2131165418;
        public static int school = 2131165419;
        public static int snow = 2131165420;
        public static int snowflake = 2131165421;
        public static int snowman = 2131165422;
        public static int title_background = 2131165424;

        private drawable() {
        }
    }

    public static final class id {
        public static int answerA = 2131230799;
        public static int answerB = 2131230800;
        public static int answerC = 2131230801;
        public static int answerD = 2131230802;
        public static int countdownText = 2131230858;
        public static int errorTextView = 2131230907;
        public static int feedbackTextView = 2131230913;
        public static int finishGameButton = 2131230918;
        public static int gameNameTextView = 2131230931;
        public static int goldenThoughtIcon = 2131230934;
        public static int gridLayout = 2131230938;
        public static int hintTextView = 2131230945;
        public static int imageView = 2131230957;
        public static int imageView2 = 2131230958;
        public static int infoIcon = 2131230963;
        public static int linearLayout = 2131230978;
        public static int loadingText = 2131230981;
        public static int main = 2131230983;
        public static int messageTextView = 2131231010;
        public static int nextButton = 2131231054;
        public static int nickInput = 2131231055;
        public static int participantTextView = 2131231090;
        public static int percentageTextView = 2131231096;
        public static int progressBar = 2131231101;
        public static int questionTextView = 2131231104;
        public static int rulesTextView = 2131231116;
        public static int scanButton = 2131231121;
        public static int scoreTextView = 2131231122;
        public static int scrollView2 = 2131231128;
        public static int snowfallView = 2131231157;
        public static int startButton = 2131231172;
        public static int submitButton = 2131231181;
        public static int subtitleTextView = 2131231183;
        public static int thankYouTextView = 2131231215;
        public static int titleTextView = 2131231219;
        public static int updateQuestionButton = 2131231240;
        public static int userIcon = 2131231242;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_enter_nick = 2131427356;
        public static int activity_game_rules = 2131427357;
        public static int activity_hint = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_no_game = 2131427360;
        public static int activity_question = 2131427361;
        public static int activity_splash = 2131427362;
        public static int activity_summary = 2131427363;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int loadingText = 2131755074;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MikołajkiWEkonomiku = 2131820664;
        public static int Theme_MikołajkiWEkonomiku = 2131821173;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
