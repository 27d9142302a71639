/*
 * Shrinks the text size one pixel at a time until the text fits the view width minus 8 pixels, and
 * shows a top drawable scaled to 60% of the view height. Both layout and text changes start a new
 * fit. setCompoundDrawables only stores a non-null top drawable, and onLayout then sizes it and
 * hands it to the superclass.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AccountDialogTextView extends TextView {
    /**
     * Set only by the overridden setCompoundDrawables; it stays null until a non-null top drawable
     * is passed in.
     */
    private Drawable drawable;
    // The size the view had before any fitting; each fit starts from it again.
    private float maxTextSize;

    public AccountDialogTextView(Context context) {
        super(context);
    }

    public AccountDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountDialogTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void fitTextSize() {
        // Before the first layout the width is 0, so nothing is fitted; the fit in onLayout covers
        // that case.
        if (getText() == null || getWidth() <= 0) {
            return;
        }

        //文字允许的宽度
        int width = getWidth() - 8;
        // Measures on a copy so that trying smaller sizes does not change the paint the view draws
        // with.
        Paint paint = new Paint();
        paint.set(getPaint());
        // Zero means not captured yet, so the first fit records the current size, say 24px; later
        // fits start from 24px again, which lets shorter text grow back.
        if (maxTextSize == 0) {
            maxTextSize = getTextSize();
        }
        float textSize = maxTextSize;
        paint.setTextSize(textSize);
        //当前使用的paint最大尺寸的绘制文字时的宽度
        float textWidth = paint.measureText(getText().toString());
        // stop shrinking once the size reaches 1px so a very narrow view cannot loop forever
        while (textWidth > width && textSize > 1) {
            // Example: a 100px view gives a limit of 92; text measuring 120px at 24px shrinks step
            // by step until it measures 92 or less.
            textSize = textSize - 1;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(getText().toString());
        }
        // Pixel unit, because the trial sizes come from getTextSize, which is in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (drawable != null) {
            // Example: a height of 50px gives a 30px square icon.
            int imageSize = (int) (getHeight() * 0.6);
            drawable.setBounds(0, 0, imageSize, imageSize);
            // Calls the superclass directly, because this class's override would only store the
            // drawable again.
            super.setCompoundDrawables(null, drawable, null, null);
        }
        fitTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextSize();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null top keeps the earlier drawable; the left, right and bottom drawables are always
        // dropped.
        if (top != null) {
            drawable = top;
        }
    }
}
