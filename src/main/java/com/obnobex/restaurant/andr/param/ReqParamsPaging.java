package com.obnobex.restaurant.andr.param;

/**
 * A paged request. pageNum is 1-based and starts at 1 (a first page replaces a list, later pages
 * are appended); pageSize is the number of items per page.
 */
public class ReqParamsPaging extends ReqParamsCheckToken {

    private int pageNum = 1;
    private int pageSize = 10;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
