/*
 * Draws a sticky section header: a 100-pixel grey band at the top of a RecyclerView showing the
 * tag of the first visible AreaCode row. When the next row starts a different tag, the band slides
 * up with the first row's bottom, so the next section pushes it away. No item offsets are
 * reserved, so the band covers the top rows.
 */
package com.obnobex.restaurant.andr.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnobex.restaurant.andr.bean.AreaCode;

import java.util.List;

public class  FloatItemDecoration extends RecyclerView.ItemDecoration {

    private List<AreaCode> mItems;
    /** 画笔 */
    private Paint mPaint;

    public FloatItemDecoration(List<AreaCode> items) {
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

        // The cast requires the RecyclerView to use a LinearLayoutManager.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // No row shown yet (an empty list): there is no header to draw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String tag = getCitys(position).getTag();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        View child = parent.getLayoutManager().findViewByPosition(position);
        // A section boundary follows the first visible row only when a next row exists and its tag
        // differs.
        if (position+1 < mItems.size() && tag != null && !tag.equals(getCitys(position + 1).getTag())) {
            int bottom = child.getHeight() + child.getTop();
            // Example: if the first row's bottom is at 60, the shift is 60 - 100 = -40, so the
            // band's lower edge meets the next section at 60.
            if (bottom < 100 ) {
                c.translate(0, bottom - 100);
            }
        }
        // The band is drawn at y = 0 in the canvas, which may already have been shifted up.
        draweTitle(c, tag, new Rect(left, 0, right, 100));
    }

    /**
     * 绘制头部View
     * @param c
     *  Canvas 画布
     * @param community
     *  标题
     */
    private void draweTitle(Canvas c, String community, Rect rect) {
        // The paint is created once and reused; colours are set again on every call because the
        // background and the text share it.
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
        // The text is centred horizontally on a point 33 pixels from the left edge. Its baseline
        // sits half the text height below the band's middle, which centres it roughly.
        c.drawText(community, rect.left + 33 - mBounds.width() / 2,
                rect.top + rect.height() / 2 + mBounds.height() / 2, mPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
