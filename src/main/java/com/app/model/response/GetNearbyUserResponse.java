/*
 * Reply holding a single UserBase profile in userView.
 */
package com.app.model.response;

import com.app.model.UserBase;

public class GetNearbyUserResponse {
    private UserBase userView;

    public UserBase getUserView() {
        return userView;
    }
}
