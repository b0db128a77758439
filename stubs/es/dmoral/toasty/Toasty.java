// Replacement for the Toasty library: each method returns a plain android.widget.Toast carrying
// only the text (the caller calls show()). Config keeps the chosen typeface and text size.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

public class Toasty {

    // Kept for the look only: plain text toasts carry just their text on new Android versions.
    private static Typeface currentTypeface = null;
    private static int currentTextSize = 16;

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return normal(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static Toast error(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static class Config {

        private Typeface typeface = currentTypeface;
        private int textSize = currentTextSize;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public void apply() {
            currentTypeface = typeface;
            currentTextSize = textSize;
        }
    }
}
