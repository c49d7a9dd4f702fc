package app.location;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.brirovio.R;

import java.util.ArrayList;

/**
 * All state is static: only the last screen passed to attachListeners() is the one validated.
 */
public class FormValidator {

    private static int errorBackground = R.drawable.error_style;
    /**
     * Holds every EditText found on the last screen, including excluded ones; each call to
     * attachListeners() replaces it.
     */
    private static EditText[] editTexts;

    /**
     * Returns an ArrayList of all the EditText found inside the given ViewGroup
     *
     * @param group the top view group from which the search will begin
     * @return An ArrayList of any EditText - empty list if none are found
     */
    private static ArrayList<EditText> findEditTexts(ViewGroup group){

        ArrayList<EditText> viewArrayList = new ArrayList<EditText>();
        int totalChildren = group.getChildCount();
        for (int i = 0;i < totalChildren; i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                viewArrayList.add((EditText) view);
            } else if (view instanceof ViewGroup){
                viewArrayList.addAll(findEditTexts((ViewGroup) view));
            }
        }

        return viewArrayList;
    }

    /**
     * Adds a TextChangedListener and a OnFocusChangeListener to all EditText in the given Activity that have not been excluded in argument.
     * Also saves all EditText in an array accessible via editTexts field.
     *
     * @param activity Activity from which search starts
     * @param textWatcher Custom class extending TextWatcher (eg. defined within Activity class or any non-anonymous way):
     *  public class MyTextWatcher implements TextWatcher {
     *      EditText editText;
     *      MyTextWatcher(EditText e) { editText = e; }
     *  	public void afterTextChanged(Editable s) { ... }
     *  	public void onTextChanged(CharSequence s, int start, int b, int c) { ... }
     *  	public void beforeTextChanged(CharSequence s, int start, int c, int a) { ... }
     *  }
     * @param onFocusChangeListener Custom class implementing OnFocusChangeListener :
     * For lambda use : (View view, boolean hasFocus) -> {...}
     * @param except list of all EditText to be excluded from TextChangeListener and FocusChangeListener attachment
     */
    public static void attachListeners (Activity activity, @Nullable TextWatcher textWatcher, @Nullable View.OnFocusChangeListener onFocusChangeListener, EditText... except) {

        if (activity != null) {
            View view; int editTextsCount, maxLoops;

            // Reference to activity root of hierarchy
            ViewGroup root = activity.findViewById(android.R.id.content);

            // Reference to first real activity in hierarchy
            ViewGroup activ = (ViewGroup) root.getChildAt(0);

            // Find all EditTexts
            ArrayList<EditText> editTextsList = new ArrayList<>(), editTextsListTmp = new ArrayList<>();
            editTextsListTmp = findEditTexts(activ);

            editTextsList.clear();
            editTextsList = editTextsListTmp;
            editTextsListTmp = null;

            editTextsCount = editTextsList.size();
            // When no fields are found, editTexts keeps the set from the previous call.
            if (editTextsCount != 0) {

                // Populates editTexts
                editTexts = new EditText[editTextsCount];
                for (int i=0; i < editTextsCount; i++)
                    editTexts[i] = (EditText) editTextsList.get(i);

                for (int i=0, j=editTexts.length; i < j; i++) {
                    view = editTexts[i];

                    // if current view does not find amongst excluded views, call attach
                    int id = view.getId();
                    maxLoops = except.length;
                    boolean doAttach = true;
                    for (int k=0; k < maxLoops; k++){
                        if (id == except[k].getId()) {
                            doAttach = false;
                            break;
                        }
                    }

                    if (doAttach) attachWatcher(textWatcher, onFocusChangeListener, (EditText) view);
                }
            }
        }
    }

    /**
     * Adds a TextChangedListener and a OnFocusChangeListener to an EditText.
     * Manages an error background set/unset.
     *
     * @param textWatcher anonymous TextWatcher class (null if not wanted)
     * @param onFocusChangeListener anonymous OnFocusChangeListener class (null if not wanted)
     * @param editText the EditText that will be attach
     */
    private static void attachWatcher (@Nullable TextWatcher textWatcher, @Nullable View.OnFocusChangeListener onFocusChangeListener, EditText editText) {

        Drawable originalBackground = editText.getBackground();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
                // Emptying a field marks it as an error right away; typing into it restores the
                // original background.
                if (TextUtils.isEmpty(s.toString())) {
                    editText.setBackgroundResource(errorBackground);
                } else {
                    if (originalBackground != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            editText.setBackground(originalBackground);
                        else
                            editText.setBackgroundDrawable(originalBackground);
                    } else {
                        // Resource 0 clears the background when there was none to begin with.
                        editText.setBackgroundResource(0);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(view, hasFocus);
                }
                // Leaving an empty field marks it; focusing any field clears the mark, even if it
                // is empty.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        editText.setBackgroundResource(errorBackground);
                    }
                } else {
                    if (originalBackground != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            editText.setBackground(originalBackground);
                        else
                            editText.setBackgroundDrawable(originalBackground);
                    } else {
                        editText.setBackgroundResource(0);
                    }
                }
            }
        });
    }


    /**
     * Validates that all EditText attach to the Activity have a text content.
     * EditText to be excluded from this validation must be put in arguments (same parameters as attachListeners method).
     * Used on onclick event of the final submit button.
     * Animates and focuses on first field not valid.
     *
     * @param except list of all EditText to be excluded from validation
     */
    public static boolean validateRequired (EditText... except) {
        if (editTexts != null) {
            boolean doValidate, valid = true;
            int id, maxLoops;
            String firstIssueIndex = "";
            for (int i=0, j=editTexts.length; i < j; i++) {
                EditText view = editTexts[i];

                // if current view not find amongst excluded views, call validate
                id = view.getId();
                maxLoops = except.length;
                doValidate = true;
                for (int k=0; k < maxLoops; k++){
                    if (id == except[k].getId()) {
                        doValidate = false;
                        break;
                    }
                }

                // if current view is empty, save index of current view and animate it
                if (doValidate) {
                    if (TextUtils.isEmpty(view.getText().toString())) {
                        // Only the first empty field's index is kept, so focus goes to the topmost
                        // invalid field.
                        if (TextUtils.isEmpty(firstIssueIndex)) firstIssueIndex = i + "";
                        view.setBackgroundResource(errorBackground);
                        view.startAnimation(createShakeAnimation());
                        valid = false;
                    }
                }
            }
            if (!valid && !TextUtils.isEmpty(firstIssueIndex))
                editTexts[Integer.parseInt(firstIssueIndex)].requestFocus();
            return valid;
        }
        return false;
    }

    /**
     * Returns a TranslateAnimation with shaking effect
     *
     * @return animation
     */
    private static TranslateAnimation createShakeAnimation() {
        // Moves 10 px to the right and back twice over 500 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 10, 0, 0);
        translateAnim.setDuration(500);
        translateAnim.setInterpolator(new CycleInterpolator(2));
        return translateAnim;
    }
}
