/*
 * Marks EditText fields whose text is empty by swapping their background for the error_style
 * drawable, and restores each field's own background once it has text or gains focus. A caller
 * first registers fields, either by walking an Activity's layout with bindActivity or by passing
 * an array to bindEditTexts; both store them in the static editTexts array and attach a text
 * watcher and focus listener to each. allFilled later checks that array, flags and shakes every
 * empty field, and moves focus to the first one. All state is static and shared by every caller.
 */
package app.forms;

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

import java.util.ArrayList;

public class EditTextValidator {
    /**
     * Fields that allFilled checks; null until a bind call succeeds, then replaced by each later
     * bind that finds fields.
     */
    private static EditText[] editTexts;
    /**
     * Read from DrawableIds once, when this class initializes; every error highlight uses this
     * resource id.
     */
    private static int errorStyle = DrawableIds.error_style;
    /**
     * Working list for bindActivity, reassigned to the result of collectEditTexts on each call.
     */
    private static ArrayList<EditText> editTextList = new ArrayList<>();

    /**
     * Depth-first walk in child order, so the list follows layout order: LinearLayout[EditText a,
     * FrameLayout[EditText b], EditText c] yields [a, b, c].
     */
    private static ArrayList<EditText> collectEditTexts(ViewGroup viewGroup) {
        ArrayList<EditText> et = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof EditText) {
                et.add((EditText) view);
            } else if (view instanceof ViewGroup) {
                et.addAll(collectEditTexts((ViewGroup) view));
            }
        }
        return et;
    }

    /**
     * Wires every EditText under the activity's layout like bindEditTexts, calling the optional
     * caller listeners before applying the highlight rules.
     */
    public static void bindActivity(Activity activity, final TextWatcher textWatcher, final View.OnFocusChangeListener focusChangeListener){
        if (activity == null){
            return;
        }
        editTextList.clear();
        // android.R.id.content is the frame that holds the view given to setContentView, and child
        // 0 is that layout's root; this needs setContentView to have run and the root to be a
        // ViewGroup, or the cast or the walk fails.
        ViewGroup group  = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        editTextList = collectEditTexts(group);
        // When no EditText is found, editTexts keeps the array an earlier bind left, so allFilled
        // goes on checking those fields.
        if(editTextList.size() != 0){
            editTexts = new EditText[editTextList.size()];
            for(int i=0; i<editTextList.size(); i++){
                editTexts[i] = editTextList.get(i);
            }

            for (int i = 0; i < editTexts.length; i++) {
                final EditText editText = editTexts[i];
                // Captured once at bind time and shared by both listeners as the background to
                // restore; binding a field again while it shows the error style would capture that
                // style instead.
                final Drawable background = editText.getBackground();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if(textWatcher != null) textWatcher.beforeTextChanged(s, start, count, after);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(textWatcher != null) textWatcher.onTextChanged(s, start, before, count);

                        // Empty text, such as after deleting the last character, shows the error
                        // drawable and skips the restore.
                        if (TextUtils.isEmpty(s.toString())) {
                            editText.setBackgroundResource(errorStyle);
                            return;
                        }
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable; a null capture means the field had no background,
                        // and resource 0 clears it.
                        if (background != null)
                            if (Build.VERSION.SDK_INT >= 16) {
                                editText.setBackground(background);
                            } else {
                                editText.setBackgroundDrawable(background);
                            }
                        else {
                            editText.setBackgroundResource(0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(textWatcher != null) textWatcher.afterTextChanged(s);
                    }
                });

                // This replaces any focus listener the field already had, which is why the
                // caller's listener is passed in and called first.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(focusChangeListener != null) focusChangeListener.onFocusChange(view, hasFocus);
                        // Losing focus flags the field only when it is empty; gaining focus always
                        // restores the original background, even for an empty field.
                        if (!hasFocus) {
                            if (!TextUtils.isEmpty(editText.getText().toString())) return;
                            editText.setBackgroundResource(errorStyle);
                            return;
                        }
                        if (background != null) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                editText.setBackground(background);
                            } else {
                                editText.setBackgroundDrawable(background);
                            }
                        } else {
                            editText.setBackgroundResource(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the given array reference itself, so later changes to its elements change what
     * allFilled checks; each field gets the same listeners as in bindActivity, and calling this
     * again on a field adds a second text watcher.
     */
    public static void bindEditTexts(EditText[] inEditTexts, final TextWatcher textWatcher, final View.OnFocusChangeListener focusChangeListener) {
        if (inEditTexts == null) return;
        editTexts = inEditTexts;

        for (int i = 0; i < editTexts.length; i++) {
            final EditText editText = editTexts[i];
            final Drawable background = editText.getBackground();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if(textWatcher != null) textWatcher.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(textWatcher != null) textWatcher.onTextChanged(s, start, before, count);

                    if (TextUtils.isEmpty(s.toString())) {
                        editText.setBackgroundResource(errorStyle);
                        return;
                    }
                    if (background != null)
                        if (Build.VERSION.SDK_INT >= 16) {
                            editText.setBackground(background);
                        } else {
                            editText.setBackgroundDrawable(background);
                        }
                    else {
                        editText.setBackgroundResource(0);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(textWatcher != null) textWatcher.afterTextChanged(s);
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(focusChangeListener != null) focusChangeListener.onFocusChange(view, hasFocus);
                    if (!hasFocus) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) return;
                        editText.setBackgroundResource(errorStyle);
                        return;
                    }
                    if (background != null) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            editText.setBackground(background);
                        } else {
                            editText.setBackgroundDrawable(background);
                        }
                    } else {
                        editText.setBackgroundResource(0);
                    }
                }
            });
        }
    }

    /**
     * Returns false when nothing is bound; otherwise every empty field, not only the first, gets
     * the error background and a shake, and true comes back only if none was empty.
     */
    public static boolean allFilled() {
        if (null == editTexts) return false;

        boolean allFilled = true;
        // Holds the index of the first empty field as a decimal string; it is appended to only
        // while still empty, so with fields 1 and 3 empty it becomes "1".
        String needTo = "";
        for (int i = 0; i < editTexts.length; i++) {
            if (TextUtils.isEmpty(editTexts[i].getText().toString())) {
                if (TextUtils.isEmpty(needTo)) needTo += i;
                editTexts[i].setBackgroundResource(errorStyle);
                editTexts[i].startAnimation(shakeAnimation());
                allFilled = false;
            }
        }
        if (!allFilled && !TextUtils.isEmpty(needTo)) {
            // Focusing the first empty field fires its focus listener with hasFocus true, which
            // restores that field's original background unless it already had focus.
            editTexts[Integer.parseInt(needTo)].requestFocus();
        }
        return allFilled;
    }


    /**
     * Builds a new animation per call so each field runs its own; CycleInterpolator(2) turns the 0
     * to 10 pixel move into two sine cycles, swinging about 10 px either side of the start over
     * 500 ms and ending at 0.
     */
    private static TranslateAnimation shakeAnimation() {
        TranslateAnimation translate = new TranslateAnimation(0, 10, 0, 0);
        translate.setDuration(500);
        translate.setInterpolator(new CycleInterpolator(2));

        return translate;
    }

}
