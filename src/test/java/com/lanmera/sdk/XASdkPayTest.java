/*
 * Tests how XASdkPay routes purchases. An empty product id is refused with a toast. With no pay
 * plug, channel 0 answers a fake success after a delay, and with plugs only the first one added is
 * asked. The shared callback records each answer as ok, productId and orderId, or only ok when the
 * result is null.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmera.sdk.sdk.pay.PayParams;
import com.lanmera.sdk.sdk.pay.PayResult;
import com.lanmera.sdk.sdk.pay.XASdkPay;
import com.lanmera.sdk.sdk.plugs.IPay;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class XASdkPayTest extends AppTestBase {
    private final List<String> answers = new ArrayList<>();
    private final XASdkPay.PayCallback callback = (ok, result) ->
            answers.add(ok + (result == null ? "" : " " + result.productId + " " + result.orderId));

    private static PayParams product(String id) {
        PayParams params = new PayParams();
        params.productId = id;
        return params;
    }

    /** A pay plug whose store answers every purchase unpaid. */
    private IPay unpaidStore(List<String> calls, String name) {
        // The dynamic proxy implements every IPay method: it records each call as name.method,
        // answers pay with (false, null) through the callback in args[1], and returns null for
        // every method, so getEntitledStatus gives null.
        return (IPay) Proxy.newProxyInstance(IPay.class.getClassLoader(), new Class<?>[]{IPay.class}, (proxy, method, args) -> {
            calls.add(name + "." + method.getName());
            if (method.getName().equals("pay")) {
                ((XASdkPay.PayCallback) args[1]).onResult(false, null);
            }
            return null;
        });
    }

    @Test
    public void anEmptyProductIdOnlyShowsAToast() {
        XASdkPay.Inst().pay(product(""), callback);
        XASdkPay.Inst().pay(product(null), callback);
        idle(3000);
        assertTrue(ShadowToast.showedToast("pay pruductId is empty"));
        // Neither the empty id nor the null id reaches the callback, even after 3 seconds.
        assertEquals(0, answers.size());
    }

    @Test
    public void withoutAPlugChannelZeroAnswersPaidAfterTwoSeconds() throws Exception {
        XASdkPay.Inst().pay(product("gems_100"), callback);
        idle(1900);
        assertEquals(0, answers.size());
        // The answer comes at 2000 ms, not at 1900 ms, and carries the order id test.
        idle(100);
        assertEquals(List.of("true gems_100 test"), answers);
        assertNull(XASdkPay.Inst().getSubStatus("gems_100"));
        assertTrue(XASdkPay.Inst().getAllSubStatus().isEmpty());

        metaData().putInt("SDK_CHANNEL_ID", 2);
        restart();
        XASdkPay.Inst().pay(product("gems_100"), callback);
        idle(3000);
        // On channel 2 this pay never answers; the single entry is the earlier answer, since the
        // list belongs to this test instance.
        assertEquals(1, answers.size());
    }

    @Test
    public void onlyTheFirstPlugIsAskedAndItsUnpaidAnswerReachesTheCaller() {
        List<String> calls = new ArrayList<>();
        XASdkPay.Inst().addPayPlug(unpaidStore(calls, "first"));
        XASdkPay.Inst().addPayPlug(unpaidStore(calls, "second"));
        XASdkPay.Inst().pay(product("no_ads"), callback);
        XASdkPay.Inst().reqProductInfo(callback);
        PayResult status = XASdkPay.Inst().getEntitledStatus("no_ads");
        idle(3000);
        assertEquals(List.of("false"), answers);
        assertNull(status);
        // The second plug receives none of the three calls.
        assertEquals(List.of("first.pay", "first.reqProductInfo", "first.getEntitledStatus"), calls);
    }
}
