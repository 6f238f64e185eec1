/*
 * Paged visitor reply with the page number, page size, total count and the SeeMe entries of that
 * page.
 */
package com.app.model.response;

import com.app.model.SeeMe;
import java.util.ArrayList;

public class GetSeeMeListResponse {
    private int pageNum;
    private int pageSize;
    private int totalCount;
    private ArrayList<SeeMe> listSeeMe;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<SeeMe> getListSeeMe() {
        return listSeeMe;
    }
}
