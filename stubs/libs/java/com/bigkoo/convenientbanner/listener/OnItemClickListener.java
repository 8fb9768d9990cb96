// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.x API): page click listener.
package com.bigkoo.convenientbanner.listener;

/** Told the index (into the data list) of a clicked page. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
