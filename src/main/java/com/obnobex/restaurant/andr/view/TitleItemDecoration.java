/*
 * Draws a 100-pixel grey title band above each visible row that starts a new tag group in a list
 * of AreaCode items. getItemOffsets reserves 100 pixels of top space for exactly those rows, and
 * onDrawOver paints the band into that space. Both methods therefore apply the same test: the row
 * is at position 0, or its tag differs from the previous row's. The bands scroll with their rows
 * instead of sticking.
 */
package com.obnobex.restaurant.andr.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnobex.restaurant.andr.bean.AreaCode;

import java.util.List;

public class  TitleItemDecoration extends RecyclerView.ItemDecoration {

    private List<AreaCode> mItems;
    /** 画笔 */
    private Paint mPaint;

    public TitleItemDecoration(List<AreaCode> items) {
        this.mItems = items;
    }

    /**
     * Throws for a null or empty list; the position itself is not range-checked here.
     */
    private AreaCode getCitys(int position) {
        if (mItems != null && mItems.size() > 0)
            return mItems.get(position);
        else
            throw new NullPointerException("检查 mItems 数据");
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only children currently attached are visited. Each child's adapter position comes from
        // the layout manager, not from the loop index.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getLayoutManager().getPosition(child);
            if (position == 0) {
                int bottom = child.getTop();
                // The band fills the gap between top - 100 and the child's top, which
                // getItemOffsets opened.
                int top = bottom - 100;
                Rect rect = new Rect(left, top, right, top + 100);
                draweTitle(c, getCitys(position).getTag(), rect);
            }else {
                if (!getCitys(position).getTag().equals(getCitys(position - 1).getTag())) {
                    int bottom = child.getTop();
                    int top = bottom - 100;
                    Rect rect = new Rect(left, top, right, top + 100);
                    draweTitle(c, getCitys(position).getTag(), rect);
                }
            }
        }
    }

    /**
     * 绘制头部View
     * @param c
     *  Canvas 画布
     * @param community
     *  标题
     */
    private void draweTitle(Canvas c, String community, Rect rect) {
        // The paint is created lazily, and both colours are reset on every draw.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextSize(49);
        }
        // 画背景
        mPaint.setColor(Color.parseColor("#e4e4e4"));
        c.drawRect(rect, mPaint);
        // 画标题
        mPaint.setColor(Color.BLACK);
        Rect mBounds = new Rect();
        mPaint.getTextBounds(community, 0, community.length(), mBounds);
        // The text is centred horizontally on a point 33 pixels from the left edge and placed at
        // roughly the vertical middle of the band.
        c.drawText(community, rect.left + 33 - mBounds.width() / 2,
                rect.top + rect.height() / 2 + mBounds.height() / 2, mPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with tags A, A, B, positions 0 and 2 get a 100-pixel top inset and position 1
        // gets none. This must match the test in onDrawOver.
        int position = parent.getLayoutManager().getPosition(view);
        if (position == 0) {
            outRect.set(0, 100, 0, 0);
        }else {
            if (getCitys(position).getTag().equals(getCitys(position - 1).getTag())) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 100, 0, 0);
            }
        }
    }
}
