/*
 * Search reply holding a list of UserBase profiles in listView.
 */
package com.app.model.response;

import com.app.model.UserBase;
import java.util.List;

public class SearchWomenResponse {
    private List<UserBase> listView;

    public List<UserBase> getListView() {
        return listView;
    }
}
