/*
 * Contract for a single command call that can run synchronously or asynchronously with a callback,
 * be cancelled or cloned, or yield only its body.
 */
package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;

public interface ICall<T> extends Cloneable {

	Response<T> execute() throws Exception;

	void enqueue(ICallback<T> callback);

	boolean isExecuted();

	void cancel();

	boolean isCanceled();

	ICall<T> clone();

	Command request();

	T get() throws Exception;

}
