/*
 * An ImageView that measures each axis on its own, then sets both measured dimensions to the
 * smaller of the two, so the view is always drawn square.
 */
package se.peltalia.compass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {
	private int viewWidth;
	private int viewHeight;

	public SquaredImageView(Context context) {
		super(context);
	}

	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, width EXACTLY 300 and height AT_MOST 500 give 300 and 500, so the view
		// measures 300 by 300.
		this.viewWidth = measure(widthMeasureSpec);
		this.viewHeight = measure(heightMeasureSpec);
		if (this.viewHeight > this.viewWidth) {
			setMeasuredDimension(this.viewWidth, this.viewWidth);
		} else {
			setMeasuredDimension(this.viewHeight, this.viewHeight);
		}
	}

	/**
	 * AT_MOST takes the full offered size rather than fitting the content, so the view fills the
	 * largest square it is allowed.
	 */
	private int measure(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Without a size constraint, fall back to a fixed default size
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = 200;
			break;
		case MeasureSpec.AT_MOST:
			result = specSize;
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}
}
