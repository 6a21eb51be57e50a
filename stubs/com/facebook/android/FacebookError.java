/*
 * Stand-in for the Facebook SDK's FacebookError (plain stand-in): an error that the Graph API
 * reported, with its message.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    /**
     * Only the message form; the SDK's FacebookError also takes an error type and code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
