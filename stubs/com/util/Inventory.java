package com.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the billing helper's inventory: the products the store listed and those bought.
 */
public class Inventory {

    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Set<String> purchases = new HashSet<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}
