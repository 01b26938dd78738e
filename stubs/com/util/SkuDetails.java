package com.util;

/**
 * Stand-in for the billing helper's product details: the price as the store shows it.
 */
public class SkuDetails {

    private final String price;
    private final String currencyCode;

    public SkuDetails(String price, String currencyCode) {
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
