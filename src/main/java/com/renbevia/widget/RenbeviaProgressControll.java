/*
 * Shows a bar as two stacked images: a background at its natural size and, on top, a foreground
 * whose view width SetValue cuts to a fraction of the background's intrinsic width.
 */
package com.renbevia.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.player.R;

/**
 * 图片分层叠加，按比例显示前景图片宽度的进度控件。
 *
 */
public class RenbeviaProgressControll extends FrameLayout {
    private ImageView mBackground;
    private ImageView mForeground;

    public RenbeviaProgressControll(Context context) {
        super(context);
        Init();
    }

    public void SetResourceID(int foregournd, int background) {
        mBackground.setImageResource(background);
        mForeground.setImageResource(foregournd);
    }

    /**
     * value is out of 100.
     */
    public void SetValue(int value) {
        SetValue(value, 100);
    }

    public void SetValue(int value, int max) {

        // Example: a 200 px background with value 30 of 100 gives a 60 px foreground. Multiplying
        // before dividing keeps small values from rounding to 0, and max 0 throws
        // ArithmeticException.
        int width = mBackground.getDrawable().getIntrinsicWidth();
        int height = mBackground.getDrawable().getIntrinsicHeight();
        width = width * value / max;
        LayoutParams localbParams = new LayoutParams(width, height);

        mForeground.setLayoutParams(localbParams);

    }

    private void Init() {
        mBackground = new ImageView(getContext());
        LayoutParams backParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.CENTER;
        mBackground.setLayoutParams(backParams);

        mBackground.setImageResource(R.drawable.ratingback);
        // MATRIX draws images unscaled, so a narrowed foreground view crops its image instead of
        // squeezing it.
        mBackground.setScaleType(ImageView.ScaleType.MATRIX);

        mForeground = new ImageView(getContext());
        mForeground.setLayoutParams(backParams);

        mForeground.setImageResource(R.drawable.rating);
        mForeground.setScaleType(ImageView.ScaleType.MATRIX);

        addView(mBackground);
        // Added second, so it draws above the background.
        addView(mForeground);

    }
}
