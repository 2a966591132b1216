/*
 * Wraps one command bound to a client and an optional body decoder. It runs either synchronously
 * through execute and get, or on a background AsyncTask through enqueue, which delivers the result
 * to an ICallback. A Call keeps at most one task at a time and exposes that task's status and
 * cancellation.
 */
package com.gartaria.android.device.device.api.service.builder;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.DeviceResponseError;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResponseError;

public class Call<T> implements ICall<T> {

	private final GartaRiaClient client;
	private final Command request;
	@Nullable
	private final BodyConverter<T> decoder;
	private final String methodName;
	/**
	 * Null until enqueue is first called; cancel, isCanceled and getStatus act only on this task.
	 */
	private AsyncTask<Call<T>, Void, Object> asyncTask;

	private boolean isExecuted = false;

	public Call(GartaRiaClient client, Command request, @Nullable BodyConverter<T> decoder, String methodName) {
		this.client = client;
		this.request = request;
		this.decoder = decoder;
		this.methodName = methodName;
	}

	@NonNull
	public Response<T> execute() throws Exception {
		this.isExecuted = true;
		// Blocks on the client. Nothing prevents repeated calls, and each call sends the request
		// again.
		return this.client.send(this.request, this.decoder);
	}

	public void enqueue(ICallback<T> callback) {
		// A new task may start only after the previous one has FINISHED; a PENDING or RUNNING task
		// makes this method throw.
		if (this.asyncTask != null && this.asyncTask.getStatus() != AsyncTask.Status.FINISHED)
			throw new IllegalStateException("There is already a call being executed.");
		this.isExecuted = true;
		this.asyncTask = new AsyncCallTask<>(callback);
		// AsyncTask.execute must be called on the main thread. Passing this makes doInBackground
		// receive this call as requests[0].
		this.asyncTask.execute(this);
	}

	public boolean isExecuted() {
		return this.isExecuted;
	}

	public void cancel() {
		if (this.asyncTask != null)
			this.asyncTask.cancel(true);
	}

	public boolean isCanceled() {
		if (this.asyncTask != null)
			return this.asyncTask.isCancelled();
		return false;
	}

	public AsyncTask.Status getStatus() {
		if (this.asyncTask != null) {
			return asyncTask.getStatus();
		}
		// A call that was never enqueued reports PENDING, even if execute ran synchronously.
		return AsyncTask.Status.PENDING;
	}

	public ICall<T> clone() {
		// The copy shares the client, request and decoder, but it has no task and is not marked as
		// executed.
		return new Call<>(this.client, this.request, this.decoder, this.methodName);
	}

	public Command request() {
		return this.request;
	}

	@Override
	public T get() throws Exception {
		Response<T> response = this.execute();
		// Any unsuccessful result code becomes an exception here, so callers of get only ever
		// receive a body.
		if (!response.isSuccessful()) {
			throw new CommandExecutionException(
					this.request,
					"Invalid result code for command (code = " + response.codeRet() + ")"
			);
		}
		return response.body();
	}

	public BodyConverter<T> decoder() {
		return decoder;
	}

	public String getMethodName() {
		return methodName;
	}

	public static class AsyncCallTask<T> extends AsyncTask<Call<T>, Void, Object> {
		private static final String TAG = "Call";

		private final ICallback<T> callback;
		private Call mCall;

		AsyncCallTask(ICallback<T> callback) {
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Call<T>[] requests) {
			// Normally there should be only a single request (or no request)
			// in the different edge cases
			if (requests == null || requests.length == 0) {
				Log.wtf(TAG, "AsyncCallTask() called without any parameters");
				throw new InternalError("Missing call parameter");
			}
			this.mCall = requests[0];
			try {
				// Failures are returned rather than thrown so that onPostExecute can pass them to
				// the callback on the main thread. A ResponseError is first converted with
				// DeviceResponseError.create.
				return this.mCall.execute();
			} catch (ResponseError responseError) {
				return DeviceResponseError.create(responseError);
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any Throwable result goes to onFailure, and any other result is cast to Response. If
			// the task was cancelled, AsyncTask skips this method and the callback hears nothing.
			if (result instanceof Throwable) {
				this.callback.onFailure(this.mCall, (Throwable) result);
			} else {
				this.callback.onResponse(this.mCall, (Response) result);
			}
		}
	}
}
