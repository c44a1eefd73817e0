/*
 * Carries a single sign string taken from the server response.
 */
package io.almezo.models;

/**
 * 用于封装支付宝签名数据
 */
public class AlipaySign {
    public String sign;
}
