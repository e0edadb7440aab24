// Stand-in for EasyFlipView: a FrameLayout with two children, child 0 the back side and child 1
// the front side. The front shows first; flipTheView swaps which side is visible (no animation).
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    private boolean mFrontShown = true;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    /** Shows the other side; the animation flag is accepted and ignored. */
    public void flipTheView(boolean withAnimation) {
        mFrontShown = !mFrontShown;
        showSide();
    }

    private void showSide() {
        if (getChildCount() < 2) return;
        getChildAt(0).setVisibility(mFrontShown ? View.GONE : View.VISIBLE);
        getChildAt(1).setVisibility(mFrontShown ? View.VISIBLE : View.GONE);
    }
}
