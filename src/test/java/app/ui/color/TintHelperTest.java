/*
 * Checks TintHelper with native graphics, so drawables really paint into a bitmap. tintDrawable on
 * one copy of the stub drawable must paint red without changing a second drawable loaded from the
 * same resource, and it returns null for a null drawable. setBackgroundCompat must install the
 * very drawable it was given.
 */
package app.ui.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brirovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintHelperTest {

    /**
     * Draws the drawable into an 8 by 8 bitmap and reads the centre pixel, its colour at that
     * point.
     */
    private static int drawnColour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    @Test
    public void aTintPaintsACopyAndLeavesTheSharedPictureAlone() {
        Drawable tinted = RuntimeEnvironment.getApplication().getDrawable(R.drawable.stub);
        // Loaded separately from the same resource. Drawables from one resource can share state,
        // so this copy shows whether the tint leaked.
        Drawable other = RuntimeEnvironment.getApplication().getDrawable(R.drawable.stub);

        Drawable result = TintHelper.tintDrawable(tinted, Color.RED, null);

        assertEquals(Color.RED, drawnColour(result));
        // The untinted stub still draws its own grey of 158, 158, 158.
        assertEquals(Color.rgb(158, 158, 158), drawnColour(other));
        assertNull(TintHelper.tintDrawable(null, Color.RED, null));
    }

    @Test
    public void setBackgroundCompatSetsTheViewsBackground() {
        View view = new View(RuntimeEnvironment.getApplication());
        Drawable background = RuntimeEnvironment.getApplication().getDrawable(R.drawable.stub);

        TintHelper.setBackgroundCompat(view, background);

        assertSame(background, view.getBackground());
    }
}
