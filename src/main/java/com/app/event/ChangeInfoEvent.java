package com.app.event;

/** Posted after the user's profile changed; updateUserIcon marks a new avatar. */
public class ChangeInfoEvent {
    private boolean isChange;
    private boolean updateUserIcon;

    public ChangeInfoEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public ChangeInfoEvent(boolean isChange, boolean updateUserIcon) {
        this.isChange = isChange;
        this.updateUserIcon = updateUserIcon;
    }

    public boolean getIsChange() {
        return isChange;
    }

    public boolean isUpdateUserIcon() {
        return updateUserIcon;
    }
}
