// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library with its local paging additions): the pulling base view.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout that holds the refreshable view between a header (revealed by pulling
 * down at the top) and a footer (revealed by pulling up at the bottom). Releasing past the
 * indicator's height starts a refresh: pull-down asks for page 1, pull-up for the page after the
 * current one. {@link #onRefreshComplete()} ends the refresh.
 *
 * <p>Paging: {@code curPageNo} is the page last loaded. A pull-down requests page 1 and a pull-up
 * {@code curPageNo + 1}. Giving the result counts ({@link #setmCurCount} = page size,
 * {@link #setmTotalCount} = total items, or {@link #setMaxPageNo}) marks the requested page as
 * loaded. {@link #setCurPageNo(int)} called before any result (a failed or empty load) names the
 * page that failed, so the next pull-up asks for that page again; called after a result it sets
 * the loaded page directly. {@link #isClearData()} tells, after {@link #onRefreshComplete()},
 * whether the load that just ended was a first-page load (pull-down or a load of the caller's own)
 * whose rows replace the list.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    private static final float FRICTION = 2.0f;
    private static final int INDICATOR_HEIGHT_DP = 60;
    private static final int SCROLL_DURATION_MS = 200;

    private T mRefreshableView;
    private Indicator mHeader;
    private Indicator mFooter;
    private boolean mLayoutReady;
    private Mode mMode;
    private int mTouchSlop;
    private int mIndicatorHeight;

    private boolean mIsBeingDragged;
    private boolean mDraggingFromStart;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionY;
    private boolean mRefreshing;
    private ValueAnimator mScrollAnimator;

    private int mCurPageNo;
    private int mRequestPageNo;
    private int mMaxPageNo;
    private int mCurCount;
    private int mTotalCount;
    private boolean mPagingByCount;
    private boolean mPendingClearData;
    private boolean mClearData;
    private boolean mResultGiven;
    private boolean mLoadEnded;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mMode = Mode.BOTH;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = Math.round(INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        mCurPageNo = 1;
        mRequestPageNo = 1;
        mTotalCount = -1;
        mPendingClearData = true;
        mClearData = true;

        mHeader = new Indicator(context, true);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
        headerParams.topMargin = -mIndicatorHeight;
        super.addView(mHeader, -1, headerParams);

        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooter = new Indicator(context, false);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
        footerParams.bottomMargin = -mIndicatorHeight;
        super.addView(mFooter, -1, footerParams);
        mLayoutReady = true;
    }

    /** Builds the view that scrolls the content (called once, from the constructor). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether a refresh listener is set; without one a pull only springs back. */
    protected abstract boolean hasRefreshListener();

    protected abstract void dispatchPullDownToRefresh(int pageNo);

    protected abstract void dispatchPullUpToRefresh(int pageNo);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children declared inside this view in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!mLayoutReady) {
            super.addView(child, index, params);
            return;
        }
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view is not a ViewGroup");
        }
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.BOTH : mode;
        if (mMode == Mode.DISABLED && !mRefreshing) {
            mIsBeingDragged = false;
            smoothScrollTo(0);
        }
    }

    // ---------------------------------------------------------------- paging

    public int getCurPageNo() {
        return mCurPageNo;
    }

    /**
     * Before any result was given for the current load, {@code pageNo} is the page that failed and
     * the next pull-up asks for it again; afterwards it is the page now loaded.
     */
    public void setCurPageNo(int pageNo) {
        mCurPageNo = mResultGiven ? pageNo : pageNo - 1;
    }

    public int getMaxPageNo() {
        if (mPagingByCount && mCurCount > 0 && mTotalCount >= 0) {
            return (mTotalCount + mCurCount - 1) / mCurCount;
        }
        return mMaxPageNo;
    }

    public void setMaxPageNo(int maxPageNo) {
        mMaxPageNo = maxPageNo;
        mPagingByCount = false;
        markResultGiven();
    }

    /** Items per page of the load just finished. */
    public void setmCurCount(int curCount) {
        mCurCount = curCount;
        mPagingByCount = true;
        markResultGiven();
    }

    /** Total number of items the server holds. */
    public void setmTotalCount(int totalCount) {
        mTotalCount = totalCount;
        mPagingByCount = true;
        markResultGiven();
    }

    public boolean isClearData() {
        return mClearData;
    }

    private void markResultGiven() {
        if (!mResultGiven || mLoadEnded) {
            mResultGiven = true;
            mLoadEnded = false;
            mCurPageNo = mRequestPageNo;
        }
    }

    private boolean hasMorePages() {
        if (mPagingByCount) {
            return mCurCount <= 0 || mTotalCount < 0 || (long) mCurPageNo * mCurCount < mTotalCount;
        }
        if (mMaxPageNo > 0) {
            return mCurPageNo < mMaxPageNo;
        }
        return true;
    }

    /** Ends the running refresh (if any) and hides the indicator. */
    public final void onRefreshComplete() {
        mClearData = mPendingClearData;
        // Until the next pull, a load started by the caller itself is a first-page load.
        mPendingClearData = true;
        mRequestPageNo = 1;
        // The result stays given until the next pull (or result) starts a new load.
        mLoadEnded = true;
        if (mRefreshing) {
            mRefreshing = false;
            smoothScrollTo(0);
        }
    }

    private void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        mResultGiven = false;
        mLoadEnded = false;
        if (fromStart) {
            mHeader.showRefreshing();
            smoothScrollTo(-mIndicatorHeight);
            mRequestPageNo = 1;
            mPendingClearData = true;
            dispatchPullDownToRefresh(mRequestPageNo);
        } else {
            mFooter.showRefreshing();
            smoothScrollTo(mIndicatorHeight);
            mRequestPageNo = mCurPageNo + 1;
            mPendingClearData = false;
            dispatchPullUpToRefresh(mRequestPageNo);
        }
    }

    // ---------------------------------------------------------------- touch

    private boolean isPullEnabled() {
        return mMode != Mode.DISABLED;
    }

    private boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    private void checkStartDrag(MotionEvent ev) {
        float y = ev.getY();
        float dy = y - mLastMotionY;
        float dx = ev.getX() - mInitialMotionX;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                mLastMotionY = y;
                mIsBeingDragged = true;
                mDraggingFromStart = true;
                mHeader.showPull();
            } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                mLastMotionY = y;
                mIsBeingDragged = true;
                mDraggingFromStart = false;
                mFooter.showPull();
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = mLastMotionY = ev.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mRefreshing) {
            checkStartDrag(ev);
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mRefreshing) {
                    return false;
                }
                mInitialMotionX = ev.getX();
                mInitialMotionY = mLastMotionY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && !mRefreshing) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = ev.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRelease();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullEvent() {
        float delta = mInitialMotionY - mLastMotionY;
        int value = mDraggingFromStart
                ? Math.round(Math.min(delta, 0) / FRICTION)
                : Math.round(Math.max(delta, 0) / FRICTION);
        cancelScrollAnimation();
        scrollTo(0, value);
        if (mDraggingFromStart) {
            if (-value >= mIndicatorHeight) mHeader.showRelease(); else mHeader.showPull();
        } else if (!hasMorePages()) {
            mFooter.showNoMore();
        } else {
            if (value >= mIndicatorHeight) mFooter.showRelease(); else mFooter.showPull();
        }
    }

    private void onRelease() {
        boolean pastIndicator = Math.abs(getScrollY()) >= mIndicatorHeight;
        if (pastIndicator && hasRefreshListener() && (mDraggingFromStart || hasMorePages())) {
            startRefreshing(mDraggingFromStart);
        } else {
            smoothScrollTo(0);
        }
    }

    private void cancelScrollAnimation() {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    private void smoothScrollTo(int y) {
        cancelScrollAnimation();
        if (getScrollY() == y) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(SCROLL_DURATION_MS);
        animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        mScrollAnimator = animator;
        animator.start();
    }

    /** The header or footer: a spinner and a line of text. */
    private static final class Indicator extends LinearLayout {
        private final boolean mIsHeader;
        private final ProgressBar mProgress;
        private final TextView mLabel;

        Indicator(Context context, boolean isHeader) {
            super(context);
            mIsHeader = isHeader;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.GRAY);
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            mLabel.setPadding(pad, 0, pad, 0);
            addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            showPull();
        }

        void showPull() {
            mProgress.setVisibility(GONE);
            mLabel.setText(mIsHeader ? "Pull down to refresh" : "Pull up to load more");
        }

        void showRelease() {
            mProgress.setVisibility(GONE);
            mLabel.setText(mIsHeader ? "Release to refresh" : "Release to load more");
        }

        void showRefreshing() {
            mProgress.setVisibility(VISIBLE);
            mLabel.setText(mIsHeader ? "Refreshing\u2026" : "Loading\u2026");
        }

        void showNoMore() {
            mProgress.setVisibility(GONE);
            mLabel.setText("No more data");
        }
    }
}
