package com.dalravik.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalravik.library.R;

import java.util.LinkedList;

/**
 * Audio pitch visualization
 */
public class PitchView extends View {
    private int width;
    private int height;
    private boolean paused;
    private boolean stereo;
    private int strokeWidth ;
    private int padding;
    private int gap;
    private int normalColor;
    private int pausedColor;
    private int visibleCount;

    private float offset = 0f;
    /**
     * Levels on the 0..90 scale (dBFS + 90), oldest first, capped at 2048 entries.
     */
    private LinkedList<PitchPoint> history = new LinkedList<>();
    private Paint paint;

    public PitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void updateSize(int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
        // Counts the bars that fit plus one for a partial bar at the right edge. For example,
        // width 1080, stroke 4 and gap 1 give 217.
        visibleCount = (int) ((float) newWidth / (strokeWidth + gap)) + 1;
    }

    private void initialize(Context context, AttributeSet attrs) {
        // dpToPx truncates, so 1.5 dp at density 2.75 becomes 4 px. gap defaults to 1 px, not 1
        // dp.
        strokeWidth = dpToPx(context, 1.5f);
        padding = dpToPx(context, 5f);
        gap = 1;
        normalColor = 0xff2196f3;
        pausedColor = 0x7f2196f3;
        if (attrs != null) {
            // XML attributes override these defaults. After recycle the TypedArray must not be
            // used.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PitchView);
            strokeWidth = a.getDimensionPixelSize(R.styleable.PitchView_strokeWidth, strokeWidth);
            gap = a.getDimensionPixelSize(R.styleable.PitchView_gap, gap);
            normalColor = a.getColor(R.styleable.PitchView_normalColor, normalColor);
            pausedColor = a.getColor(R.styleable.PitchView_pausedColor, pausedColor);
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(normalColor);
        paused = false;
        stereo = false;
        offset = 0f;
        // No bars are drawn until onSizeChanged sets this.
        visibleCount = 0;
    }

    private void drawMono(Canvas canvas) {
        // Only the newest points are drawn, with the oldest at the left.
        int drawPointsLength = Math.min(visibleCount, history.size());
        float centerVertical = height / 2.0f;
        float maxLength = (height / 2.0f) - padding;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getPitchColor());
        for (int i = 0; i < drawPointsLength; i++) {
            float level = midLevelAt(history.size() - drawPointsLength + i);
            // Slot i starts at i × (strokeWidth + gap). Adding half a stroke centres the line in
            // its slot.
            float position = offset + i * strokeWidth + i * gap + strokeWidth / 2.0f;
            float multiplier = level * maxLength;
            // Bars grow equally up and down. The extra pixel keeps a zero level visible as a short
            // tick.
            canvas.drawLine(position, centerVertical, position, centerVertical - multiplier - 1, paint);
            canvas.drawLine(position, centerVertical, position, centerVertical + multiplier + 1, paint);
        }
    }

    private int getPitchColor() {
        return paused ? pausedColor : normalColor;
    }

