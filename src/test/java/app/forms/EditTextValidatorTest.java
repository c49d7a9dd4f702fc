/*
 * Checks EditTextValidator on a plain activity holding three empty EditText fields, bound with
 * null extra arguments. allFilled reports false while any field is empty, moves focus to the first
 * empty field and gives the error_style background to the empty field left without focus. It
 * reports true once all three fields have text.
 */
package app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brirovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextValidatorTest {

    @Test
    public void allFilledMarksEveryEmptyFieldOfTheBoundScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout form = new LinearLayout(activity);
        EditText[] fields = new EditText[3];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            form.addView(fields[i]);
        }
        activity.setContentView(form);
        EditTextValidator.bindActivity(activity, null, null);
        fields[0].setText("filled");

        assertFalse(EditTextValidator.allFilled());
        // The first empty field takes the focus, which gives it back its own background.
        assertTrue(fields[1].hasFocus());
        // Confirms that the app's R id and DrawableIds.error_style name the same resource, so the
        // background check below compares against the right id.
        assertEquals(R.drawable.error_style, DrawableIds.error_style);
        // fields[2] is empty and unfocused, so it keeps the error background.
        assertEquals(DrawableIds.error_style, shadowOf(fields[2].getBackground()).getCreatedFromResId());

        fields[1].setText("b");
        fields[2].setText("c");
        assertTrue(EditTextValidator.allFilled());
    }
}
