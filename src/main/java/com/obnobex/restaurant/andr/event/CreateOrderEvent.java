/*
 * Carries cart totals (goods count and amount) and, from the four-argument constructor, one good's
 * id and a count change. GoodsFragment receives it on the main thread and hands good_id and
 * changeCount to its goods adapter; the two-argument constructor leaves both at 0.
 */
package com.obnobex.restaurant.andr.event;

public class CreateOrderEvent {
  // 商品总数量
  private int num;
  // 商品总金额
  private double price;
  private int good_id;
  private int changeCount;

  public CreateOrderEvent(int num, double price) {
    this.num = num;
    this.price = price;
  }

  public CreateOrderEvent(int num, double price, int good_id, int changeCount) {
    this.num = num;
    this.price = price;
    this.good_id = good_id;
    this.changeCount = changeCount;
  }

  public int getGood_id() {
      return good_id;
  }

  public void setGood_id(int good_id) {
      this.good_id = good_id;
  }

  public int getChangeCount() {
    return changeCount;
  }

  public void setChangeCount(int changeCount) {
    this.changeCount = changeCount;
  }

  public int getNum() {
    return num;
  }

  public void setNum(int num) {
    this.num = num;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }
}
