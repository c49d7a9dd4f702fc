/*
 * Stand-in for androidx.appcompat's AppCompatEditText (an AAR that can't be had here): the
 * platform EditText.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AppCompatEditText extends EditText {

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
