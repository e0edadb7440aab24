// Stand-in for haibin CalendarView: a month grid (weeks from Sunday) that opens on today's month,
// marks the scheme dates with a dot in their colour, circles the selected day, selects a day on a
// tap (calling the listener) and changes month on a horizontal swipe.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    /**
     * The stub has no date range, so it never calls onCalendarOutOfRange; the library calls it for
     * a tap on a day outside its range.
     */
    public interface OnCalendarSelectListener {

        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int mCurYear, mCurMonth, mCurDay;
    private int mYear, mMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    private OnCalendarSelectListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mCurYear = today.get(java.util.Calendar.YEAR);
        mCurMonth = today.get(java.util.Calendar.MONTH) + 1;
        mCurDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        mYear = mCurYear;
        mMonth = mCurMonth;
        mSelected = day(mCurYear, mCurMonth, mCurDay);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return mCurYear;
    }

    /** 1-12. */
    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    /** Shows today's month again and selects today. */
    public void scrollToCurrent() {
        mYear = mCurYear;
        mMonth = mCurMonth;
        select(day(mCurYear, mCurMonth, mCurDay), false);
    }

    /** The marked days, keyed by their toString(). */
    public void setSchemeDate(Map<String, Calendar> dates) {
        mSchemeDates = dates != null ? dates : new HashMap<>();
        invalidate();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (7 * rowHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, rowH = getHeight() / 7f;
        mPaint.setTextSize(rowH * 0.35f);
        for (int i = 0; i < 7; i++) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), rowH * 0.6f, mPaint);
        }
        int offset = firstWeekday(), days = daysInMonth();
        // Only the shown month's days are drawn, whereas the library by default also fills the
        // grid with days of the neighbouring months.
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = cellW * (cell % 7 + 0.5f), cy = rowH * (cell / 7 + 1.5f);
            Calendar c = day(mYear, mMonth, d);
            boolean selected = c.toString().equals(mSelected.toString());
            if (selected) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.45f, mPaint);
            }
            Calendar scheme = mSchemeDates.get(c.toString());
            if (scheme != null) {
                mPaint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + rowH * 0.3f, rowH * 0.06f, mPaint);
            }
            boolean today = mYear == mCurYear && mMonth == mCurMonth && d == mCurDay;
            mPaint.setColor(today ? Color.RED : Color.BLACK);
            canvas.drawText(String.valueOf(d), cx, cy + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > getWidth() / 4f) {
                // Months change without bound here, whereas the library stops at the ends of its
                // year range.
                mMonth += dx < 0 ? 1 : -1;
                if (mMonth > 12) { mMonth = 1; mYear++; }
                if (mMonth < 1) { mMonth = 12; mYear--; }
                invalidate();
            } else {
                int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
                int d = row * 7 + (int) (event.getX() / (getWidth() / 7f)) - firstWeekday() + 1;
                if (row >= 0 && d >= 1 && d <= daysInMonth()) select(day(mYear, mMonth, d), true);
            }
        }
        return true;
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        invalidate();
        if (mListener != null) mListener.onCalendarSelect(calendar, isClick);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    /** 0 = Sunday: the column of the shown month's first day. */
    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float rowHeight() {
        return 44 * getResources().getDisplayMetrics().density;
    }
}
