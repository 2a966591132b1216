package example;

import static org.junit.Assert.assertEquals;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README example: read a Tap's serial number, firmware version and app name. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

  @Test
  public void readsTheDeviceFacts() throws Exception {
    // The stand-in Tap, listening on 127.0.0.1, with a few values by LwM2M path
    TapStandIn tap = new TapStandIn()
        .put("/3//2", "SN-0042".getBytes())      // serial number
        .put("/3//3", "1.14".getBytes())         // firmware version
        .put("/1024//9", "pump".getBytes());     // app name
    int port = tap.startTcp();

    GartaRiaDevice device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", port));
    device.connect();
    String serialNumber = device.service.device.getSerialNumber().get();
    String firmwareVersion = device.getFirmwareVersion();   // read once, then cached
    String appName = device.getAppName();
    device.disconnect();
    tap.stop();

    System.out.println("serial number: " + serialNumber);
    System.out.println("firmware version: " + firmwareVersion);
    System.out.println("app name: " + appName);
    assertEquals("SN-0042", serialNumber);
    assertEquals("1.14", firmwareVersion);
    assertEquals("pump", appName);
  }
}
