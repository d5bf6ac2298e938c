// Stand-in for innovattic's RangeSeekBar: a track with two draggable thumbs for a 0..max range. Dragging tells
// the SeekBarChangeListener; values set in code do not.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int max = 100;
    private int minRange;
    private int minThumbValue;
    private int maxThumbValue = 100;
    private int dragging = -1;
    private SeekBarChangeListener listener;

    /**
     * Custom XML attributes are not read, so max, minimum range and thumb values start at their
     * defaults and the colours and 12dp thumb size are fixed; the library takes these from attrs.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        maxThumbValue = Math.min(maxThumbValue, this.max);
        minThumbValue = Math.min(minThumbValue, maxThumbValue);
        invalidate();
    }

    public int getMinRange() {
        return minRange;
    }

    public void setMinRange(int minRange) {
        this.minRange = Math.max(0, minRange);
    }

    public int getMinThumbValue() {
        return minThumbValue;
    }

    public void setMinThumbValue(int value) {
        minThumbValue = Math.max(0, Math.min(value, maxThumbValue - minRange));
        invalidate();
    }

    public int getMaxThumbValue() {
        return maxThumbValue;
    }

    public void setMaxThumbValue(int value) {
        maxThumbValue = Math.min(max, Math.max(value, minThumbValue + minRange));
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float span() {
        return Math.max(1, getWidth() - getPaddingRight() - radius - left());
    }

    private float xOf(int value) {
        return left() + span() * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + span(), y, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawLine(xOf(minThumbValue), y, xOf(maxThumbValue), y, paint);
        canvas.drawCircle(xOf(minThumbValue), y, radius, paint);
        canvas.drawCircle(xOf(maxThumbValue), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int value = Math.round((event.getX() - left()) / span() * max);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(value - minThumbValue) < Math.abs(value - maxThumbValue)
                        || (minThumbValue == maxThumbValue && value < minThumbValue) ? 0 : 1;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartedSeeking();
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0 && listener != null) listener.onStoppedSeeking();
                dragging = -1;
                return true;
            default:
                return false;
        }
    }

    private void move(int value) {
        if (dragging == 0) setMinThumbValue(value);
        else setMaxThumbValue(value);
        if (listener != null) listener.onValueChanged(minThumbValue, maxThumbValue);
    }
}
