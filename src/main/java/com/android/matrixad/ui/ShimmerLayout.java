package com.android.matrixad.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that sweeps a light band across its children, left to right, every 1.5 s while it
 * is attached to a window. Used around a native ad's call-to-action button.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long SWEEP_MS = 1500;

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress;

    public ShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // The band is a third of the width and travels from just off the left edge to the right.
        float band = width / 3f;
        float left = -band + progress * (width + band);
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, getHeight(), paint);
    }
}
