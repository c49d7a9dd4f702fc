/*
 * Colour arithmetic on packed ARGB ints: luminance and darkness measures and mixing towards black
 * or white. ensureContrast combines these to push a foreground colour away from a background whose
 * luminance is too close.
 */
package app.ui.color;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Takes a weighted sum of the 0–255 channels and scales it to 0..1, so white gives 1 and black
     * gives 0.
     */
    private static float luminance(int color) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        return (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
    }

    public static float luminanceDifference(int a, int b) {
        float l1 = luminance(a);
        float l2 = luminance(b);
        return Math.abs(l2 - l1);
    }

    /**
     * Scales each colour channel by 1 - fraction and keeps alpha, so red 100 with fraction 0.6
     * becomes 40.
     */
    public static int darken(int color, float fraction) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        float a = Color.alpha(color);
        r = r * (1f - fraction) / 255f * 255f;
        g = g * (1f - fraction) / 255f * 255f;
        b = b * (1f - fraction) / 255f * 255f;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    public static double darkness(int color) {
        final double brightness = ((0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255d;
        return 1d - brightness;
    }

    /**
     * Mixes each channel towards 255 by fraction and keeps alpha: 100 with fraction 0.6 gives
     * 100*0.4 + 153 = 193.
     */
    public static int lighten(int color, float fraction) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        float a = Color.alpha(color);
        r = (r * (1f - fraction) / 255f + fraction) * 255f;
        g = (g * (1f - fraction) / 255f + fraction) * 255f;
        b = (b * (1f - fraction) / 255f + fraction) * 255f;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    // Shifts the foreground colour away from the background when their luminance is too close
    public static int ensureContrast(int foreground, int background) {
        float diff = luminanceDifference(foreground, background);
        float minContrast = 0.32f;
        if (diff < minContrast) {
            boolean darkBackground = isDark(background);
            // With diff below 0.32 the sum stays under 0.64, so the fraction lands between 0.6 and
            // 0.64. For example, diff 0.1 gives 0.42, which is then raised to 0.6.
            diff = minContrast + diff;
            float changeFraction = Math.max(diff, 0.6f);
            if (darkBackground) {
                foreground = lighten(foreground, changeFraction);
            } else {
                foreground = darken(foreground, changeFraction);
            }
        }
        return foreground;
    }

    public static boolean isDark(int color) {
        return darkness(color) >= 0.5d;
    }

}
