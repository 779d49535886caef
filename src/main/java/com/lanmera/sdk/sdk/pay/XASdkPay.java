/*
 * Routes payment and purchase-status calls from one shared instance to payment plugins registered
 * with addPayPlug. Only the first plugin in the list is ever used. With no plugin, queries do
 * nothing or return null or an empty map, and pay simulates success only when the channel id is 0.
 */
package com.lanmera.sdk.sdk.pay;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XASdkPay {
    private static final String TAG = "XASdk-PAY";

    public interface PayCallback {
        void onResult(boolean isSuccess, PayResult result);
    }

    private static final XASdkPay inst = new XASdkPay();

    public static XASdkPay Inst() {
        return inst;
    }

    /**
     * Plugins are kept in registration order, and index 0 handles every call.
     */
    private List<IPay> plugList = new ArrayList<IPay>();

    public void addPayPlug(IPay plug) {
        this.plugList.add(plug);
    }

    public void pay(final PayParams payParams, final XASdkPay.PayCallback callback) {
        Log.d(TAG, "pay:" + payParams.productId);
        // A null or empty product id shows a toast and returns without calling the callback.
        if (payParams.productId == null || payParams.productId.compareTo("") == 0) {
            Toast.makeText(XASdk.Inst().getContext(), "pay pruductId is empty", Toast.LENGTH_LONG).show();
            return;
        }

        // 无支付插件且渠道为0时模拟支付成功
        if (this.plugList.size() == 0 && XASdk.Inst().getChannelId() == 0) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PayResult result = new PayResult();
                    result.productId = payParams.productId;
                    result.orderId = "test";

                    callback.onResult(true, result);
                }
            };
            handler.postDelayed(runnable, 1000 * 2);
            return;
        }

        // With no plugins and a non-zero channel id, nothing happens and the callback is never
        // called.
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            try {
                plug.pay(payParams, callback);
            } catch (Exception e) {
                PayResult result = new PayResult();
                result.productId = payParams.productId;
                callback.onResult(false, result);
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public void reqSubStatus(PayCallback callback)
    {
        // Without a plugin the request is dropped and the callback is never called. reqProductInfo
        // and reqEntitledStatus behave the same way.
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            plug.reqSubStatus(callback);
        }
    }

    public PayResult getSubStatus(String productId)
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            return plug.getSubStatus(productId);
        }
        return null;
    }

    public void reqProductInfo(PayCallback callback)
    {
        Log.d(TAG, "reqProductInfo");
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            plug.reqProductInfo(callback);
        }
    }

    public List<ProductInfo> getProductInfo()
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            return plug.getProductInfo();
        }
        return null;
    }

    public Map<String, PayResult> getAllEntitledStatus()
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            return plug.getAllEntitledStatus();
        }
        // Without a plugin, the map methods return a new empty map, while single-item getters and
        // getProductInfo return null.
        return new HashMap<String, PayResult>();
    }

    public void reqEntitledStatus(PayCallback callback)
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            plug.reqEntitledStatus(callback);
        }
    }

    public PayResult getEntitledStatus(String productId)
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            return plug.getEntitledStatus(productId);
        }
        return null;
    }

    public Map<String, PayResult> getAllSubStatus()
    {
        if (this.plugList.size() > 0) {
            IPay plug = this.plugList.get(0);
            return plug.getAllSubStatus();
        }
        return new HashMap<String, PayResult>();
    }
}
