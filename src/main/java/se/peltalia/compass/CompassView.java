package se.peltalia.compass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * The CompassView. This is a view that draws a standard compass
 */
public class CompassView extends View {
  private static String CLASS_NAME = "CompassView";

    private Path needleNorthPath;
    private Path needleSouthPath;
    private Path needleToPassPath;
    private Path directionOfTravelPath;   // Line of direction with arrow
    private Path directionOfTravelInnerArrow1Path;
    private Path directionOfTravelInnerArrow2Path;
    private Paint circlePaint_outer_frame;
    private Paint circlePaint_bg;
    private Paint directionOfTravelPaint;
    private Paint bearingNumberLinesMajor;
    private Paint bearingNumberLinesMinor;
    private Paint textPaint;
    private Paint compassNeedleNorthPaint;
    private Paint compassNeedleSouthPaint;
    private Paint compassNeedleToPassPaint;

    private float currentBearing;
    private float bearingToPass;

    private int viewWidth;
    private int viewHeight;
    private int px;             // screen x center
    private int py;             // screen y center
    private int radius;         // The outer radius
    private int radius_inner;   // The main background circle
    private int textHeight;
    private int padding;

    private String[] cardinalStr;

    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Init variables */
    private void init() {
        // -1 is the "no bearing to pass" sentinel checked in onDraw, so a real bearing of exactly
        // -1 degrees would hide the pin; pass 359 instead.
        bearingToPass = -1;       // -1 means no bearing to pass
		    directionOfTravelPath = new Path();
		    directionOfTravelInnerArrow1Path = new Path();
		    directionOfTravelInnerArrow2Path = new Path();

        setFocusable(true);

        // Grab a resource assets/theme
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

        // Labels
        cardinalStr = r.getStringArray(R.array.cardinal_array_NESW);

        // Text paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(r.getColor(R.color.text_color));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Bearing line indicator
        bearingNumberLinesMinor = new Paint(Paint.ANTI_ALIAS_FLAG);
        bearingNumberLinesMinor.setStrokeWidth(1);
        bearingNumberLinesMinor.setColor(Color.WHITE);
        bearingNumberLinesMajor = new Paint(Paint.ANTI_ALIAS_FLAG);
        bearingNumberLinesMajor.setStrokeWidth(5);
        bearingNumberLinesMajor.setColor(Color.WHITE);

        // Needles
        compassNeedleNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleNorthPaint.setColor(Color.RED);
        compassNeedleNorthPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        compassNeedleSouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleSouthPaint.setColor(Color.WHITE);
        compassNeedleSouthPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        compassNeedleToPassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassNeedleToPassPaint.setColor(Color.BLUE);
        compassNeedleToPassPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needleNorthPath = new Path();
        needleSouthPath = new Path();
        needleToPassPath = new Path();
    }

    /** Set view pointer from north bearing
     *
     * @param currentBearingIn The current bearing in degrees
     */
    public void setCurrentBearing(float currentBearingIn) {
        // Stored negated so that onDraw can rotate the canvas by it directly and turn the dial
        // against the device heading; the getter negates it back.
        currentBearing = -currentBearingIn;
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
    }

    /** Set the bearing towards next waypoint
     *
     * @param bearingToPassIn The bearing to next pass
     */
    public void setBearingToPass(float bearingToPassIn) {
        bearingToPass = bearingToPassIn;
    }

    public float getCurrentBearing() {
        return -currentBearing;
    }

    public float getBearingToPass() {
        return bearingToPass;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = measure(widthMeasureSpec);
        viewHeight = measure(heightMeasureSpec);

        Log.d(CLASS_NAME, "onMeasure: measuredWidth = " + viewWidth);
        Log.d(CLASS_NAME, "onMeasure: measuredHeight = " + viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);

        // Geometry is rebuilt on every measure pass, and the arrow path is reset first so the old
        // shape does not pile up.
        px = viewWidth / 2;
        py = viewHeight / 2;
        // Padding is 1% of the smaller half-size; with a 1000x800 view, px = 500, py = 400,
        // padding = 4 and radius = 396.
        padding = Math.min(px, py) / 100;
        // Using the smaller half keeps the whole circle inside a non-square view.
        radius = Math.min(px, py) - padding;

        // Text size scales with the radius, so every ring width that depends on textHeight follows
        // the view size.
        textPaint.setTextSize(radius / 10);
        // Width of "yY" is taken as a rough text height that also covers ascender and descender.
        textHeight = (int) textPaint.measureText("yY");

		    // The inner circle leaves two text heights plus padding for the number ring and the
		    // tick marks.
		    radius_inner = radius - (textHeight*2 + padding*1);

				// Create line of direction arrows
        {
            int x = radius / 8;     // half arrow width (/8 of radius)
            // for the length of the arrow shaft, use radius of inner circle mi^2 = a^2 + b^2 => a^2 = mi^2 - b^2 => a = sqrt(mi^2 - b^2)
            int y = (int) Math.sqrt((Math.pow(radius_inner, 2.0) - (((radius_inner/8)) * ((radius_inner/8)))));

						// Arrow
            directionOfTravelPath.reset();
            directionOfTravelPath.moveTo(px - x, py + y);
            directionOfTravelPath.lineTo(px - x, py - (radius_inner - x));
            directionOfTravelPath.lineTo(px, py - radius_inner);
            directionOfTravelPath.lineTo(px + x, py - (radius_inner - x));
            directionOfTravelPath.lineTo(px + x, py + y);
            // double arrow
            for (int i=1; i<=2; i++) {
                // Each extra chevron sits padding*8 lower than the one before, stacking two more
                // heads under the arrow tip.
                directionOfTravelPath.moveTo(px - x, py - (radius_inner - x) + (padding*i*8) );
                directionOfTravelPath.lineTo(px, py - radius_inner + (padding*i*8) );
                directionOfTravelPath.lineTo(px + x, py - (radius_inner - x) + (padding*i*8) );
            }
        }
    }

