// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.divider): drawable dividers for RecyclerView rows.
package com.handmark.pulltorefresh.library.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

/**
 * Builders of item decorations that draw a drawable between rows: {@link #vertical} puts a line
 * below every row but the last; {@link #grid} also puts one right of every cell but the last in
 * its row (a plain list counts as a grid of one column). {@code type(viewType, drawable)} says which
 * drawable separates items of that adapter view type; items of other types get none. The
 * drawable's intrinsic height (width for the vertical lines) is the divider thickness, 1 px if it
 * has none.
 */
public final class ItemDecorations {

    private ItemDecorations() {
    }

    public static Builder vertical(Context context) {
        return new Builder(context, false);
    }

    public static Builder grid(Context context) {
        return new Builder(context, true);
    }

    public static final class Builder {
        private final Context mContext;
        private final boolean mGrid;
        private final SparseArray<Drawable> mDrawables = new SparseArray<>();

        Builder(Context context, boolean grid) {
            mContext = context;
            mGrid = grid;
        }

        public Builder type(int viewType, @DrawableRes int drawableRes) {
            mDrawables.put(viewType, ContextCompat.getDrawable(mContext, drawableRes));
            return this;
        }

        public RecyclerView.ItemDecoration create() {
            return new DrawableDecoration(mDrawables.clone(), mGrid);
        }
    }

    private static final class DrawableDecoration extends RecyclerView.ItemDecoration {
        private final SparseArray<Drawable> mDrawables;
        private final boolean mGrid;

        DrawableDecoration(SparseArray<Drawable> drawables, boolean grid) {
            mDrawables = drawables;
            mGrid = grid;
        }

        private static int thickness(int size) {
            return size > 0 ? size : 1;
        }

        private Drawable drawableFor(RecyclerView parent, View child) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder == null) {
                return null;
            }
            return mDrawables.get(holder.getItemViewType());
        }

        private static int spanCount(RecyclerView parent) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                return ((GridLayoutManager) lm).getSpanCount();
            }
            if (lm instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) lm).getSpanCount();
            }
            return 1;
        }

        private static boolean isLastRow(RecyclerView parent, int position, int itemCount) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;
                GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
                int spans = glm.getSpanCount();
                return lookup.getSpanGroupIndex(position, spans) == lookup.getSpanGroupIndex(itemCount - 1, spans);
            }
            int spans = spanCount(parent);
            return position >= itemCount - ((itemCount - 1) % spans + 1);
        }

        private static boolean isLastColumn(RecyclerView parent, View child, int position) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;
                GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
                int spans = glm.getSpanCount();
                return lookup.getSpanIndex(position, spans) + lookup.getSpanSize(position) >= spans;
            }
            if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams();
                return lp.isFullSpan() || lp.getSpanIndex() == ((StaggeredGridLayoutManager) lm).getSpanCount() - 1;
            }
            return true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
            Drawable d = drawableFor(parent, view);
            int position = parent.getChildAdapterPosition(view);
            if (d == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            int itemCount = state.getItemCount();
            if (!isLastRow(parent, position, itemCount)) {
                outRect.bottom = thickness(d.getIntrinsicHeight());
            }
            if (mGrid && !isLastColumn(parent, view, position)) {
                outRect.right = thickness(d.getIntrinsicWidth());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int itemCount = state.getItemCount();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                Drawable d = drawableFor(parent, child);
                int position = parent.getChildAdapterPosition(child);
                if (d == null || position == RecyclerView.NO_POSITION) {
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int tx = Math.round(child.getTranslationX());
                int ty = Math.round(child.getTranslationY());
                boolean lastColumn = !mGrid || isLastColumn(parent, child, position);
                int verticalThickness = thickness(d.getIntrinsicWidth());
                if (!isLastRow(parent, position, itemCount)) {
                    int top = child.getBottom() + lp.bottomMargin + ty;
                    int bottom = top + thickness(d.getIntrinsicHeight());
                    int left;
                    int right;
                    if (mGrid) {
                        left = child.getLeft() - lp.leftMargin + tx;
                        right = child.getRight() + lp.rightMargin + tx + (lastColumn ? 0 : verticalThickness);
                    } else {
                        left = parent.getPaddingLeft();
                        right = parent.getWidth() - parent.getPaddingRight();
                    }
                    d.setBounds(left, top, right, bottom);
                    d.draw(c);
                }
                if (!lastColumn) {
                    int left = child.getRight() + lp.rightMargin + tx;
                    int right = left + verticalThickness;
                    int top = child.getTop() - lp.topMargin + ty;
                    int bottom = child.getBottom() + lp.bottomMargin + ty;
                    d.setBounds(left, top, right, bottom);
                    d.draw(c);
                }
            }
        }
    }
}
