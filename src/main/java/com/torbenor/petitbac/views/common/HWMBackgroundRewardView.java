/*
 * Draws a sunburst of twenty filled wedges in one colour, radiating from the view's centre and
 * turned by a new random angle on every draw. Wedges and gaps alternate at 9 degrees each, so half
 * of the full turn around the centre is filled.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.torbenor.petitbac.utility.HWMUtility;

public class HWMBackgroundRewardView extends View {

    private Paint fillPaint;
    private Path path;
    private Point center;

    public HWMBackgroundRewardView(Context context, int color) {
        super(context);
        center = new Point();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        path = new Path();
        // Requests a first draw; the sizes are read from getWidth and getHeight when drawing.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        int width = this.getWidth();
        int height = this.getHeight();
        int numberOfTrianglesTaken = 20;
        // π/20 gives 9 degrees per wedge; stepping by twice that, 18 degrees, spreads the 20
        // wedges evenly over 360 degrees.
        double angleSize = (Math.PI / numberOfTrianglesTaken);
        double randomAngle = HWMUtility.randomDoubleBetween(0, Math.PI * 2);
        // Half the diagonal, so the rays reach at least the corners; e.g. a 400 by 300 view gives
        // sqrt(200² + 150²) = 250 px.
        double hypoenuse = Math.sqrt(Math.pow(width / 2.0f, 2) + Math.pow(height / 2.0f, 2));
        center.set((int) (width / 2.0f), (int) (height / 2.0f));

        // clear the rays of the previous draw
        path.reset();

        for(int i = 0; i < numberOfTrianglesTaken; i++) {
            double beforeAngle = randomAngle+(i*angleSize*2);
            double centerAngle = beforeAngle+angleSize;

            // Each wedge is a triangle from the centre to the points at beforeAngle and at
            // beforeAngle plus 9 degrees, at the half-diagonal radius.
            path.moveTo(center.x, center.y);
            path.lineTo((float)(center.x+(Math.cos(beforeAngle)*hypoenuse)), (float)(center.y+(Math.sin(beforeAngle)*hypoenuse)));
            path.lineTo((float)(center.x+(Math.cos(centerAngle)*hypoenuse)), (float)(center.y+(Math.sin(centerAngle)*hypoenuse)));
            path.close();

            canvas.drawPath(path, fillPaint);
        }

    }
}
