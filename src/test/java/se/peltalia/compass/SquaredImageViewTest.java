/*
 * Measures a SquaredImageView with one side exact at 300 and the other capped at 500, in both
 * orders, and checks that it comes out 300 by 300, the smaller of the two.
 */
package se.peltalia.compass;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquaredImageViewTest {

    @Test
    public void measuresSquareOfSmallerSide() {
        SquaredImageView view = new SquaredImageView(RuntimeEnvironment.getApplication());

        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());

        // Swapping which side is exact shows the result does not depend on the width being the
        // fixed side.
        view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }
}
