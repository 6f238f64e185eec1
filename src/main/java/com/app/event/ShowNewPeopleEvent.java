package com.app.event;

/** newPersons: how many new people to show on the flip-card tab. */
public class ShowNewPeopleEvent {
    private String newPersons;

    public ShowNewPeopleEvent(String newPersons) {
        this.newPersons = newPersons;
    }

    public String getNewPersons() {
        return newPersons;
    }
}
