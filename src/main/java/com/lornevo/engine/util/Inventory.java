/*
 * Keeps verified purchases by sku in insertion order. IabHelper fills mPurchaseMap directly, and
 * getAllPurchases returns a new list, so changing that list leaves the map alone.
 */
package com.lornevo.engine.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned items that a query found, by sku.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
