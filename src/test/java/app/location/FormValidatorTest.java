/*
 * Checks FormValidator on a plain activity holding three EditText fields with generated ids, with
 * fields[2] passed to attachListeners and validateRequired as the field left out. validateRequired
 * fails while another field is empty, focuses the first such field and does not mark the left-out
 * one. The text listeners mark a field with error_style when it is emptied and restore it when
 * text returns, except for the left-out field.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brirovio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    private final EditText[] fields = new EditText[3];

    @Before
    public void aFormOfThreeFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout form = new LinearLayout(activity);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setId(View.generateViewId());
            form.addView(fields[i]);
        }
        activity.setContentView(form);
        FormValidator.attachListeners(activity, null, null, fields[2]);
    }

    private static int backgroundOf(EditText field) {
        // Reads which drawable resource the background was created from, to compare it with
        // R.drawable.error_style.
        return shadowOf(field.getBackground()).getCreatedFromResId();
    }

    @Test
    public void validationMarksTheEmptyFieldsNotLeftOutAndFocusesTheFirst() {
        fields[0].setText("filled");

        // fields[1] is the only empty field that counts, so validation fails and fields[1] takes
        // the focus. fields[2] is empty too but is not marked.
        assertFalse(FormValidator.validateRequired(fields[2]));
        assertTrue(fields[1].hasFocus());
        assertNotEquals(R.drawable.error_style, backgroundOf(fields[2]));

        fields[1].setText("filled too");
        assertTrue(FormValidator.validateRequired(fields[2]));
    }

    @Test
    public void emptyingAFieldMarksItAndTypingRestoresIt() {
        fields[0].setText("a");
        // Emptying a field after typing fires its text listener, which marks the field.
        fields[0].setText("");
        assertEquals(R.drawable.error_style, backgroundOf(fields[0]));

        fields[0].setText("b");
        assertNotEquals(R.drawable.error_style, backgroundOf(fields[0]));
        fields[2].setText("c");
        // The same emptying on the left-out field leaves its background alone.
        fields[2].setText("");
        assertNotEquals(R.drawable.error_style, backgroundOf(fields[2]));
    }
}
