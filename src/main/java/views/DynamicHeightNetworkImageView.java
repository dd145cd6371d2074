/*
 * An image view whose height follows its measured width through a width-to-height ratio, which is
 * 1.5 unless changed.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class DynamicHeightNetworkImageView extends RoundedImageView {
	private float aspectRatio = 1.5F;

	public DynamicHeightNetworkImageView(Context context) {
		super(context);
	}

	public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicHeightNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(float ratio)
	{
		this.aspectRatio = ratio;
		// A new ratio only takes effect on the next measure pass, which requestLayout asks for.
		requestLayout();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		// The height is truncated: a width of 301 with a ratio of 1.5 gives 200.
		setMeasuredDimension(measuredWidth, (int)(measuredWidth / this.aspectRatio));
	}
}
