/*
 * Animates a ProgressBar's primary and secondary progress from the values it held at construction
 * toward the given targets, setting both on every frame.
 */
package com.zaltevo.guessmore.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation{
	
	private final float from1;
    private final float from2;
    private final float to1;
    private final float to2;
 
	private ProgressBar progressBar;
 
    public ProgressBarAnimation(ProgressBar pb, float to1, float to2) {
        this.progressBar = pb;
        // Start values are read here, when the animation is built, not when it starts running.
        this.from1 = pb.getProgress();
        this.from2 = pb.getSecondaryProgress();
        this.to1 = to1;
        this.to2 = to2;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend, e.g. from1 20, to1 80, interpolatedTime 0.5 gives 50; the int cast
        // truncates fractions.
        float value1 = from1 + (to1 - from1) * interpolatedTime;
        progressBar.setProgress((int) value1);
        float value2 = from2 + (to2 - from2) * interpolatedTime;
        progressBar.setSecondaryProgress((int) value2);
    }

}
