/*
 * Checks ColorUtils channel by channel through assertColour. darken and lighten are tested with
 * the fraction 0.6. ensureContrast is tested on a light grey on white, a dark grey on black, and
 * black on white, which already contrast.
 */
package app.ui.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    /** The channels are computed in floats and cut to whole numbers, so each may be one below. */
    private static void assertColour(int alpha, int red, int green, int blue, int actual) {
        // Alpha must match exactly; only the colour channels get the tolerance of one.
        assertEquals(alpha, Color.alpha(actual));
        assertEquals(red, Color.red(actual), 1);
        assertEquals(green, Color.green(actual), 1);
        assertEquals(blue, Color.blue(actual), 1);
    }

    @Test
    public void darkenAndLightenMoveEachChannelByTheFraction() {
        // Darkening by 0.6 keeps 40% of each channel: 200, 100 and 50 become 80, 40 and 20.
        assertColour(255, 80, 40, 20, ColorUtils.darken(Color.rgb(200, 100, 50), 0.6f));
        // Lightening by 0.6 moves each channel 60% of the way to 255. For example, 100 plus 0.6
        // times 155 gives 193, 0 gives 153, 255 stays, and alpha 128 is kept.
        assertColour(128, 193, 153, 255, ColorUtils.lighten(Color.argb(128, 100, 0, 255), 0.6f));
    }

    @Test
    public void ensureContrastMovesOnlyAForegroundTooCloseToItsBackground() {
        // A grey of 230 on white is too close and is pushed down to about 92, 30 on black is
        // pushed up to about 165, and black on white comes back unchanged.
        assertColour(255, 92, 92, 92, ColorUtils.ensureContrast(Color.rgb(230, 230, 230), Color.WHITE));
        assertColour(255, 165, 165, 165, ColorUtils.ensureContrast(Color.rgb(30, 30, 30), Color.BLACK));
        assertEquals(Color.BLACK, ColorUtils.ensureContrast(Color.BLACK, Color.WHITE));
    }
}
