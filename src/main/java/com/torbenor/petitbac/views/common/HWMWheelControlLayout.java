/*
 * Builds a spinning wheel from three stacked, centered children: a wheel view that draws one
 * colored wedge and image per slice, a fixed pointer overlay, and a small text label on top. The
 * HWMIWheelControlView passed in supplies the slice count, colors, images and spin speed, and
 * receives the results. A tap on the wheel starts a loop on a Handler. Every 10 ms it adds a
 * decaying velocity to the view's rotation and reports the slice under the pointer. Once the
 * velocity falls below 0.05, it snaps to the nearest slice and reports the reward. Slice angles
 * are recorded while drawing, so a spin relies on at least one completed onDraw.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HWMWheelControlLayout extends RelativeLayout {
    private HWMWheelControlView wheelControlView;
    private HWMWheelControlSelectorView wheelControlSelectorView;
    private HWMAutoResizeTextView wheelControlTextView;

    public HWMWheelControlLayout(Context context, final HWMIWheelControlView iWheelControlView) {
        super(context);

        final float density = this.getResources().getDisplayMetrics().density;

        {
            // Children are added wheel first, pointer second and label last, so each later child
            // draws on top of the earlier ones.
            this.wheelControlView = new HWMWheelControlView(context, iWheelControlView);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(this.wheelControlView, lp);
        }

        {
            this.wheelControlSelectorView = new HWMWheelControlSelectorView(context);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(this.wheelControlSelectorView, lp);
        }

        {
            this.wheelControlTextView = new HWMAutoResizeTextView(context);
            this.wheelControlTextView.setMaxLines(1);
            this.wheelControlTextView.setMinTextSize(12f);
            this.wheelControlTextView.setSingleLine();
            this.wheelControlTextView.setTextSize(20f);
            this.wheelControlTextView.setText("SPIN");
            this.wheelControlTextView.setGravity(Gravity.CENTER);
            this.wheelControlTextView.setTextColor(ContextCompat.getColor(context, R.color.black));

            Typeface typeface = HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf");
            this.wheelControlTextView.setTypeface(typeface);

            // The label box is 50 by 35 dp, converted to pixels with the display density, and
            // centered in the layout.
            LayoutParams lp = new LayoutParams((int)(50f * density), (int)(35f * density));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(this.wheelControlTextView, lp);
        }
    }

    /**
     * Replaces the label text, for example from the host's updateText(int) callback.
     */
    public void updateText(String text) {
        if(this.wheelControlTextView != null) {
            this.wheelControlTextView.setText(text);
        }
    }

    /**
     * Draws the fixed pointer over the wheel's hub. It is never rotated, so the wheel turns
     * underneath it and its tip marks the top position that getClosestSlice measures against.
     */
    private class HWMWheelControlSelectorView extends View {
        private Paint fillPaint = new Paint();
        private Paint strokePaint = new Paint();
        private java.util.List<Path> paths = new java.util.ArrayList<>();
        private android.graphics.Point center = new android.graphics.Point();
        private RectF rectF = new RectF();

        public HWMWheelControlSelectorView(Context context) {
            super(context);

            final float density = getResources().getDisplayMetrics().density;

            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setDither(true);
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setDither(true);
            this.strokePaint.setStrokeWidth(1.0f * density);
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeJoin(Paint.Join.ROUND);

            // Two paths: index 0 for the filled pointer, index 1 for the inner outline ring.
            for(int i = 0; i < 2; i++) {
                this.paths.add(new Path());
            }

            this.postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawColor(Color.TRANSPARENT);

            final float density = getResources().getDisplayMetrics().density;

            float offset = 5f * density;

            float w = getWidth();
            float h = getHeight();

            w -= 2f * offset;
            h -= 2f * offset;

            // This sizing matches HWMWheelControlView.onDraw, so both views share a center and
            // radius and must be changed together. Example at density 1 with a 300 by 600 view: w
            // = 290, h = 500, leftOffset = 5, radius = 145, center (150, 255).
            w = Math.min(400f * density, w);
            h = Math.min(500f * density, h);

            float leftOffset = (getWidth() - w) / 2f;

            float radius = w / 2f;

            this.center.set((int) (radius + leftOffset), (int) (h / 2f + offset));

            // The hub radius is about 22% of the wheel radius, roughly 32.2 px for radius 145. The
            // 0.3 rad (about 17 degrees) on each side of straight up is left open for the tip.
            float deepRadius = radius * 0.22222222f;
            float angleOffset = 0.3f;

            // Selector pointer: an open circle with a tip pointing upward
            {
                Path path = this.paths.get(0);

                // Angles are in screen coordinates, where y grows downward, so -π/2 points
                // straight up.
                double a = -Math.PI / 2f;

                {
                    float x = (float) (this.center.x + (double) deepRadius * Math.cos(angleOffset + a));
                    float y = (float) (this.center.y + (double) deepRadius * Math.sin(angleOffset + a));

                    path.moveTo(x, y);
                }

                this.rectF.set(this.center.x - deepRadius, this.center.y - deepRadius, this.center.x + deepRadius, this.center.y + deepRadius);
                // The arc starts 0.3 rad clockwise of the top and sweeps 2(π − 0.3) rad (about
                // 325.6 degrees) clockwise, ending 0.3 rad counterclockwise of the top. The line
                // then runs to a tip 10 dp above the circle, and close returns to the start,
                // giving a teardrop.
                path.arcTo(this.rectF, (float) ((angleOffset + a) * 180d / Math.PI), (float) (2d * (Math.PI - angleOffset) * 180d / Math.PI));
                path.lineTo(this.center.x, this.center.y - deepRadius - 10f * density);
                path.close();

                this.fillPaint.setColor(Color.rgb(232, 232, 232));
                canvas.drawPath(path, this.fillPaint);
            }

            {
                Path path = this.paths.get(1);
                // The outline ring sits offset (5 dp) inside the hub edge and is stroked 1 dp
                // wide.
                path.addCircle(this.center.x, this.center.y, deepRadius - offset, Path.Direction.CW);

                this.strokePaint.setColor(Color.rgb(205, 205, 205));
                canvas.drawPath(path, this.strokePaint);
            }
        }
    }

    /**
     * Draws the wheel and runs the spin. Rotation is applied to this whole view with setRotation,
     * so the drawing code always works in unrotated angles.
     */
    private class HWMWheelControlView extends View {
        private Paint fillPaint = new Paint();
        private Paint strokePaint = new Paint();
        private java.util.List<Path> paths = new java.util.ArrayList<>();
        private Point center = new Point();
        private RectF rectF = new RectF();

        /**
         * Cleared on the first accepted tap, so later taps do nothing while it stays false.
         */
        private boolean canSpinWheel = true;

        private HWMIWheelControlView iWheelControlView;
        private int numberOfSlices;

        /**
         * Bisector angle of each slice, in radians in the unrotated frame, appended in slice order
         * by onDraw. getClosestSlice returns positions in this list.
         */
        private java.util.List<Double> sliceAngles = new java.util.ArrayList<>();

        /**
         * Spin start time and initial per-tick velocity are set together on a tap and read by
         * getRotationVelocity.
         */
        private Date startRotationDate;
        private double rotationAngleStart;
        private Handler rotationHandler;

        /**
         * The velocity the decay curve reaches when the elapsed value equals rotationFactor (10).
         */
        private static final double rotationVelocityAngleMin = 0.0001;

        /**
         * Accumulated rotation in degrees. Each tick adds the velocity and copies the sum into
         * setRotation.
         */
        private float wheelRotation;

        /**
         * One tick of the spin. The first run happens synchronously from onClick; after that it is
         * re-posted every 10 ms on rotationHandler until the stop branch is reached.
         */
        private Runnable rotationRunnable = new Runnable() {
            @Override
            public void run() {
                boolean shouldContinue = true;

                try {
                    double velocity = HWMWheelControlView.this.getRotationVelocity();

                    // Velocity is in degrees per tick, since it is added directly to the value
                    // passed to setRotation.
                    HWMWheelControlView.this.wheelRotation += velocity;
                    HWMWheelControlView.this.setRotation(HWMWheelControlView.this.wheelRotation);

                    if(HWMWheelControlView.this.iWheelControlView != null) {
                        HWMWheelControlView.this.iWheelControlView.updateText(HWMWheelControlView.this.getClosestSlice());
                    }

                    // Wheel has almost stopped: snap to the nearest slice
                    if(velocity < 0.05d) {
                        HWMWheelControlView.this.rotateToClosestSlice();
                        shouldContinue = false;
                    }
                } finally {
                    // Because the repost sits in finally, a throwing step still schedules the next
                    // tick unless the stop branch was reached first.
                    if(shouldContinue) {
                        HWMWheelControlView.this.rotationHandler.postDelayed(HWMWheelControlView.this.rotationRunnable, 10l);
                    }
                }
            }
        };

        public HWMWheelControlView(Context context, final HWMIWheelControlView iWheelControlView) {
            super(context);

            final float density = getResources().getDisplayMetrics().density;

            this.iWheelControlView = iWheelControlView;

            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setDither(true);
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setDither(true);
            this.strokePaint.setStrokeWidth(1.0f * density);
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeJoin(Paint.Join.ROUND);

            // The iWheelControlView argument must be non-null, since it is called here. The slice
            // count is read once and stays fixed for this view's lifetime.
            this.numberOfSlices = this.iWheelControlView.getNumberOfSlices();

            // Path pool: index 0 holds the background disc, indices 1 to 2n hold the two wedges
            // per slice.
            for(int i = 0; i < (this.numberOfSlices * 2 + 3); i++) {
                this.paths.add(new Path());
            }

            // A no-argument Handler binds to the constructing thread's looper, normally the UI
            // thread, so ticks run there and may touch the view.
            this.rotationHandler = new Handler();

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(HWMWheelControlView.this.canSpinWheel) {
                        HWMWheelControlView.this.canSpinWheel = false;

                        // Start time and speed must be set before run(), since the first tick
                        // reads them. The speed is the host's maximum scaled by
                        // HWMUtility.randomDoubleBetween(0.9, 1.1), so spins differ in length.
                        HWMWheelControlView.this.startRotationDate = new Date();
                        HWMWheelControlView.this.rotationAngleStart = iWheelControlView.getMaxAngularSpeed() * HWMUtility.randomDoubleBetween(0.9d, 1.1d);

                        HWMWheelControlView.this.rotationRunnable.run();
                    }
                }
            });

            this.postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawColor(Color.TRANSPARENT);

            final float density = getResources().getDisplayMetrics().density;

            float offset = 5f * density;

            float w = getWidth();
            float h = getHeight();

            w -= 2f * offset;
            h -= 2f * offset;

            w = Math.min(400f * density, w);
            h = Math.min(500f * density, h);

            float leftOffset = (getWidth() - w) / 2f;

            float radius = w / 2f;

            this.center.set((int) (radius + leftOffset), (int) (h / 2f + offset));

            if(this.iWheelControlView != null) {
                double angle = 0f;
                // Each slice spans 2π / n. With n = 8 that is 45 degrees, and slice 0 covers 0 to
                // 45 degrees clockwise from the 3 o'clock direction.
                double deltaAngle = 2 * Math.PI / this.numberOfSlices;

                {
                    Path path = this.paths.get(0);
                    path.addCircle(this.center.x, this.center.y, radius, Path.Direction.CW);

                    // The full-radius background disc shows as an outer rim around the wedges.
                    this.fillPaint.setColor(Color.rgb(0x9a, 0x8f, 0x79));
                    canvas.drawPath(path, this.fillPaint);
                }

                // Each slice is drawn twice: a darker outer ring, then the slice itself
                for(int i = 0; i < (this.numberOfSlices * 2); i++) {
                    // Pass i maps to slice floor(i/2), so passes 4 and 5 both draw slice 2.
                    int colorSlice = this.iWheelControlView.getColorForSlice((int)Math.floor(i / 2f));

                    float r = 0f;

                    {
                        Path path = this.paths.get(i + 1);

                        path.moveTo(this.center.x, this.center.y);

                        // The even pass reaches 8 dp inside the rim, in a shade from
                        // HWMUtility.manipulateColor with 0.8. The odd pass stops 16 dp inside, in
                        // the plain color, so an 8 dp band of the first wedge frames the second.
                        if((i % 2) == 0) {
                            this.fillPaint.setColor(HWMUtility.manipulateColor(colorSlice, 0.8f));
                            r = radius - 8f * density;
                        } else {
                            this.fillPaint.setColor(colorSlice);
                            r = radius - 16f * density;
                        }

                        {
                            float x = (float) (this.center.x + (double) r * Math.cos(angle));
                            float y = (float) (this.center.y + (double) r * Math.sin(angle));

                            path.lineTo(x, y);
                        }

                        this.rectF.set(this.center.x - r, this.center.y - r, this.center.x + r, this.center.y + r);
                        // The wedge runs from the center out along angle, then arcs deltaAngle
                        // clockwise. The sweep is converted to degrees, as arcTo expects.
                        path.arcTo(this.rectF, (float) ((angle) * 180d / Math.PI), (float) (180d * deltaAngle / Math.PI));

                        path.close();
                        canvas.drawPath(path, this.fillPaint);
                    }

                    // This runs only after the odd pass, which leaves r at the inner radius. The
                    // image goes at 70% of that radius on the slice bisector, is scaled from dp to
                    // pixels, and angle then advances to the next slice.
                    if((i % 2) == 1)
                    {
                        Size size = this.iWheelControlView.getImageSizeForSlice((int)Math.floor(i / 2f));

                        int x, y, imageWidth, imageHeight;

                        double boxAngle = angle + deltaAngle / 2d;

                        x = (int) (this.center.x + (r * 0.7d) * Math.cos(boxAngle));
                        y = (int) (this.center.y + (r * 0.7d) * Math.sin(boxAngle));

                        imageWidth = (int) (size.getWidth() * density);
                        imageHeight = (int) (size.getHeight() * density);

                        // getImageForSlice must return a drawable resource id; the drawable is
                        // centered on (x, y).
                        Drawable drawable = this.getResources().getDrawable(this.iWheelControlView.getImageForSlice((int)Math.floor(i / 2f)), null);
                        drawable.setBounds((int) (x - imageWidth / 2f), (int) (y - imageHeight / 2f), (int) (x + imageWidth / 2f), (int) (y + imageHeight / 2f));
                        drawable.draw(canvas);

                        // Example: with n = 4 the recorded angles are π/4, 3π/4, 5π/4 and 7π/4.
                        this.sliceAngles.add(boxAngle);

                        angle += deltaAngle;
                    }
                }
            }
        }

        // Exponentially decaying angular velocity since the spin started
        private double getRotationVelocity() {
            Date currentDate = new Date();

            double elapsedTime = HWMUtility.getElapsedTimeBetweenDate(currentDate, this.startRotationDate);

            double rotationStart = this.rotationAngleStart;

            double rotationFactor = 10.0d;
            double x0 = 0.8f;

            // a and b make the curve equal rotationStart at elapsed 0 and rotationVelocityAngleMin
            // at elapsed 10. Example with rotationStart 20: after 0.8 the velocity is about 20/e ≈
            // 7.4, and it falls below the 0.05 stop threshold near 0.8·ln(400) ≈ 4.8, in the units
            // of HWMUtility.getElapsedTimeBetweenDate.
            double a = (rotationStart - rotationVelocityAngleMin) / (1.0d - Math.exp(-rotationFactor / x0));
            double b = rotationStart - a;

            double y = a * Math.exp(-elapsedTime / x0) + b;

            return y;
        }

        private int getClosestSlice() {
            // Returns 0 when sliceAngles is empty; on ties the earlier index wins because of the
            // strict comparison.
            int index = 0;
            double closestAngle = -1.0d;

            double startAngle = Math.toRadians(this.getRotation());

            // The pointer is fixed at the top, 3π/2 on screen, and a view rotated clockwise by θ
            // shows its local angle 3π/2 − θ there. Example: rotation 90° gives π, which with four
            // slices is equally far from 3π/4 and 5π/4, so index 1 is returned.
            startAngle = getNormalizeAngle((Math.PI * 1.5d) - startAngle);

            for(int i = 0; i < this.sliceAngles.size(); i++) {
                double angle = this.sliceAngles.get(i);

                double angleDifference = Math.abs(angle - startAngle);

                if(closestAngle == -1.0d || angleDifference < closestAngle) {
                    index = i;
                    closestAngle = angleDifference;
                }
            }

            return index;
        }

        /**
         * Reports the reward before the snap animation starts. The animation turns the shorter way
         * between two values in [0, 360). That turn can be negative, so the final
         * move may run backwards.
         */
        private void rotateToClosestSlice() {
            int index = this.getClosestSlice();

            // Needs a non-empty sliceAngles, since get on an empty list throws.
            double angle = this.sliceAngles.get(index);

            if(this.iWheelControlView != null) {
                this.iWheelControlView.giveCoinReward(index);
            }

            float current = (float) Math.toDegrees(this.getNormalizeAngle(Math.toRadians(this.getRotation())));
            // The target rotation puts the chosen bisector under the pointer, inverting the
            // mapping used in getClosestSlice.
            float rotate = (float) Math.toDegrees(this.getNormalizeAngle((Math.PI * 1.5d) - angle));

            // Example: a current of 350 and a target of 10 give delta −340, which wraps to +20.
            float delta = rotate - current;
            if(delta > 180f) {
                delta -= 360f;
            } else if(delta < -180f) {
                delta += 360f;
            }

            // animate() changes the view rotation, not wheelRotation, over 300 ms at constant
            // speed.
            this.animate().rotationBy(delta).setDuration(300l).setInterpolator(new LinearInterpolator()).start();
        }

        /**
         * Removes whole turns by truncating the quotient toward zero, then adds 2π to negatives.
         * Example: −7 rad becomes about −0.717 and then 5.566, while 7 rad becomes about 0.717.
         */
        private double getNormalizeAngle(double alpha) {
            double twoPi = 2.0d * Math.PI;
            double div = alpha / twoPi;
            alpha -= (int) div * 2 * Math.PI;

            if(alpha < 0.0d) {
                alpha = twoPi + alpha;
            }

            return alpha;
        }
    }

    /**
     * Host callbacks. getNumberOfSlices is read once at construction, and the color, image size
     * (in dp) and image resource calls run per slice on every draw. getMaxAngularSpeed is read on
     * each accepted tap, updateText receives the slice index every tick, and giveCoinReward is
     * called when the spin settles.
     */
    public interface HWMIWheelControlView {
        int getColorForSlice(int index);

        Size getImageSizeForSlice(int index);

        int getImageForSlice(int index);

        int getNumberOfSlices();

        float getMaxAngularSpeed();

        void updateText(int index);

        void giveCoinReward(int index);
    }
}
