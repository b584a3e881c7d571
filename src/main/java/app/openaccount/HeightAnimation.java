/*
 * Animates a view's layout height on each frame as the start height plus the change scaled by the
 * interpolated time, and requests a layout after every step.
 */
package app.openaccount;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    final int heightChange;
    View view;
    int startHeight;

    public HeightAnimation(View layout, int targetHeight, int startHeight) {
        this.view = layout;
        // targetHeight is used as an amount of change, not as an end height: startHeight 100 with
        // targetHeight 50 ends at 150.
        this.heightChange = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The int cast truncates. Halfway through, 100 + 50 * 0.5 gives 125.
        int newHeight = (int) (startHeight + heightChange * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
