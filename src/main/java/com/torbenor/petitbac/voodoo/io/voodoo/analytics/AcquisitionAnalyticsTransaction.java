/*
 * Value object carrying one purchase for AcquisitionAnalyticsService.trackTransaction, which reads
 * its four fields through the getters.
 */
package com.torbenor.petitbac.voodoo.io.voodoo.analytics;

public class AcquisitionAnalyticsTransaction {
    private String productName;
    private String currencyCode;           // 3-letter ISO 4217 code
    private int quantity;
    /**
     * Price of a single item; no total is stored, so 3 items at 0.99 each are passed as quantity 3
     * and unitPrice 0.99.
     */
    private double unitPrice;

    public AcquisitionAnalyticsTransaction(String productName, String currencyCode, int quantity, double unitPrice) {
        this.productName = productName;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }
}
