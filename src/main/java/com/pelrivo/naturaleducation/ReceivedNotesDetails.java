package com.pelrivo.naturaleducation;

import java.util.ArrayList;

/**
 * One month group of ReceivedNotesAdapter: the month key from the server and its notes.
 */
public class ReceivedNotesDetails {
    private String monthName;
    private ArrayList<ReceivedNotesChildList> items;

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public ArrayList<ReceivedNotesChildList> getItems() {
        return items;
    }

    public void setItems(ArrayList<ReceivedNotesChildList> items) {
        this.items = items;
    }
}
