/*
 * Holds the product id of a purchase request.
 */
package com.lanmera.sdk.sdk.pay;

public class PayParams {
    public String productId;
}
