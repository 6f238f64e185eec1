package com.app.event;

public class GoTopWishListEvent {
}
