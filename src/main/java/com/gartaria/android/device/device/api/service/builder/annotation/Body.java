package com.gartaria.android.device.device.api.service.builder.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The parameter is the request body, encoded with the converter of the given id ("Bytes" for a
 * raw byte[]).
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
	/**
	 * Looked up in the factory's converter map. An unknown id fails when the method is first
	 * called.
	 */
	String converter();
}
