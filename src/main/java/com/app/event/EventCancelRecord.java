package com.app.event;

public class EventCancelRecord {
}
