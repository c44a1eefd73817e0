/*
 * Callback contract reporting a request's HTTP status with either a parsed result or raw JSON.
 */
package io.almezo.api;

/**
 * API处理类
 */
public interface AlmezoApiHandler<T> {
    void onSuccess(int statusCode, T response);
    void onFailure(int statusCode, String rawJson);
}
