/*
 * Single callback that receives the parsed result, which may be null.
 */
package com.belsalio.sdk.core.model.v30.parser;

/**
 * 异步解析完成回调
 */
public interface ApiResponseListener<T> {
	void onApiCompleted(T data);
}
