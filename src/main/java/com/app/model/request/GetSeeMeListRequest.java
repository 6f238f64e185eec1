/*
 * Paging request that carries a page number and a page size, passed on exactly as given.
 */
package com.app.model.request;

public class GetSeeMeListRequest {
    private int pageNum;
    private int pageSize;

    public GetSeeMeListRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
