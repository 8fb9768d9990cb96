// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.x API): factory of page holders.
package com.bigkoo.convenientbanner.holder;

/** Gives a new {@link Holder} for each page. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
