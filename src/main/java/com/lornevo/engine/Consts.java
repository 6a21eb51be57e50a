/*
 * Holds the billing (v2) purchase states and response codes as two plain enums, which carry no
 * numbers of their own beyond declaration order.
 */
package com.lornevo.engine;

/**
 * The Market's billing (v2) states and response codes.
 */
public class Consts {
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
