package com.lanmera.sdk.sdk.pay;

/**
 * A product as a pay plug reports it.
 */
public class ProductInfo {
}
