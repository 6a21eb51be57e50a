/*
 * Stand-in for the Facebook SDK's DialogError (plain stand-in): a sign-in that could not run,
 * with its message.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    /**
     * Takes only a message; the SDK's constructor also takes an error code and a failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
