/*
 * Stand-in for BadgeDrawable (a library that is not served), a small working replacement: a number
 * drawn in white on a red rounded shape. toSpannable() gives the number as text, shown as the
 * badge through an ImageSpan.
 */
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class BadgeDrawable extends Drawable {
    // The one badge type the app draws: a number
    public static final int TYPE_NUMBER = 1;

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mWidth;
    private final int mHeight;
    private int mAlpha = 255;

    private BadgeDrawable(int number) {
        mText = String.valueOf(number);
        mPaint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mHeight = Math.round(mPaint.getTextSize() * 1.5f);
        mWidth = Math.max(mHeight, Math.round(mPaint.measureText(mText) + mHeight / 2f));
        setBounds(0, 0, mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        mPaint.setColor(Color.RED);
        mPaint.setAlpha(mAlpha);
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mAlpha);
        canvas.drawText(mText, rect.centerX(), rect.centerY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(mText);
        spannable.setSpan(new ImageSpan(this), 0, mText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static class Builder {
        private int mNumber;

        /** Only TYPE_NUMBER is drawn here. */
        public Builder type(int type) {
            return this;
        }

        public Builder number(int number) {
            mNumber = number;
            return this;
        }

        /**
         * The builder keeps only the number, so the badge is always white text on red in this
         * stub. The library's builder also takes colours, text and other badge types.
         */
        public BadgeDrawable build() {
            return new BadgeDrawable(mNumber);
        }
    }
}
