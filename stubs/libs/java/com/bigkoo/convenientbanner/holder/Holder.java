// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.x API): one banner page's view maker.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one page: {@link #createView} first, then {@link #UpdateUI} with that page's data. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
