// Stand-in for Flipboard BottomSheet: a FrameLayout around the screen content that shows a sheet
// view at its bottom over a dimmed cover; a tap on the cover dismisses the sheet (removes it).
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View mCover;
    private View mSheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in shows the whole sheet at once; accepted and ignored. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
    }

    /** Shows sheetView at the bottom, in place of the sheet showing now, if any. */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        mCover = new View(getContext());
        mCover.setBackgroundColor(0x66000000);
        mCover.setOnClickListener(v -> dismissSheet());
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSheet = sheetView;
        int height = sheetView.getLayoutParams() != null ? sheetView.getLayoutParams().height : LayoutParams.WRAP_CONTENT;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (mSheet == null) return;
        removeView(mSheet);
        removeView(mCover);
        mSheet = null;
        mCover = null;
    }
}
