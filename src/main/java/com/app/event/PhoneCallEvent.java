package com.app.event;

public class PhoneCallEvent {
}
