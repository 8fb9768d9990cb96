package com.evrinex.base.view.recydivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Dividers for a vertical RecyclerView, chosen per item view type:
 * {@code ItemDecorations.vertical(context).type(viewType, R.drawable.divider).create()}.
 * An item whose view type has a drawable gets it drawn below itself, across the item's width;
 * the last item gets none.
 */
public class ItemDecorations {

    private ItemDecorations() {
    }

    public static VerticalBuilder vertical(Context context) {
        return new VerticalBuilder(context);
    }

    public static class VerticalBuilder {
        private final Context context;
        private final SparseArray<Drawable> dividers = new SparseArray<>();

        VerticalBuilder(Context context) {
            this.context = context;
        }

        /** Draws drawableRes below every item of the given view type. */
        public VerticalBuilder type(int type, int drawableRes) {
            dividers.put(type, ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public RecyclerView.ItemDecoration create() {
            return new VerticalItemDecoration(dividers);
        }
    }

    private static class VerticalItemDecoration extends RecyclerView.ItemDecoration {
        private final SparseArray<Drawable> dividers;

        VerticalItemDecoration(SparseArray<Drawable> dividers) {
            this.dividers = dividers;
        }

        private Drawable dividerFor(View child, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
                return null;
            }
            return dividers.get(adapter.getItemViewType(position));
        }

        private static int heightOf(Drawable divider) {
            return divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Drawable divider = dividerFor(view, parent);
            if (divider == null) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, heightOf(divider));
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                Drawable divider = dividerFor(child, parent);
                if (divider == null) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                int bottom = top + heightOf(divider);
                divider.setBounds(child.getLeft(), top, child.getRight(), bottom);
                divider.draw(c);
            }
        }
    }
}
