/*
 * Stand-in for Flurry's Constants: the gender values that FlurryHelper passes to setGender.
 */
package com.flurry.android;

/**
 * Lacks the SDK's UNKNOWN gender value.
 */
public interface Constants {
    byte FEMALE = 0;
    byte MALE = 1;
}
