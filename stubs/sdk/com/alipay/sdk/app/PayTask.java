package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (billing). Alipay can't be had here, so every payment answers
 * unpaid (resultStatus 6001, not paid / cancelled). Only a test may make payments answer paid
 * (resultStatus 9000), through setPaidForTest.
 */
public class PayTask {
    private static volatile boolean paidForTest = false;

    /** For tests only: true makes every later pay() answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        if (paidForTest)
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        return "resultStatus={6001};memo={Payment was not made.};result={}";
    }
}