    private void drawStereo(Canvas canvas) {
        int drawPointsLength = Math.min(visibleCount, history.size());
        // availableHeight is height minus both paddings. The left channel centres at a quarter of it
        // and the right at three quarters. For example, height 200 and padding 10 give lines at 45
        // and 135 and bars up to 35 each way.
        float availableHeight = height - (2.0f * padding);
        float oneFourthHeight = availableHeight / 4.0f; //one fourth of available height
        int topLineHeight = (int) oneFourthHeight;
        int bottomLineHeight = (int) (availableHeight * 3 / 4.0f);
        float maxLength = oneFourthHeight - padding;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getPitchColor());
        for (int i = 0; i < drawPointsLength; i++) {
            float leftLevel = leftLevelAt(history.size() - drawPointsLength + i);
            float rightLevel = rightLevelAt(history.size() - drawPointsLength + i);
            float position = offset + i * strokeWidth + i * gap + strokeWidth / 2.0f;
            float leftMultiplier = leftLevel * maxLength;
            //level bars up
            canvas.drawLine(position, topLineHeight, position, topLineHeight - leftMultiplier - 1, paint);
            //level bars down
            canvas.drawLine(position, topLineHeight, position, topLineHeight + leftMultiplier + 1, paint);

            float rightMultiplier = rightLevel * maxLength;
            canvas.drawLine(position, bottomLineHeight, position, bottomLineHeight - rightMultiplier - 1, paint);
            canvas.drawLine(position, bottomLineHeight, position, bottomLineHeight + rightMultiplier + 1, paint);
        }
    }

    private void drawCenterLine(Canvas canvas) {
        // Uses the newest point, so history must not be empty. onDraw ensures that.
        float multiplier = midLevelAt(history.size() - 1);
        float centerHorizontal = width / 2.0f;
        float yPosition = height - strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        // Grey baseline across the full width at the bottom edge.
        paint.setColor(0x7fb7b7b7);
        canvas.drawLine(0, yPosition, width, yPosition, paint);    //line
        paint.setColor(getPitchColor());

        // At fraction 1 the bar reaches both side edges.
        multiplier = multiplier * centerHorizontal;
        canvas.drawLine(centerHorizontal, yPosition, centerHorizontal - multiplier - 1, yPosition, paint); //dynamic
        canvas.drawLine(centerHorizontal, yPosition, centerHorizontal + multiplier + 1, yPosition, paint); //dynamic
    }

    /**
     * @param db 0..90; we will start showing from 40db
     */
    public float dbToFraction(double db) {
        // Input is on the 0..90 scale. Below 40 maps to 0, 65 to 0.5 and 90 to 1, and values above
        // 90 exceed 1.
        db = db - 40;
        if (db < 0) {
            return 0;
        }
        return (float) (db / 50f);
    }

    /**
     * @return float 0..1 left level at measure i
     */
    public float leftLevelAt(int i) {
        // i indexes history, where 0 is the oldest point.
        return dbToFraction(history.get(i).left);
    }

    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void trimHistory() {
        // One removal per call is enough, because addSample adds exactly one point before each
        // call, so the size stays at 2048.
        if (history.size() > 2048) {
            history.remove(0);
        }
    }

    /**
     * Adds sample to the right of screen and scrolls pitch
     */
    public synchronized void addSample(double peakLeft, double peakRight) {
        // Samples arriving while paused are dropped, not buffered.
        if (paused) {
            return;
        }
        // Peaks come in dBFS. Adding 90 shifts them to the scale dbToFraction expects.
        peakLeft += 90;
        peakRight += 90;
        history.add(new PitchPoint(peakLeft, peakRight));

        trimHistory();
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    /**
     * @return float 0..1 right level at measure i
     */
    public float rightLevelAt(int i) {
        return dbToFraction(history.get(i).right);
    }

    /**
     * @return float 0..1 mid level at measure i
     */
    public float midLevelAt(int i) {
        return dbToFraction(history.get(i).mid);
    }

    public synchronized void clearHistory() {
        history.clear();
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout or before the first sample, and drawCenterLine needs at
        // least one point.
        if (width == 0 || height == 0 || history.size() <= 0) {
            return;
        }
        if (stereo) {
            drawStereo(canvas);
        } else {
            drawMono(canvas);
        }
        drawCenterLine(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // visibleCount is recomputed only when the size actually changes.
        if (oldw != w || oldh != h) {
            updateSize(w, h);
        }
    }

    public void setPaused(boolean val) {
        // Also switches bars to pausedColor on the next draw.
        this.paused = val;
        postInvalidate();
    }

    public void setStereo(boolean val) {
        // No redraw is requested, so the change shows on the next invalidate.
        this.stereo = val;
    }

    /**
     * Pitch point to draw on pitch view
     */
    private class PitchPoint {
        private double mid;
        private double left;
        private double right;

        private PitchPoint(double peakLeft, double peakRight) {
            this.left = peakLeft;
            this.right = peakRight;
            // Arithmetic mean of the two dB values, so 60 and 80 give 70.
            this.mid = (left + right) / 2.0;
        }
    }
}
