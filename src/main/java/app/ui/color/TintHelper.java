/*
 * Tints drawables by a method chosen by API level, and sets view backgrounds through the old or
 * new setter, using the SdkUtils checks.
 */
package app.ui.color;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public class TintHelper {
    public static Drawable tintDrawable(Drawable drawable, int tintColor, PorterDuff.Mode mode) {
        return applyTint(drawable, true, tintColor, mode);
    }

    /**
     * A null drawable comes back as null, and a null mode means SRC_IN. mutate() gives the
     * drawable its own state, so the tint does not spread to other users of the same resource.
     */
    public static Drawable applyTint(Drawable drawable, boolean copyDrawable, int tintColor, PorterDuff.Mode mode) {
        if (drawable != null) {
            if (mode == null) {
                mode = PorterDuff.Mode.SRC_IN;
            }
            if (SdkUtils.isLollipopMode(true)) {
                if (copyDrawable) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(tintColor, mode);
                }
            } else {
                if (copyDrawable) {
                    drawable = DrawableCompat.wrap(drawable.mutate());
                }
                DrawableCompat.setTintMode(drawable, mode);
                DrawableCompat.setTint(drawable, tintColor);
            }
            drawable.invalidateSelf();
        }
        return drawable;
    }

    /**
     * Below API 16 the older setBackgroundDrawable call is used instead.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (SdkUtils.isJellyBeanOrLater()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
