package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareFilterActivity;
import dalnolio.dalnolio.com.activities.SearchFilterActivity;

/**
 * The price slider of the filter screens: a line with one thumb for the lowest and one for the
 * highest price. Dragging a thumb writes the selected prices, rounded to whole numbers, straight
 * into the price fields of the filter screens through their static setters.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private double absoluteMinValue, absoluteMaxValue;
    // Thumb positions as fractions of the range, 0 at the lowest and 1 at the highest price.
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    private int pressedThumb = NO_THUMB;

    public RangeSeekBar(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 2 * density;
    }

    /**
     * Sets the lowest and highest price and moves both thumbs to the ends.
     */
    public void setRange(T minValue, T maxValue) {
        absoluteMinValue = minValue.doubleValue();
        absoluteMaxValue = maxValue.doubleValue();
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.min(valueToNormalized(value.doubleValue()), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(valueToNormalized(value.doubleValue()), normalizedMinValue);
        invalidate();
    }

    /**
     * A range whose ends are equal puts both thumbs at the start.
     */
    private double valueToNormalized(double value) {
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue)));
    }

    private double normalizedToValue(double normalized) {
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
    }

    private float normalizedToScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float usableWidth = getWidth() - 2 * thumbRadius;
        if (usableWidth <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / usableWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (4 * thumbRadius);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        canvas.drawCircle(normalizedToScreen(normalizedMinValue), centerY, thumbRadius, paint);
        canvas.drawCircle(normalizedToScreen(normalizedMaxValue), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is dragged; when both sit on the same spot, a touch
                // left of it takes the min thumb and any other the max thumb.
                float minDistance = Math.abs(event.getX() - normalizedToScreen(normalizedMinValue));
                float maxDistance = Math.abs(event.getX() - normalizedToScreen(normalizedMaxValue));
                if (minDistance < maxDistance || (minDistance == maxDistance && event.getX() < normalizedToScreen(normalizedMinValue))) {
                    pressedThumb = MIN_THUMB;
                } else {
                    pressedThumb = MAX_THUMB;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }

    /**
     * A thumb cannot pass the other one.
     */
    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
        updatePriceFields();
    }

    /**
     * The slider is built with the application context, so it cannot tell which filter screen
     * holds it and writes to both. A screen that has not been opened yet has no price fields, and
     * its setter throws NullPointerException, which is ignored.
     */
    private void updatePriceFields() {
        String minPrice = String.valueOf(Math.round(normalizedToValue(normalizedMinValue)));
        String maxPrice = String.valueOf(Math.round(normalizedToValue(normalizedMaxValue)));
        try {
            SearchFilterActivity.setPriceFields(minPrice, maxPrice);
        } catch (NullPointerException e) {
            // SearchFilterActivity has not been opened.
        }
        try {
            CompareFilterActivity.setPriceFields(minPrice, maxPrice);
        } catch (NullPointerException e) {
            // CompareFilterActivity has not been opened.
        }
    }
}
