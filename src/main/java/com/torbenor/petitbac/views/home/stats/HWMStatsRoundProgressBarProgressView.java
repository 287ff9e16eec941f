/*
 * Draws one round-capped stroked arc, centred in the view, that sweeps clockwise from a fixed
 * start angle through a fraction of a full circle. Without animation it draws the start progress
 * given to its constructor. startAnimation resets the progress to zero. Each onDraw after that
 * grows the progress by a step, reports it to the listener and schedules the next frame until the
 * target is reached.
 */
package com.torbenor.petitbac.views.home.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

class HWMStatsRoundProgressBarProgressView extends View
{
    private Paint paint = new Paint();
    /**
     * Angles are in radians; progress is a fraction of a turn, so 1 means a closed circle.
     */
    private float finalProgress, currentProgress, startAngle, endAngle;
    private boolean shouldAnimate = false;
    private Path path = new Path();
    private Point center = new Point();
    private Point p1 = new Point();
    private RectF rectF = new RectF();
    /**
     * May be null; onDraw checks it before reporting.
     */
    private HWMIStatsRoundProgressBar listener;

    public HWMStatsRoundProgressBarProgressView(Context context, float startAngle, float startProgress, int colorId, HWMIStatsRoundProgressBar listener)
    {
        super(context);

        float dp = this.getResources().getDisplayMetrics().density;
        this.startAngle = startAngle;
        this.currentProgress = startProgress;
        this.listener = listener;

        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(ContextCompat.getColor(context, colorId));
        this.paint.setStyle(Paint.Style.STROKE);
        // A 7dp stroke straddles the path, so its outer edge reaches 3.5dp past the radius, inside
        // the 8dp inset that onDraw subtracts.
        this.paint.setStrokeWidth(7 * dp);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);

        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float dp = this.getResources().getDisplayMetrics().density;
        int w = this.getWidth();
        int h = this.getHeight();
        // Example: a start of -π/2 and progress 0.25 give an end angle of 0, a quarter arc from
        // the top to three o'clock.
        this.endAngle = (float)(this.startAngle + this.currentProgress * Math.PI * 2);

        this.center.set(((int)(w / 2.0f)), ((int)(h / 2.0f)));

        float radius = (Math.min(w, h) / 2.0f) - (8 * dp);
        this.p1.set((int)(this.center.x + (radius * Math.cos(this.startAngle))), (int)(this.center.y + (radius * Math.sin(this.startAngle))));

        this.rectF.set(this.center.x - radius, this.center.y - radius, this.center.x + radius, this.center.y + radius);

        // start from an empty path so arcs from previous frames are not kept
        this.path.reset();

        // A full turn needs special handling: arcTo takes its sweep mod 360, so exactly 360
        // degrees would draw nothing, and shaving 0.0001 degree keeps the ring. When not
        // animating, a tiny extra arc up to the end angle fills that gap.
        if (this.endAngle - this.startAngle >= Math.PI * 2)
        {
            if(this.shouldAnimate) // draw the final arc
            {
                this.path.moveTo(this.p1.x, this.p1.y);
                this.path.arcTo(this.rectF, (float)(this.startAngle * 180f / Math.PI), (float)((this.endAngle - this.startAngle) * 180f / Math.PI - 0.0001));
            }
            else
            {
                this.path.moveTo(this.p1.x, this.p1.y);
                this.path.arcTo(this.rectF, (float)(this.startAngle * 180f / Math.PI), (float)((this.endAngle - this.startAngle) * 180f / Math.PI - 0.0001));
                this.path.arcTo(this.rectF, (float)(this.endAngle * 180f / Math.PI - 0.0001), (float)0.0001);
            }
        }
        else
        {
            this.path.moveTo(this.p1.x, this.p1.y);
            this.path.arcTo(this.rectF, (float)(this.startAngle * 180f / Math.PI), (float)((this.endAngle - this.startAngle) * 180f / Math.PI));
        }

        canvas.drawPath(this.path, this.paint);

        // Each frame adds 0.014, capped at the target. A target of 0.5 takes 36 steps: 35 steps of
        // 0.014 reach 0.49 and the last is clamped. The arc drawn in a frame uses the value from
        // before that frame's step.
        if (this.currentProgress < this.finalProgress && shouldAnimate)
        {
            this.currentProgress = Math.min(this.currentProgress + 0.014f, this.finalProgress);
            if(this.listener != null)
            {
                listener.updateProgress(this.currentProgress);
            }
            // Redraws after at least 10 ms, which drives the animation loop.
            this.postInvalidateDelayed(10);
        }
        else if (this.currentProgress == 1f)
        {
            // Once a full circle is reached, clearing the flag makes later draws use the
            // closed-ring branch above.
            shouldAnimate = false;
        }
    }

    /**
     * Resetting currentProgress to zero makes every call grow the arc from empty toward
     * finalProgress.
     */
    public void startAnimation(float finalProgress)
    {
        this.finalProgress = finalProgress;
        this.currentProgress = 0;
        this.shouldAnimate = true;
        this.postInvalidate();
    }
}
