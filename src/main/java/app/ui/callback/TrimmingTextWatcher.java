/*
 * Wraps a one-method callback as a TextWatcher that ignores the before and during-change events
 * and, after each edit, passes the field's whole text with leading and trailing whitespace
 * removed.
 */
package app.ui.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the field's trimmed text to the callback after every change.
 */
public class TrimmingTextWatcher implements TextWatcher {

    public interface Callback {
        void onText(String text);
    }

    private final Callback callback;

    public TrimmingTextWatcher(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims the full text each time, so adding a trailing space still calls back, with
        // unchanged text.
        callback.onText(s.toString().trim());
    }
}
