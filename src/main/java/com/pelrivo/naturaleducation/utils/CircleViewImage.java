/*
 * Crops an ImageView's picture to a circle. Each constructor switches the view to center-crop
 * scaling, and each draw clips the canvas to a circle centred in the view before the normal image
 * drawing runs.
 */
package com.pelrivo.naturaleducation.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cropped to the largest circle that fits the view.
 */
public class CircleViewImage extends ImageView {

    private final Path clipPath = new Path();

    public CircleViewImage(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleViewImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50), and its corners stay undrawn.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip has to be set before super.onDraw, because only drawing done after it is
        // limited to the circle.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
