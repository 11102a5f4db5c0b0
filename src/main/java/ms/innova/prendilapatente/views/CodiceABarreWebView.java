/*
 * Sizes a WebView to the full width its parent offers and a height of one fifth of that width,
 * ignoring the height offered. onMeasure sets the measured size and copies it into the layout
 * params when the parent is a LinearLayout or RelativeLayout. It then hands exact specs to the
 * WebView's own measuring so that it lands on the same size.
 */
package ms.innova.prendilapatente.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CodiceABarreWebView extends WebView {

    public CodiceABarreWebView(Context context) {
        super(context);
    }

    public CodiceABarreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodiceABarreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CodiceABarreWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is read and its mode is ignored, so a spec whose size is
        // 0 gives a 0 by 0 view.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newWidth = parentWidth;
        // height is a fixed fifth of the width
        int newHeight = (int) (parentWidth*0.2F);

        // Example: a 1080 px wide spec gives 1080 by 216, the float product being truncated.
        setMeasuredDimension(newWidth, newHeight);

        // Under any other parent type the layout params are left untouched and only the measured
        // size changes.
        if(getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) getLayoutParams();
            llp.height = newHeight;
            llp.width = newWidth;
            setLayoutParams(llp);
        } else if(getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) getLayoutParams();
            llp.height = newHeight;
            llp.width = newWidth;
            setLayoutParams(llp);
        }

        // The super call measures to the computed size, so it keeps it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }
}