    /** Measure view size depending on input - fixed or natural
     * @param measureSpec MeasureSpec
     */
    private int measure(int measureSpec) {
        int result;
        // Decode the measurement specifications
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        // UNSPECIFIED gives a fixed 200 px; EXACTLY and AT_MOST both take the full offered size,
        // so wrap_content fills the parent.
        if (specMode == View.MeasureSpec.UNSPECIFIED)
            result = 200;       // default size
        else
            result = specSize;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
		    // Outer frame
        canvas.drawCircle(px, py, radius, circlePaint_outer_frame);
		    // Background
        canvas.drawCircle(px, py, radius_inner, circlePaint_bg);
        // Arrows
        canvas.drawPath(directionOfTravelPath, directionOfTravelPaint);
        // These two paths are created empty and never filled, so they draw nothing; the chevrons
        // are part of directionOfTravelPath.
        canvas.drawPath(directionOfTravelInnerArrow1Path, directionOfTravelPaint);
        canvas.drawPath(directionOfTravelInnerArrow2Path, directionOfTravelPaint);


        // Ruler/bearing degree numbers and indicator lines
        // save the context 2 long degree lines
        canvas.save();
        canvas.rotate(currentBearing, px, py);
        // 24 steps of 15 degrees; each step rotates the canvas, so every label is drawn at the top
        // and turned into place.
        for (int i=0; i<360; i+=15) {          // every 15 degree
            // Bearing numbers [scale]
            if (i % 90 == 0) {                 // every 90 degree
                int width = (int)textPaint.measureText(cardinalStr[i/90]);
                int cX = px - width / 2;
                int cY = py - (radius_inner + padding * 2);
                canvas.drawText(cardinalStr[i / 90], cX, cY, textPaint);
            } else {
                int width = (int)textPaint.measureText(String.valueOf(i));
                int cX = px - width / 2;
                int cY = py - (radius_inner + padding * 2);
                canvas.drawText(String.valueOf(i), cX, cY, textPaint);
            }
            // Bearing lines
            canvas.drawLine(
                    px,
                    py - (radius_inner + textHeight + padding * 0),
                    px,
                    py - radius,
                    bearingNumberLinesMajor
            );
            // rotate 15 degree on center of canvas
            canvas.rotate(15, px, py);
        }
        // restore the context 2 long degree lines
        canvas.restore();

        // save the context 2 short degree lines
        canvas.save();
        canvas.rotate(currentBearing, px, py);
        // 180 ticks, one every 2 degrees; the save/restore pair keeps the rotations out of later
        // drawing.
        for(int i=0; i<360; i+=2) {
            canvas.drawLine(
                px,
                py - (radius_inner + textHeight + padding * 2),
                px,
                py - radius,
                bearingNumberLinesMinor
            );
            canvas.rotate(2, px,py);
        }
		    canvas.restore();

        // Exact float compare works only because the sentinel is assigned the literal -1 and never
        // computed.
        if (bearingToPass != -1.0f) {
            // draw pin to waypoint
            canvas.save();
            canvas.rotate(currentBearing, px, py);
            // Two rotations add up, so the pin is drawn at bearingToPass relative to north on the
            // turning dial, not relative to the screen.
            canvas.rotate(bearingToPass, px, py);
            needleToPassPath.reset();
            needleToPassPath.moveTo(px - (radius / 10), py);
            // The tip lies padding*9 inside the top of the outer circle, whatever the view's shape.
            needleToPassPath.lineTo(px, py - radius + (padding * 9));
            needleToPassPath.lineTo(px + (radius / 10), py);
            canvas.drawPath(needleToPassPath, compassNeedleToPassPaint);
            canvas.restore();
        }

        // draw compass needle [red is olways pointing at north direction(real world)]
        canvas.save();
        // Needles turn only by currentBearing, so red points toward true north while the device
        // turns.
        canvas.rotate(currentBearing, px, py);
        // red
        needleNorthPath.reset();
        needleNorthPath.moveTo(px - (radius / 10), py);
        needleNorthPath.lineTo(px, py - radius_inner);
        needleNorthPath.lineTo(px + (radius / 10), py);
        canvas.drawPath(needleNorthPath, compassNeedleNorthPaint);
        // southFlag
        needleSouthPath.reset();
        needleSouthPath.moveTo(px - (radius / 10), py);
        needleSouthPath.lineTo(px, py + radius_inner);
        needleSouthPath.lineTo(px + (radius / 10), py);
        canvas.drawPath(needleSouthPath, compassNeedleSouthPaint);
        canvas.restore();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        // Text is added only while the view is visible; returning false lets the event go on
        // without it.
        if (isShown()) {
            // The spoken text is the heading that was set, not the negated stored value.
            String bearingString = String.valueOf(getCurrentBearing());
            if (bearingString.length() > 500)
                bearingString = bearingString.substring(0, 500);
            event.getText().add(bearingString);
            return true;
        }
        return false;
    }
}
