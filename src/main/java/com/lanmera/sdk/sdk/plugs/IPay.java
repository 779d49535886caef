/*
 * Defines the contract a payment plugin fulfils: start a purchase, and for subscriptions,
 * entitlements and product info, either request them with a callback or read them directly.
 * XASdkPay forwards each call to the first registered implementation.
 */
package com.lanmera.sdk.sdk.plugs;

import com.lanmera.sdk.sdk.pay.PayParams;
import com.lanmera.sdk.sdk.pay.PayResult;
import com.lanmera.sdk.sdk.pay.ProductInfo;
import com.lanmera.sdk.sdk.pay.XASdkPay;

import java.util.List;
import java.util.Map;

public interface IPay {
    void pay(PayParams payParams, XASdkPay.PayCallback callback);

    void reqSubStatus(XASdkPay.PayCallback callback);
    PayResult getSubStatus(String productId);
    Map<String, PayResult> getAllSubStatus();

    void reqEntitledStatus(XASdkPay.PayCallback callback);
    PayResult getEntitledStatus(String productId);
    Map<String, PayResult> getAllEntitledStatus();

    void reqProductInfo(XASdkPay.PayCallback callback);
    List<ProductInfo> getProductInfo();
}
