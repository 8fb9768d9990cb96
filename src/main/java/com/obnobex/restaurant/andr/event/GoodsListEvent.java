/*
 * Wraps an int array of buy counts, stored by reference, not copied.
 */
package com.obnobex.restaurant.andr.event;

public class GoodsListEvent {
  public int[]  buyNums;

  public GoodsListEvent(int[] buyNums){
    this.buyNums=buyNums;
  }

}
