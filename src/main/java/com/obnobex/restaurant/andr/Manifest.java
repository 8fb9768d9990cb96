/*
 * Exposes one permission name string, JPUSH_MESSAGE, as a compile-time constant.
 */
package com.obnobex.restaurant.andr;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE =
        "com.obnobex.restaurant.andr.permission.JPUSH_MESSAGE";
  }
}
