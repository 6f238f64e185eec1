package com.app.event;

public class HideNewPeopleEvent {
}
