/*
 * Draws a square compass dial whose ring of labels and ticks turns against the heading. A
 * direction-of-travel arrow above it always points up, and a red-and-white needle plus an optional
 * blue needle for a target bearing sit on top. onMeasure derives every size (centre, radius,
 * padding, text size and the arrow path) from the smaller measured side, and onDraw only reads
 * those fields, so drawing relies on a measure pass having run first. setCurrentBearing stores the
 * bearing negated, which is the angle the canvas is rotated by, and getCurrentBearing negates it
 * back. A target bearing of exactly -1 means no target, and its needle and shadow are skipped.
 */
package se.peltalia.compass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/*
 * Alterantive drawing method for the compass
 */
public class CompassViewVersion2 extends View {

    private static String CLASS_NAME = "CompassView";

    private int viewWidth, viewHeight;
    /**
     * px and py are the centre of the square; onMeasure always sets them to the same value, half
     * its side.
     */
    private int px, py;
    private int shadowOffset;
    private int radius, radius_inner;
    private float currentBearing;
    /**
     * -1 is the "no target" value tested in onDraw, so exactly -1 is never drawn; any other value,
     * including 359, draws the blue needle.
     */
    private float bearingToPass = -1;
    private int padding;
    /**
     * Width in pixels of "yY" in the label font, used as the depth of the label band between the
     * inner circle and the outer edge.
     */
    private int textHeight;

    private Paint circlePaint_bg;
    private Paint circlePaint_outer_frame;

    private Paint textPaint;
    private Paint compassNeedleNorthPaint;
    private Paint compassNeedleSouthPaint;
    private Paint compassNeedleToPassPaint;
    private Paint compassNeedleShadowPaint;
    private Paint bearingNumberLinesMinor;
    private Paint bearingNumberLinesMajor;
    private Paint directionOfTravelPaint;

    private Path compassNeedleShadowPath;
    private Path needleNorthPath, needleSouthPath, needleToPassPath;
    private Path directionOfTravelPath = new Path();
    private Path directionOfTravelInnerArrow1Path = new Path();
    private Path directionOfTravelInnerArrow2Path = new Path();

    private String[] cardinalStr;

    public CompassViewVersion2(Context context) {
        super(context);
        init();
    }

    public CompassViewVersion2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassViewVersion2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setFocusable(true);
        Resources r = this.getResources();

        circlePaint_bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint_bg.setColor(r.getColor(R.color.background_color));
        circlePaint_bg.setStrokeWidth(1);
        circlePaint_bg.setStyle(Paint.Style.FILL_AND_STROKE);

        circlePaint_outer_frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint_outer_frame.setColor(r.getColor(R.color.compass_outer_frame_color));
        circlePaint_outer_frame.setStrokeWidth(1);
        circlePaint_outer_frame.setStyle(Paint.Style.FILL_AND_STROKE);

        directionOfTravelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        directionOfTravelPaint.setStrokeWidth(3);
        directionOfTravelPaint.setColor(Color.WHITE);
        directionOfTravelPaint.setStyle(Paint.Style.STROKE);

        // Indexed by i / 90 for the labels at 0, 90, 180 and 270 degrees, so the array needs at
        // least four entries, in that order round the dial.
        cardinalStr = getResources().getStringArray(R.array.cardinal_array_NESW);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(r.getColor(R.color.text_color));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        bearingNumberLinesMinor = new Paint(Paint.ANTI_ALIAS_FLAG);
        bearingNumberLinesMinor.setStrokeWidth(1);
        bearingNumberLinesMinor.setColor(Color.WHITE);

        bearingNumberLinesMajor = new Paint(Paint.ANTI_ALIAS_FLAG);
        bearingNumberLinesMajor.setStrokeWidth(5);
        bearingNumberLinesMajor.setColor(Color.WHITE);

        compassNeedleNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleNorthPaint.setColor(Color.RED);
        compassNeedleNorthPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        compassNeedleSouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleSouthPaint.setColor(Color.WHITE);
        compassNeedleSouthPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        compassNeedleToPassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleToPassPaint.setColor(Color.BLUE);
        compassNeedleToPassPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        compassNeedleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleShadowPaint.setColor(Color.BLACK);
        compassNeedleShadowPaint.setAlpha(128);
        compassNeedleShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        needleNorthPath = new Path();
        needleSouthPath = new Path();
        needleToPassPath = new Path();
        compassNeedleShadowPath = new Path();

    }

    /**
     * The stored value is negated because rotating the dial by minus the heading brings the
     * matching label under the fixed arrow; a heading of 30 turns the rose 30 degrees
     * anticlockwise. The event leads to dispatchPopulateAccessibilityEvent, which reports the
     * un-negated value.
     */
    public void setCurrentBearing(float newBearing) {
        currentBearing = -newBearing;

        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
    }

    /**
     * Taken as degrees clockwise on the dial and not negated, because onDraw applies it on top of
     * the dial's own rotation, so the target needle turns with the rose.
     */
    public void setBearingToPass(float bearingToPass) {
        this.bearingToPass = bearingToPass;
    }

    public float getCurrentBearing() {
        return -this.currentBearing;
    }

    public float getBearingToPass() {
        return this.bearingToPass;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both sides are decoded by measure, then the smaller becomes the side of a square view;
        // 400 by 600 gives 400 by 400 with px = py = 200.
        viewWidth = measure(widthMeasureSpec);
        viewHeight = measure(heightMeasureSpec);

        if (viewHeight > viewWidth) {
            this.setMeasuredDimension(viewWidth, viewWidth);
            this.px = viewWidth / 2;
            this.py = px;
        } else {
            this.setMeasuredDimension(viewHeight, viewHeight);
            this.px = viewHeight / 2;
            this.py = px;
        }

        // With px = 200: padding = 2, radius = 198, shadowOffset = 10, and text size 198 / 10 = 19
        // by integer division. Sides under 200 give padding 0, so every padding-based gap and the
        // shadow offset become zero.
        padding = Math.min(px, py) / 100;
        radius = Math.min(px, py) - padding;
        shadowOffset = padding * 5;

        textPaint.setTextSize(radius / 10); // r= 200 -> 20
        textHeight = (int)textPaint.measureText("yY");

        // The inner circle leaves one padding and two label heights between it and the outer
        // radius; needles, arrow and labels are all placed against it.
        radius_inner = radius - ((padding * 1) + (textHeight * 2));

        int arrowBottom_y;
        // Vertical distance from the centre at which a line radius_inner / 8 to the side meets the
        // inner circle, used as the arrow's lower end; both / 8 are integer divisions.
        arrowBottom_y = (int)Math.sqrt(Math.pow(radius_inner, 2) - (radius_inner / 8) * (radius_inner / 8));

        // The travel arrow and its chevrons are moved in by this many paddings.
        int arrowInset = 4;


        // Reset first because onMeasure can run many times and would otherwise append a second
        // arrow. The outline is left open at the bottom: up the left side, to a shoulder radius /
        // 8 below the tip, to the tip, then down the right side, everything moved in by arrowInset
        // paddings.
        directionOfTravelPath.reset();
        directionOfTravelPath.moveTo(px - (radius/8), (py + arrowBottom_y) - arrowInset*padding);
        directionOfTravelPath.lineTo(px - (radius/8), (py - radius_inner) + (radius/8) + arrowInset*padding);
        directionOfTravelPath.lineTo(px, (py - radius_inner) + arrowInset*padding);
        directionOfTravelPath.lineTo(px + (radius/8), (py - radius_inner) + (radius/8) + arrowInset*padding);
        directionOfTravelPath.lineTo(px + (radius/8), (py + arrowBottom_y) - arrowInset*padding);

        // Two chevrons shaped like the tip, 8 and 16 paddings below it, are added to the same path
        // so one drawPath strokes them all.
        for(int i =  1; i <= 2; i ++) {
            directionOfTravelPath.moveTo(px - (radius / 8), (py - radius_inner) + (radius / 8) + 8 * i * padding + arrowInset * padding);
            directionOfTravelPath.lineTo(px, (py - radius_inner) + 8 * i * padding + arrowInset * padding);
            directionOfTravelPath.lineTo(px + (radius / 8), (py - radius_inner) + (radius / 8) + 8 * i * padding + arrowInset * padding);
        }

    }

    /**
     * Uses the offered size for both EXACTLY and AT_MOST, and 200 pixels only when the parent sets
     * no limit.
     */
    private int measure(int measureSpec) {
        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // Return a default size of 200 if no bounds are specified.
            result = 200;
        } else {
            // As you want to fill the available space
            // always return the full available bounds.
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawn before any rotation, so the travel arrow stays pointing at the top of the screen
        // while the rose turns beneath it.
        canvas.drawPath(directionOfTravelPath, directionOfTravelPaint);
        canvas.drawPath(directionOfTravelInnerArrow1Path, directionOfTravelPaint);
        canvas.drawPath(directionOfTravelInnerArrow2Path, directionOfTravelPaint);

        /////////////////
        //Rotate canvas
        /////////////////
        canvas.save();
        canvas.rotate(currentBearing, px, py);

        /////////////////////////////////////////
        //Draw bearing numbers and a long line
        /////////////////////////////////////////
        int bearingStep = 15;
        int degMax = 360;
        int cardinalStep = 90;
        for (int i = 0; i < degMax; i = i + bearingStep) {

            // Multiples of 90 take a cardinal name from cardinalStr, index 0 to 3, the rest show
            // their degree number; both are centred by subtracting half their measured width.
            if (i % cardinalStep == 0) {

                int strLen = (int)textPaint.measureText(cardinalStr[i / cardinalStep]);
                int xt = px - strLen/2;
                int yt = py - (radius_inner + padding*2);
                canvas.drawText(cardinalStr[i / cardinalStep], xt, yt, textPaint);
            } else {

                int strLen = (int)textPaint.measureText(String.valueOf(i));
                int xt = px - strLen/2;
                int yt = (py - (radius_inner + padding*2));

                canvas.drawText(String.valueOf(i), xt, yt, textPaint);

            }
            // The major tick runs from the label band's inner edge, radius_inner plus textHeight,
            // out to the full radius.
            canvas.drawLine(px, py - (radius_inner + (textHeight) + padding*0), px, py - radius, bearingNumberLinesMajor);
            // Rotate the canvas
            canvas.rotate(bearingStep, px, py);
        }
        // restore discards the accumulated rotation even though 24 steps of 15 already add up to
        // 360.
        canvas.restore();

        ////////////////////////////////////////
        //Draw short lines for bearing numbers
        ////////////////////////////////////////
        canvas.save();
        canvas.rotate(currentBearing, px, py);
        // 180 minor ticks, one every 2 degrees, starting two paddings farther out than the major
        // ticks, so they are shorter.
        for (int i = 0; i < degMax; i = i + 2) {
            canvas.drawLine(px, py - (radius_inner + (textHeight) + padding*2), px, py - radius, bearingNumberLinesMinor);
            // Rotate the canvas
            canvas.rotate(2, px, py);
        }
        canvas.restore();


        // These factors keep the shadow in one screen direction: in a frame turned by bearing b,
        // the offset (cos(b-45), cos(b+45)) times shadowOffset always maps back to down-right at
        // 45 degrees. With shadowOffset 10 that is about 7 pixels right and 7 down, whatever b is.
        float compassNeedleShadowPath_x = (float)Math.cos((currentBearing-45) * Math.PI / 180.0F);
        float compassNeedleShadowPath_y = (float)Math.cos((currentBearing+45) * Math.PI / 180.0F);

        // Draw bearing to pass needle shadow
        if (bearingToPass != -1) {
            canvas.save();
            canvas.rotate(currentBearing, px, py);
            canvas.rotate(bearingToPass, px, py);
            float compassNeedleShadowPathBTP_x = (float)Math.cos((currentBearing + bearingToPass-45) * Math.PI / 180.0F);
            float compassNeedleShadowPathBTP_y = (float)Math.cos((currentBearing + bearingToPass+45) * Math.PI / 180.0F);

            compassNeedleShadowPath.reset();
            compassNeedleShadowPath.moveTo(px - (radius / 10) + shadowOffset * compassNeedleShadowPathBTP_x, py + shadowOffset * compassNeedleShadowPathBTP_y);
            compassNeedleShadowPath.lineTo(px + shadowOffset * compassNeedleShadowPathBTP_x, (padding*10) + shadowOffset * compassNeedleShadowPathBTP_y);
            compassNeedleShadowPath.lineTo(px + (radius / 10) + shadowOffset * compassNeedleShadowPathBTP_x, (py) + shadowOffset * compassNeedleShadowPathBTP_y);
            canvas.drawPath(compassNeedleShadowPath, compassNeedleShadowPaint);
            canvas.restore();
        }

        // This save stays open until the final restore, so the main shadow, the target needle and
        // both needle halves share the dial's rotation; the north half points at the rose's first
        // cardinal label.
        canvas.save();
        canvas.rotate(currentBearing, px, py);
        // Draw Needle Shadow
        compassNeedleShadowPath.reset();
        compassNeedleShadowPath.moveTo(px - (radius / 10) + shadowOffset * compassNeedleShadowPath_x, py + shadowOffset * compassNeedleShadowPath_y);
        compassNeedleShadowPath.lineTo(px + shadowOffset * compassNeedleShadowPath_x, py + shadowOffset*compassNeedleShadowPath_y + radius_inner);
        compassNeedleShadowPath.lineTo(px + (radius / 10) + shadowOffset * compassNeedleShadowPath_x, (py) + shadowOffset * compassNeedleShadowPath_y);
        compassNeedleShadowPath.lineTo(px + shadowOffset * compassNeedleShadowPath_x, py + shadowOffset*compassNeedleShadowPath_y - radius_inner);
        canvas.drawPath(compassNeedleShadowPath, compassNeedleShadowPaint);


        // Draw Needle to pass
        if (bearingToPass != -1) {
            // Nested save so the extra target rotation is undone before the main needles, which
            // must stay lined up with the dial.
            canvas.save();
            canvas.rotate(bearingToPass, px, py);
            needleToPassPath.reset();
            needleToPassPath.moveTo(px - radius / 10, py);
            needleToPassPath.lineTo(px , (padding*10) );
            needleToPassPath.lineTo(px + radius / 10, (py) );
            canvas.drawPath(needleToPassPath, compassNeedleToPassPaint);
            canvas.restore();
        }

        // Draw Needle_North
        needleNorthPath.reset();
        needleNorthPath.moveTo(px - radius / 10, py);
        needleNorthPath.lineTo(px, py - radius_inner);
        needleNorthPath.lineTo(px + radius / 10, py);
        canvas.drawPath(needleNorthPath, compassNeedleNorthPaint);

        // Draw Needle_South
        needleSouthPath.reset();
        needleSouthPath.moveTo(px - radius / 10, py);
        needleSouthPath.lineTo(px, py + radius_inner);
        needleSouthPath.lineTo(px + radius / 10, py);
        canvas.drawPath(needleSouthPath, compassNeedleSouthPaint);

        canvas.restore();

    }

    /**
     * Puts the bearing that was set (not the stored, negated one) as text into accessibility
     * events, capped at 500 characters; when the view is hidden nothing is added and false is
     * returned.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // The superclass's return value is not used; the result depends only on isShown below.
        super.dispatchPopulateAccessibilityEvent(event);

        if (isShown()) {
            String bearingContentDescription = String.valueOf(getCurrentBearing());

            if (bearingContentDescription.length() > 500) {
                bearingContentDescription = bearingContentDescription.substring(0, 500);
            }
            event.getText().add(bearingContentDescription);

            return true;
        } else {
            return false;
        }
    }
}
