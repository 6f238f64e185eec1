package com.app.event;

public class ShowWishWallEvent {
}
