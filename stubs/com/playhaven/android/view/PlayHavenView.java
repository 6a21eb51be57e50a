/*
 * Stand-in for the PlayHaven SDK's content view (an ad service: plain stand-in): only the
 * DismissType that PlacementListener names.
 */
package com.playhaven.android.view;

public class PlayHavenView {
    public enum DismissType {
        NoThanks, Purchase, Reward, SelfClose, BackButton
    }
}
