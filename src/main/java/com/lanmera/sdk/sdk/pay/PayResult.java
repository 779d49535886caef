/*
 * Holds the product and order ids of a purchase.
 */
package com.lanmera.sdk.sdk.pay;

public class PayResult {
    public String productId;
    public String orderId;
}
