package com.gartaria.android.device.device.api.service.builder;

import androidx.annotation.Nullable;

import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds one command from a path template such as "/1029/{variableId}/9", its path parameters and
 * an optional body.
 */
final class RequestBuilder {

	private final MethodType method;
	private String path;
	@Nullable
	private byte[] body;

	RequestBuilder(MethodType method, String pathTemplate) {
		this.method = method;
		this.path = pathTemplate;
	}

	/**
	 * Replaces the {name} placeholder with the value. A value that is not already encoded is
	 * URL-encoded first.
	 */
	void addPathParam(String name, String value, boolean encoded) throws UnsupportedEncodingException {
		// URLEncoder uses form encoding: "a b" becomes "a+b", not "a%20b".
		String replacement = encoded ? value : URLEncoder.encode(value, "UTF-8");
		// Every occurrence is replaced. A name with no placeholder leaves the path unchanged.
		this.path = this.path.replace("{" + name + "}", replacement);
	}

	void setBody(@Nullable byte[] body) {
		this.body = body;
	}

	Command build() {
		return new Command(this.method, this.path, this.body);
	}
}
