/*
 * Pairs a response code with a message. Success means exactly code 0, so every other service code
 * and each of IabHelper's negative codes is a failure. toString gives, for example, "IabResult:
 * Setup successful. (response 0)".
 */
package com.lornevo.engine.util;

/**
 * The outcome of a billing operation: the service's response code (0 is success, 7 means the item
 * is already owned) or one of IabHelper's own negative codes, with a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
