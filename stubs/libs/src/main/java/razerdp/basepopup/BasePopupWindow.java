// Stand-in for razerdp BasePopup 2.x: shows the view from onCreateContentView in an
// android.widget.PopupWindow over the whole window, placed by the popup gravity on a dimmed cover;
// a tap on the cover or Back dismisses it. OnBeforeShowCallback runs before each show (returning
// false cancels it) and OnDismissListener after each dismiss.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    public interface OnBeforeShowCallback {

        boolean onBeforeShow(View contentView, View anchorView, boolean hasShowAnimate);
    }

    public static abstract class OnDismissListener {

        public abstract void onDismiss();
    }

    private final Context mContext;
    private FrameLayout mCover;
    private View mContentView;
    private PopupWindow mWindow;
    private int mPopupGravity = Gravity.CENTER;
    private OnBeforeShowCallback mOnBeforeShowCallback;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
    }

    /** The popup's content, created once, before its first show. */
    public abstract View onCreateContentView();

    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public void showPopupWindow() {
        if (mWindow == null) {
            mContentView = onCreateContentView();
            mCover = new FrameLayout(mContext);
            mCover.setBackgroundColor(0x66000000);
            mCover.setOnClickListener(v -> dismiss());
            mContentView.setClickable(true);
            mWindow = new PopupWindow(mCover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOnDismissListener(() -> {
                if (mOnDismissListener != null) mOnDismissListener.onDismiss();
            });
        }
        if (mWindow.isShowing()) return;
        if (mOnBeforeShowCallback != null && !mOnBeforeShowCallback.onBeforeShow(mContentView, null, false)) return;
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        mCover.removeAllViews();
        mCover.addView(mContentView, new FrameLayout.LayoutParams(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, mPopupGravity));
        mWindow.showAtLocation(activity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        if (mWindow != null && mWindow.isShowing()) mWindow.dismiss();
    }

    /** The dismiss animation flag is accepted and ignored. */
    public void dismiss(boolean animateDismiss) {
        dismiss();
    }

    public int getPopupGravity() {
        return mPopupGravity;
    }

    /** Where the content stands in the window (a Gravity value). */
    public void setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback callback) {
        mOnBeforeShowCallback = callback;
    }

    public OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    private Activity activity() {
        Context c = mContext;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
