/*
 * Exercises GartaRiaDevice over TCP against a TapStandIn seeded in setUp with serial number,
 * firmware version, app name, app path and config version. The tests cover service calls through
 * execute, get and enqueue, and result codes and decoding failures. They also check that facts
 * such as the serial number are read once and then served from the device's cache, and that
 * resource availability follows the firmware version. Two tests send several commands together, as
 * one multi-request or one by one when the tap lacks multi-request support. Both ways must cache
 * each answer. tap.requestCount shows how often each path was actually asked.
 */
package com.gartaria.android.device.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartaria.android.communication.client.impl.converter.body.VoidConverter;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException;
import com.gartaria.android.device.api.client.exceptions.UnexpectedResponseBodyException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.ICallback;
import com.gartaria.android.device.device.api.service.definition.DeviceService;
import com.gartaria.android.device.device.api.service.definition.SinglePacketService;
import com.gartaria.android.device.device.impl.converter.TapVersionConverter;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** GartaRiaDevice over TCP to the Tap stand-in: service calls, cached facts, multi-requests. */
@RunWith(RobolectricTestRunner.class)
public class GartaRiaDeviceServiceTest {

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;

  @Before
  public void setUp() throws Exception {
    tap.put("/3//2", bytes("SN-0042"))          // serial number
        .put("/3//3", bytes("1.9"))             // firmware version
        .put("/1024//9", bytes("pump"))         // app name
        .put("/1024//11", bytes("/apps/pump"))  // app path
        .put("/1024//10", new byte[] {0, 3, 0, 0}); // config version 0.3.0
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
  }

  @After
  public void tearDown() throws Exception {
    device.disconnect();
    tap.stop();
  }

  @Test
  public void putGetAndPostFillTheirPathEncodeTheBodyAndDecodeTheReply() throws Exception {
    // Both paths get a prior value, so the later reads show the new value written, not one left
    // over from seeding.
    tap.put("/1029/7/9", bytes("m")).put("/1025/2/2", bytes("old"));

    // The 7 fills the instance segment, giving /1029/7/9. "°C" takes 3 UTF-8 bytes, so the byte
    // comparison also checks the text encoding.
    assertEquals(ResultCode.GARTARIA_204_CHANGED, device.service.variable.putUnit(7, "°C").execute().codeRet());
    assertArrayEquals(bytes("°C"), tap.get("/1029/7/9"));
    assertEquals("°C", device.service.variable.getUnit(7).get());

    // Group 2 fills the instance segment of /1025/2/2.
    device.service.group.changePassword(2, "secret").get();
    assertArrayEquals(bytes("secret"), tap.get("/1025/2/2"));
  }

  @Test
  public void theDeviceClockIsSetWithTheTimeGiven() throws Exception {
    // The seeded time differs from the one written, so the read can only pass if the put reached
    // the tap.
    tap.put("/3//13", bytes("2020-01-01T00:00:00Z"));
    device.service.device.putCurrentTime("2024-05-06T07:08:09Z").get();
    assertEquals("2024-05-06T07:08:09Z", device.service.device.getCurrentTime().get());
  }

  @Test
  public void aBodyThatDecodesToNullIsCachedAsNull() throws Exception {
    // VoidConverter decodes every body to null. The second getMeta must still not ask the tap
    // again, so a cached null counts as present.
    Call<Void> serial = new Call<>(device.getClient(), Command.GET("/3//2"), new VoidConverter(), "serialAsVoid");
    assertNull(device.getMeta(serial));
    assertNull(device.getMeta(serial));
    assertEquals(1, tap.requestCount("/3//2"));

    // The first command goes through the multi-request. withoutMultiRequest then forces the second
    // one to go one by one, and both ways must store their null result.
    device.commands(new Call<>(device.getClient(), Command.GET("/1024//9"), new VoidConverter(), "appAsVoid"));
    tap.withoutMultiRequest();
    device.commands(new Call<>(device.getClient(), Command.GET("/3//3"), new VoidConverter(), "firmwareAsVoid"));
    assertNull(device.getMeta(new Call<>(device.getClient(), Command.GET("/1024//9"), new VoidConverter(), "appAsVoid")));
    assertNull(device.getMeta(new Call<>(device.getClient(), Command.GET("/3//3"), new VoidConverter(), "firmwareAsVoid")));
    // The fresh Call for /3//3 carries the same command and name. A count of one shows it was
    // answered from the cache, not sent again.
    assertEquals(1, tap.requestCount("/3//3"));
  }

