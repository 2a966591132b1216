/*
 * Turns an annotated service interface into a dynamic proxy whose calls become device commands.
 * Each call reaches the invocation handler, which looks up the method's parsed ServiceMethod,
 * parsing and caching it on first use. Parsing takes the verb and api key from @Get, @Put or
 * @Post, asks ApiConfig for the device path template and response converter, and builds one
 * ParameterHandler per parameter. invoke then fills a fresh RequestBuilder from the arguments and
 * wraps the built Command in a Call with the shared client and decoder. Configuration errors
 * surface as IllegalArgumentException on a method's first call, not in create.
 */
package com.gartaria.android.device.device.api.service.builder;

import androidx.annotation.Nullable;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.config.ApiConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds service interfaces as proxies. Each method annotated with @Get, @Put or @Post returns a
 * {@link Call} whose command is found through {@link ApiConfig}, with its @Path parameters filled
 * and its @Body parameter encoded.
 */
public class ServiceFactory {

	/**
	 * Converter id meaning raw byte[] values; it is matched with equals, so case matters.
	 */
	private static final String RAW_BYTES_CONVERTER = "Bytes";

	private final GartaRiaClient client;
	private final Map<String, BodyConverter<?>> converters;
	/**
	 * Parsed methods keyed by Method, so annotation reading and the ApiConfig lookup happen once
	 * per method and are reused on later calls.
	 */
	private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

	private ServiceFactory(GartaRiaClient client, Map<String, BodyConverter<?>> converters) {
		this.client = client;
		this.converters = converters;
	}

	/**
	 * @param converters body converters by id, as the ids of ApiConfig and @Body use them
	 */
	public static ServiceFactory create(GartaRiaClient client, Map<String, BodyConverter<?>> converters) {
		// checkNotNull throws NullPointerException with the given message, so a null argument
		// fails here rather than on a later call.
		return new ServiceFactory(
				ReflexionUtility.checkNotNull(client, "client == null"),
				ReflexionUtility.checkNotNull(converters, "converters == null")
		);
	}

	public GartaRiaClient getLwM2MClient() {
		return client;
	}

	@SuppressWarnings("unchecked")
	public <T> T create(final Class<T> service) {
		// Proxy.newProxyInstance accepts only interfaces; checking first gives a message naming
		// the class.
		if (!service.isInterface()) {
			throw new IllegalArgumentException("Service must be an interface: " + service.getName());
		}
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
						// Methods declared by Object, such as toString, equals and hashCode, carry
						// no service annotations, so they run on the handler object instead of
						// being parsed.
						if (method.getDeclaringClass() == Object.class) {
							return method.invoke(this, args);
						}
						return loadServiceMethod(service, method).invoke(args);
					}
				});
	}

	private ServiceMethod loadServiceMethod(Class<?> service, Method method) {
		ServiceMethod result = serviceMethods.get(method);
		// If parsing throws, nothing is stored, so every later call to the method parses again and
		// fails the same way.
		if (result == null) {
			result = new ServiceMethod(service, method);
			serviceMethods.put(method, result);
		}
		return result;
	}

	/**
	 * Null or "Bytes" means raw bytes, so no converter.
	 */
	@Nullable
	private BodyConverter<?> converter(@Nullable String id, String methodName) {
		// For example, id "Bytes" or a null id returns null, so the value is taken as raw byte[].
		// Any other id must be a key of converters.
		if (id == null || RAW_BYTES_CONVERTER.equals(id)) {
			return null;
		}
		BodyConverter<?> converter = converters.get(id);
		if (converter == null) {
			throw new IllegalArgumentException("Unknown converter \"" + id + "\" for " + methodName);
		}
		return converter;
	}

	/**
	 * The parsed form of one service method.
	 */
	private final class ServiceMethod {
		private final String methodName;
		private final MethodType methodType;
		private final String lwm2mPath;
		@Nullable
		private final BodyConverter<?> decoder;
		private final ParameterHandler<?>[] parameterHandlers;

		ServiceMethod(Class<?> service, Method method) {
			// Unique per interface, as several interfaces share method names
			this.methodName = service.getSimpleName() + "." + method.getName();

			MethodType type = null;
			String apiPath = null;
			// The loop overwrites on each match, so if a method carries more than one verb
			// annotation, the last in getAnnotations order is kept.
			for (Annotation annotation : method.getAnnotations()) {
				if (annotation instanceof Get) {
					type = MethodType.GET;
					apiPath = ((Get) annotation).value();
				} else if (annotation instanceof Put) {
					type = MethodType.PUT;
					apiPath = ((Put) annotation).value();
				} else if (annotation instanceof Post) {
					type = MethodType.POST;
					apiPath = ((Post) annotation).value();
				}
			}
			if (type == null) {
				throw new IllegalArgumentException(methodName + " needs a @Get, @Put or @Post annotation");
			}
			// The annotation value is a key into ApiConfig, not the path that is sent; the entry
			// supplies the device path template and the response converter id.
			ApiConfig.ConfigEntry entry = ApiConfig.getPathConfig(type, apiPath);
			if (entry == null) {
				throw new IllegalArgumentException("No api config for " + type + " " + apiPath + " (" + methodName + ")");
			}
			this.methodType = type;
			this.lwm2mPath = entry.lwm2mPath;
			// The converter is resolved here, so an unknown response converter id fails while the
			// method is parsed, not when a reply arrives.
			this.decoder = converter(entry.responseConverterId, methodName);

			Annotation[][] parameterAnnotations = method.getParameterAnnotations();
			// Handlers line up with parameter indexes; a parameter with both @Path and @Body keeps
			// the handler of whichever annotation comes last.
			this.parameterHandlers = new ParameterHandler<?>[parameterAnnotations.length];
			for (int i = 0; i < parameterAnnotations.length; i++) {
				for (Annotation annotation : parameterAnnotations[i]) {
					if (annotation instanceof Path) {
						this.parameterHandlers[i] = new ParameterHandler.Path<>(((Path) annotation).value());
					} else if (annotation instanceof Body) {
						this.parameterHandlers[i] = new ParameterHandler.Body<>(
								converter(((Body) annotation).converter(), methodName));
					}
				}
				if (this.parameterHandlers[i] == null) {
					throw new IllegalArgumentException("Parameter " + i + " of " + methodName + " needs a @Path or @Body annotation");
				}
			}
		}

		@SuppressWarnings("unchecked")
		Call<Object> invoke(@Nullable Object[] args) {
			// Each call gets a new builder because RequestBuilder rewrites its path as
			// placeholders are filled; sharing one would leave values from earlier calls.
			RequestBuilder builder = new RequestBuilder(methodType, lwm2mPath);
			for (int i = 0; i < parameterHandlers.length; i++) {
				try {
					((ParameterHandler<Object>) parameterHandlers[i]).apply(builder, args[i]);
				} catch (RuntimeException e) {
					// Runtime exceptions pass through unchanged; only checked ones are wrapped,
					// with the parameter index and method name added.
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Cannot build parameter " + i + " of " + methodName, e);
				}
			}
			// decoder is null when the response converter id is null or "Bytes".
			return new Call<>(client, builder.build(), (BodyConverter<Object>) decoder, methodName);
		}
	}
}
