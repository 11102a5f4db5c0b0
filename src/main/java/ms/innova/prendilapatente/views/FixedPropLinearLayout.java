/*
 * Keeps a layout at a 9:16 portrait proportion inside the space offered plus the action bar
 * height, capped at a width from a dimension resource. Every constructor calls init, which reads
 * the cap before any measure pass needs it. onMeasure picks the largest 9:16 box that fits and
 * shrinks it to the cap. For LinearLayout or RelativeLayout parents it then writes that size into
 * the layout params with a negative top margin of the action bar height, shifting the box up by
 * that amount.
 */
package ms.innova.prendilapatente.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class FixedPropLinearLayout extends LinearLayout {

    /**
     * Width cap in pixels, which stays 0 until init runs.
     */
    int maxWidth = 0;

    public FixedPropLinearLayout(Context context) {
        super(context);
        init();
    }

    public FixedPropLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedPropLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedPropLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        maxWidth = getResources().getDimensionPixelSize(R.dimen.fixedproplinearlayout_maxs_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The action bar height from the application's data holder is added here, matching the
        // negative top margin applied below.
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) + PlpApplication.getDataHolderInstance().actionBarHeight;
        // keep a 9:16 width to height ratio
        int newWidth = (int) (parentHeight * (0.5625));
        int newHeight;
        // Example: 1080 by 1920 offered with a 144 action bar gives height 2064 and width 1161,
        // which is not under 1080, so the else branch yields 1080 by 1919, since the 16/9 factor
        // truncates.
        if(newWidth < parentWidth) {
            newHeight = parentHeight;
        } else {
            newHeight = (int) (parentWidth * (1.77777777));
            newWidth = parentWidth;
        }

        // With a cap of 720, for instance, 1080 by 1919 becomes 720 by 1279.
        if(newWidth > maxWidth) {
            newWidth = maxWidth;
            newHeight = (int) (newWidth * (1.77777777));
        }

        setMeasuredDimension(newWidth, newHeight);

        if(getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) getLayoutParams();
            llp.height = newHeight;
            llp.width = newWidth;
            // setMargins replaces all four margins, so any margins set in the layout XML are
            // overwritten.
            llp.setMargins(0, -PlpApplication.getDataHolderInstance().actionBarHeight, 0, 0);
            setLayoutParams(llp);
        } else if(getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) getLayoutParams();
            llp.height = newHeight;
            llp.width = newWidth;
            llp.setMargins(0, -PlpApplication.getDataHolderInstance().actionBarHeight, 0, 0);
            setLayoutParams(llp);
        }

        // The children are measured against the computed size, which the super call keeps.
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }
}