  @Test
  public void aCallRunsByExecuteGetOrEnqueueAndServiceByClassIsTheSameProxy() throws Exception {
    DeviceService service = device.service(DeviceService.class);
    // service(Class) hands back the same proxy instance that the service field holds.
    assertSame(device.service.device, service);

    // execute returns the whole Response with its code, while get returns only the decoded body.
    Response<String> response = service.getSerialNumber().execute();
    assertEquals(ResultCode.GARTARIA_205_CONTENT, response.codeRet());
    assertEquals("SN-0042", response.body());
    assertEquals("SN-0042", service.getSerialNumber().get());

    AtomicReference<Object> result = new AtomicReference<>();
    // The callback is delivered on the main looper, so the loop below idles it until a result or
    // the 10 s deadline.
    service.getSerialNumber().enqueue(new ICallback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> r) {
        result.set(r);
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        result.set(t);
      }
    });
    long deadline = System.currentTimeMillis() + 10_000;
    while (result.get() == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    // The cast fails with a ClassCastException if onFailure stored a Throwable, so a failed
    // enqueue also fails the test.
    assertEquals("SN-0042", ((Response<?>) result.get()).body());
  }

  @Test
  public void aFailedResultComesBackFromExecuteAndIsThrownByGet() throws Exception {
    // The model name was never seeded, so the tap answers 404. execute reports that as a code,
    // while get throws CommandExecutionException.
    Response<String> response = device.service.device.getModelName().execute();
    assertEquals(ResultCode.GARTARIA_404_NOT_FOUND, response.codeRet());
    assertThrows(CommandExecutionException.class, () -> device.service.device.getModelName().get());
  }

  @Test
  public void aReplyThatDoesNotDecodeIsThrownAsUnexpectedBody() throws Exception {
    // One byte cannot decode into a config version, and get turns that into
    // UnexpectedResponseBodyException.
    tap.put("/1024//10", new byte[] {1}); // a config version is 4 bytes
    assertThrows(UnexpectedResponseBodyException.class, () -> device.service.gartaria.getConfigVersion().get());
  }

  @Test
  public void factsAreReadOnceThenComeFromTheCache() throws Exception {
    device.configure(d -> d.setTag("pump-1"));
    // The second pass must be served from the cache, which the count of one request per path below
    // confirms.
    for (int i = 0; i < 2; i++) {
      assertEquals("SN-0042", device.getSerialNumber());
      assertEquals("pump", device.getAppName());
      assertEquals("/apps/pump", device.getAppPath());
      assertEquals("1.9", device.getFirmwareVersion());
      // The expected value is decoded with the same converter, so the comparison uses the equals
      // of the decoded type.
      assertEquals(new TapVersionConverter().decode(new byte[] {0, 3, 0, 0}), device.getConfigVersion());
      assertTrue(device.isConfigured());
    }
    assertEquals("pump-1", device.getTag());
    // toString must contain the tag and the app name and serial number in single quotes.
    assertTrue(device.toString(), device.toString().contains("pump-1")
        && device.toString().contains("'pump'") && device.toString().contains("'SN-0042'"));
    for (String path : Arrays.asList("/3//2", "/3//3", "/1024//9", "/1024//11", "/1024//10")) {
      assertEquals(path, 1, tap.requestCount(path));
    }
  }

  @Test
  public void aResourceIsAvailableFromItsRequiredTapVersion() throws Exception {
    // The firmware is 1.9, which reaches 1.0 but not 1.13. Versions must therefore be compared
    // part by part as numbers: 9 < 13, although the text "1.9" sorts after "1.13".
    assertTrue(device.isResourceAvailable(DeviceService.class.getMethod("getSerialNumber")));   // 1.0
    assertFalse(device.isResourceAvailable(SinglePacketService.class.getMethod("getInfo")));    // 1.13
    // Both checks use a single read of the firmware version.
    assertEquals(1, tap.requestCount("/3//3"));
  }

  @Test
  public void commandsGoAsOneMultiRequestAndTheirAnswersAreCached() throws Exception {
    List<Response<?>> answers = device.commands(
        device.service.device.getSerialNumber(), device.service.gartaria.getAppName()).body();

    // /1024//89 is the path the multi-request goes to, and it is asked once for both commands.
    assertEquals(1, tap.requestCount("/1024//89"));
    assertEquals(Arrays.asList("SN-0042", "pump"), Arrays.asList(answers.get(0).body(), answers.get(1).body()));
    assertEquals("SN-0042", device.getSerialNumber());
    assertEquals("pump", device.getAppName());
    // Each path reached the tap exactly once in all, so the later getters used the answers cached
    // from the multi-request.
    assertEquals(1, tap.requestCount("/3//2"));
    assertEquals(1, tap.requestCount("/1024//9"));
  }

  @Test
  public void commandsGoOneByOneWhenMultiRequestIsNotImplemented() throws Exception {
    // Without multi-request support, commands must fall back to one request per command, with the
    // same answers and the same caching.
    tap.withoutMultiRequest();
    List<Response<?>> answers = device.commands(
        device.service.device.getSerialNumber(), device.service.gartaria.getAppName()).body();

    assertEquals(Arrays.asList("SN-0042", "pump"), Arrays.asList(answers.get(0).body(), answers.get(1).body()));
    assertEquals("SN-0042", device.getSerialNumber());
    assertEquals("pump", device.getAppName());
    assertEquals(1, tap.requestCount("/3//2"));
    assertEquals(1, tap.requestCount("/1024//9"));
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
