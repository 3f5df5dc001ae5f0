/*
 * Draws both compass views into 400 px wide bitmaps with Robolectric's native graphics, checks
 * single pixels on lines through the centre, and reads back what each view announces for
 * accessibility. Each test sets a heading of 90, checks the announcement, draws, then sets a
 * bearing to pass and draws again. The second test also draws CompassView in a taller view. The
 * shared activity hosts each view through setContentView before it is measured.
 */
package se.peltalia.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Both views drawn at 400 px: with a heading of 90 the rose turns left, so the red north needle
 * points left of the centre; a bearing to pass of 90 from north puts the blue needle at the top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassViewsTest {

    /**
     * JUnit makes a new test object for each test, so every test gets its own activity, already
     * taken through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Width is fixed at exactly 400 and height is capped at the given value; the bitmap always
     * uses the requested height, not the measured one.
     */
    private Bitmap measureAndDraw(View view, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(400, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns the last text entry the view adds to a fresh event; if the view adds no text,
     * get(-1) throws.
     */
    private String announced(View view) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        view.dispatchPopulateAccessibilityEvent(event);
        return event.getText().get(event.getText().size() - 1).toString();
    }

    @Test
    public void compassViewVersion2DrawsAndAnnouncesHeading() {
        CompassViewVersion2 view = new CompassViewVersion2(activity);
        activity.setContentView(view);
        view.setCurrentBearing(90);
        assertEquals("90.0", announced(view));

        Bitmap bitmap = measureAndDraw(view, 400);
        assertEquals(400, view.getMeasuredHeight());
        // (122, 200) lies 78 px left of the centre (200, 200), on the horizontal line through it.
        assertEquals(Color.RED, bitmap.getPixel(122, 200));
        // (200, 122) lies 78 px above the centre; there is no blue there until a bearing to pass
        // is set.
        assertNotEquals(Color.BLUE, bitmap.getPixel(200, 122));

        view.setBearingToPass(90);
        bitmap = measureAndDraw(view, 400);
        assertEquals(Color.BLUE, bitmap.getPixel(200, 122));
        assertEquals(Color.RED, bitmap.getPixel(122, 200));
    }

    @Test
    public void compassViewDrawsAndAnnouncesHeading() {
        CompassView view = new CompassView(activity);
        activity.setContentView(view);
        view.setCurrentBearing(90);
        assertEquals("90.0", announced(view));

        Bitmap bitmap = measureAndDraw(view, 400);
        assertEquals(Color.RED, bitmap.getPixel(122, 200));
        // With no bearing to pass, CompassView leaves the background colour at the spot above the
        // centre.
        assertEquals(activity.getColor(R.color.background_color), bitmap.getPixel(200, 122));

        view.setBearingToPass(90);
        bitmap = measureAndDraw(view, 400);
        assertEquals(Color.BLUE, bitmap.getPixel(200, 122));
        assertEquals(Color.RED, bitmap.getPixel(122, 200));

        // In a tall view the pin still ends inside the circle, which starts at y = 202.
        bitmap = measureAndDraw(view, 800);
        // 322 is 120 px below where the circle starts, and 150 lies above the circle, where the
        // pin must not reach.
        assertEquals(Color.BLUE, bitmap.getPixel(200, 322));
        assertNotEquals(Color.BLUE, bitmap.getPixel(200, 150));
    }
}
