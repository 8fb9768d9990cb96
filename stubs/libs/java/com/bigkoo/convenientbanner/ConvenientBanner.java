// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.x API): an image banner that turns its pages by itself.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of pages made by holders from a creator, one page per data item, with a row of
 * indicator dots over its bottom edge. {@link #startTurning(long)} moves to the next page every
 * so many milliseconds (wrapping to the first page when {@code canLoop}) until
 * {@link #stopTurning()}; a finger on the banner pauses it. Clicking a page tells the listener the
 * page's index in the data list.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** Where the indicator dots sit along the bottom edge. */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    private final List<ImageView> mIndicatorViews = new ArrayList<>();
    private int[] mIndicatorRes;
    private PageIndicatorAlign mIndicatorAlign = PageIndicatorAlign.CENTER_HORIZONTAL;

    private CBViewHolderCreator<?> mHolderCreator;
    private List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private boolean mCanLoop = true;

    private boolean mTurning;
    private boolean mPausedByTouch;
    private long mTurningInterval;
    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (!mTurning) {
                return;
            }
            int count = mData.size();
            if (count > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= count) {
                    next = mCanLoop ? 0 : count - 1;
                }
                // Wrapping back to page 0 is a jump without animation; the library's own looping
                // pager instead keeps scrolling forward through repeated copies of the pages.
                mViewPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, mTurningInterval);
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new BannerPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });

        mIndicatorContainer = new LinearLayout(context);
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicatorContainer, indicatorLayoutParams());
    }

    /** Shows one page per item of {@code data}, each made by a holder from {@code holderCreator}. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<?> holderCreator, List<T> data) {
        mHolderCreator = holderCreator;
        mData = data == null ? new ArrayList<T>() : data;
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mViewPager.setCurrentItem(0, false);
        if (mIndicatorRes != null) {
            setPageIndicator(mIndicatorRes);
        }
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /** One dot per page: {@code res[0]} for the other pages, {@code res[1]} for the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        mIndicatorRes = res;
        mIndicatorContainer.removeAllViews();
        mIndicatorViews.clear();
        if (res == null || res.length < 2) {
            return this;
        }
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, pad, pad, pad);
            mIndicatorContainer.addView(dot, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mIndicatorViews.add(dot);
        }
        updateIndicators(mViewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        mIndicatorAlign = align == null ? PageIndicatorAlign.CENTER_HORIZONTAL : align;
        mIndicatorContainer.setLayoutParams(indicatorLayoutParams());
        return this;
    }

    public boolean isCanLoop() {
        return mCanLoop;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    /** Moves to the next page every {@code autoTurningTime} ms; safe before any page is set. */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        mTurningInterval = Math.max(1L, autoTurningTime);
        mTurning = true;
        postDelayed(mTurnTask, mTurningInterval);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        mPausedByTouch = false;
        removeCallbacks(mTurnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mTurning) {
            removeCallbacks(mTurnTask);
            mPausedByTouch = true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPausedByTouch) {
            mPausedByTouch = false;
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, mTurningInterval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning && !mPausedByTouch) {
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, mTurningInterval);
        }
    }

    private LayoutParams indicatorLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        switch (mIndicatorAlign) {
            case ALIGN_PARENT_LEFT:
                lp.addRule(ALIGN_PARENT_LEFT);
                break;
            case ALIGN_PARENT_RIGHT:
                lp.addRule(ALIGN_PARENT_RIGHT);
                break;
            default:
                lp.addRule(CENTER_HORIZONTAL);
                break;
        }
        int margin = Math.round(6 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    private void updateIndicators(int current) {
        if (mIndicatorRes == null || mIndicatorRes.length < 2) {
            return;
        }
        for (int i = 0; i < mIndicatorViews.size(); i++) {
            mIndicatorViews.get(i).setImageResource(i == current ? mIndicatorRes[1] : mIndicatorRes[0]);
        }
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mHolderCreator == null ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
            Context context = container.getContext();
            View page = holder.createView(context);
            holder.UpdateUI(context, position, mData.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
