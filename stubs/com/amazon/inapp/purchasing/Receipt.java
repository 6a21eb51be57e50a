/*
 * Stand-in for the Amazon in-app purchasing SDK (billing: answers unpaid).
 */
package com.amazon.inapp.purchasing;

/**
 * Holds only the item type, unlike the SDK's Receipt, which also gives the sku and the purchase
 * token.
 */
public class Receipt {
    private final Item.ItemType mItemType;

    public Receipt(Item.ItemType itemType) {
        mItemType = itemType;
    }

    public Item.ItemType getItemType() {
        return mItemType;
    }
}
