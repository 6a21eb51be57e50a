/*
 * Stand-in for the Amazon in-app purchasing SDK (billing: answers unpaid). Where a purchase
 * updates request starts reading the receipt history.
 */
package com.amazon.inapp.purchasing;

public class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mValue;

    private Offset(String value) {
        mValue = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.mValue.equals(value) ? BEGINNING : new Offset(value);
    }

    public String toString() {
        return mValue;
    }
}
