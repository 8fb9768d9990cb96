package com.obnobex.restaurant.andr.param;

/**
 * All categories under the parent category pid (0 for the top level).
 */
public class ReqParamsGetAllFoodCategory extends ReqParamsSpecial {

    private int pid;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
