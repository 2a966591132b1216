/*
 * Receives the outcome of an enqueued call: either a response, or the throwable that prevented
 * one.
 */
package com.gartaria.android.device.device.api.service.builder;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.client.response.Response;

public interface ICallback<T> {
	void onResponse(@NonNull Call<T> call, @NonNull Response<T> response);

	void onFailure(@NonNull Call<T> call, Throwable t);
}
