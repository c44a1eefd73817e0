package com.alipay.sdk.app;

/** Lets a test make the Alipay stand-in's payments go through (or not, as it starts). */
public final class Alipay {
    private Alipay() {
    }

    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }
}
