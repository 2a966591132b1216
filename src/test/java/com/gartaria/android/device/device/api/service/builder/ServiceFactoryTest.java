/*
 * Builds every method of every service interface that GartaRiaDevice's services expose, through a
 * ServiceFactory proxy, without sending anything. For each method it fills the arguments by
 * parameter type and invokes the proxy. It then checks the resulting Call's name, HTTP-like verb
 * and path shape. It also checks that the reply decoder matches the method's declared Call<T>. A
 * count of built calls keeps the loop from passing while it reaches only a few methods.
 */
package com.gartaria.android.device.device.api.service.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.impl.GartaRiaDeviceServices;
import com.gartaria.android.device.device.impl.config.ConverterMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Every service method that GartaRiaDeviceServices holds, built as an app's call builds it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

  /**
   * Each method finds its route in ApiConfig, fills every path placeholder with its @Path values
   * into a numeric LwM2M path, and decodes its reply into its declared type (raw bytes for
   * byte[] and Void). Bodies of model types are left null: the call then stops at that body,
   * after its route was found.
   */
  @Test
  public void everyServiceMethodBuildsItsRouteAndReplyDecoder() throws Exception {
    // The client points at port 1 but is never connected: the test only reads each Call's request
    // and decoder, so no request is sent.
    ServiceFactory factory = ServiceFactory.create(
        new GartaRiaClient(new SocketProtocol("127.0.0.1", 1)), ConverterMapping.INSTANCE.getEntries());
    int built = 0;
    // getFields returns public fields only, including inherited ones, and each field's type is
    // taken as a service interface to proxy.
    for (Field field : GartaRiaDeviceServices.class.getFields()) {
      Class<?> service = field.getType();
      Object proxy = factory.create(service);
      for (Method method : service.getMethods()) {
        String name = service.getSimpleName() + "." + method.getName();
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
          args[i] = sample(method.getParameterTypes()[i]);
        }
        Call<?> call;
        try {
          call = (Call<?>) method.invoke(proxy, args);
        } catch (InvocationTargetException e) {
          assertEquals(name, "Body parameter value must not be null.", e.getCause().getMessage());
          continue;
        }
        assertEquals(name, service.getSimpleName() + "." + method.getName(), call.getMethodName());
        assertEquals(name, verb(method), call.request().getMethod());
        // matches needs the whole command to be three slash segments, each of digits or empty. For
        // example, "/1029/7/9" passes, and so does "/3//2" with its empty middle segment, but an
        // unfilled placeholder fails.
        assertTrue(name + " " + call.request().getCommand(),
            call.request().getCommand().matches("(/\\d*){3}"));
        // Takes T from the declared Call<T> and strips its own type arguments, so Call<List<X>> is
        // compared as List.
        Class<?> declared = raw(((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        // A null decoder means the reply is handed over as raw bytes, which only byte[] and Void
        // returns accept.
        if (call.decoder() == null) {
          assertTrue(name, declared == byte[].class || declared == Void.class);
        } else {
          assertEquals(name, declared, decodedType(call.decoder().getClass()));
        }
        built++;
      }
    }
    // If most methods ended in the null-body branch, built would stay small and the test would
    // still fail here.
    assertTrue("only " + built + " calls built", built > 150);
  }

  /**
   * Integer 1 fills numeric path placeholders, and a String, a byte[] and the first enum constant
   * stand for the other simple arguments. Every other type, including model bodies, gets null.
   */
  private static Object sample(Class<?> type) {
    if (type == Integer.class) return 1;
    if (type == String.class) return "10.0.0.1";
    if (type == byte[].class) return new byte[] {1};
    if (type.isEnum()) return type.getEnumConstants()[0];
    return null;
  }

  private static MethodType verb(Method method) {
    return method.isAnnotationPresent(Get.class) ? MethodType.GET
        : method.isAnnotationPresent(Post.class) ? MethodType.POST : MethodType.PUT;
  }

  /**
   * A ParameterizedType such as List<String> yields List. Anything else is assumed to be a plain
   * Class already.
   */
  private static Class<?> raw(Type type) {
    return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
  }

  /** The T of the BodyConverter<T> that the converter class implements. */
  private static Class<?> decodedType(Class<?> converter) {
    // Walks up the superclass chain because the BodyConverter interface may be declared on a
    // parent class. Interfaces are matched by the name suffix, and the first match wins. If no
    // class in the chain implements it, an AssertionError names the converter.
    for (Class<?> c = converter; c != null; c = c.getSuperclass()) {
      for (Type t : c.getGenericInterfaces()) {
        if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType().getTypeName().endsWith(".BodyConverter")) {
          return raw(((ParameterizedType) t).getActualTypeArguments()[0]);
        }
      }
    }
    throw new AssertionError("no BodyConverter<T> on " + converter);
  }
}
