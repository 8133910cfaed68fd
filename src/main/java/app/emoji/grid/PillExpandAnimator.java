/*
 * Draws a dot that stretches into a horizontal pill over 200 ms and can shrink back. configure
 * sets the diameter and the x positions the two ends move toward. setPos draws a full circle at a
 * point, and the ObjectAnimator drives setExpandPercentage by reflection, rebuilding the path each
 * frame and invalidating mainDrawingView. The expanded flag keeps repeated expand or collapse
 * calls from restarting the animation.
 */
package app.emoji.grid;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.android.contacts.test.NeededForReflection;
import com.lantavel.anims.PathAnimNode;

/**
 * Animates a dot that stretches into a "pill" between a start and an end center.
 */

public class PillExpandAnimator extends PathAnimNode {

    ObjectAnimator expandAnimator;
    float dotSize = 0f;
    RectF dotBounds = new RectF();
    RectF arcBounds = new RectF();
    float startCenter, endCenter;
    boolean ready = false;
    boolean expanded = false;
    boolean configured = false;



    public PillExpandAnimator() {
        path = new Path();
        // The property name must match setExpandPercentage, which the animator finds by
        // reflection; renaming either breaks the animation.
        expandAnimator = ObjectAnimator.ofFloat(this, "expandPercentage", 0f, 1f);
        expandAnimator.setDuration(200);
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Must run before expand; with the default dotSize of 0 every shape is empty.
     */
    public void configure(int dotSize, float startCenter, float endCenter) {
        this.dotSize = dotSize;
        dotBounds.set(0, 0, this.dotSize, this.dotSize);
        this.startCenter = startCenter;
        this.endCenter = endCenter;
        configured = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    @Override
    public void setPos(float x, float y) {
        super.setPos(x, y);
        // Full circle of diameter dotSize centered on the point, e.g. dotSize 10 at (50, 20) gives
        // bounds 45–55 by 15–25.
        arcBounds.set(this.x - dotSize / 2, this.y - dotSize / 2, this.x + dotSize / 2, this.y + dotSize / 2);
        path.reset();
        path.addArc(arcBounds, 0f, 360f);
        if (mainDrawingView != null) {
            mainDrawingView.invalidate();
        }
    }

    public void expand(float x, float y) {
        if (expanded) return;

        setPos(x, y);
        expandAnimator.start();
        expanded = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Moves each end from x toward its target. With x 100, start 60, end 180 and 0.5, the ends sit
     * at 80 and 140: a left half-circle at 80 (arc from 90° for 180°), a rectangle 80–140, and a
     * right half-circle at 140.
     */
    @NeededForReflection
    void setExpandPercentage(float percentage) {
        path.reset();

        float startCirc = x + (startCenter - x) * percentage;
        float endCirc = x + (endCenter - x) * percentage;

        arcBounds.set(startCirc - dotSize / 2, y - dotSize / 2, startCirc + dotSize / 2, y + dotSize / 2);
        path.addArc(arcBounds, 90f, 180f);

        path.addRect(startCirc, y - dotSize / 2, endCirc, y + dotSize / 2, Path.Direction.CCW);

        arcBounds.set(endCirc - dotSize / 2, y - dotSize / 2, endCirc + dotSize / 2, y + dotSize / 2);
        path.addArc(arcBounds, 270f, 180f);

        if (mainDrawingView != null) {
            mainDrawingView.invalidate();
        }
    }

    /**
     * reverse runs back from the current fraction, so a collapse during expansion shrinks from
     * where it was.
     */
    public void collapse(float x, float y) {
        if (!expanded) return;

        setPos(x, y);
        expanded = false;
        expandAnimator.reverse();
    }
}
