/*
 * Drives VariableWatcherManager and VariableWatcher against a TapStandIn reached over a real TCP
 * socket through the device's client. setUp starts the tap, connects the device and only then
 * hands its client to the manager. tearDown stops polling, disconnects and finally stops the tap.
 * One test watches the second 32-bit word of a two-word variable and expects a report for the
 * first value and one for a change. The other runs a single watcher's loop on its own thread and
 * expects it to keep polling past 404 replies.
 */
package com.gartaria.android.device.device.api.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.webapp.onnotifyapi.Variable;
import com.gartaria.android.device.webapp.onnotifyapi.VirtualVariable;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** VariableWatcherManager polling a variable of the Tap stand-in through the device's client. */
@RunWith(RobolectricTestRunner.class)
public class VariableWatcherManagerTest {

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;
  private VariableWatcherManager manager;

  @Before
  public void setUp() throws Exception {
    // startTcp returns the port the tap listens on, and that port is used for the device's socket.
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
    manager = new VariableWatcherManager(device.getClient());
  }

  @After
  public void tearDown() throws Exception {
    manager.stopLoop();
    device.disconnect();
    tap.stop();
  }

  @Test
  public void reportsTheFirstValueThenOnlyAChange() throws Exception {
    // Two 32-bit words polled every 100 ms; the virtual variable watches the second word.
    tap.putVariable(7, new byte[] {0, 0, 0, 1, 0, 0, 0, 5});
    List<byte[]> reported = new ArrayList<>();
    manager.setOnVariableChangeListener(v -> reported.add(v.getValue()));
    // Variable 7 in 32-bit format with 2 words is polled every 100 ms, and the virtual variable
    // "speed" takes word index 1. With the bytes above, it reports bytes 4 to 7, that is {0, 0, 0,
    // 5}.
    manager.register(new VirtualVariable(new Variable(7, Variable.FORMAT_32_BITS, 2, 100), "speed", 1));
    manager.startLoop();

    awaitReports(reported, 1);
    // Both words change here, but only the second word matters: it goes from 5 to 6, so the next
    // report is {0, 0, 0, 6}.
    tap.put("/1029/7/4", new byte[] {0, 0, 0, 2, 0, 0, 0, 6});
    awaitReports(reported, 2);

    // Polls between the two puts returned unchanged bytes, and none of them added a report.
    assertEquals(2, reported.size());
    assertArrayEquals(new byte[] {0, 0, 0, 5}, reported.get(0));
    assertArrayEquals(new byte[] {0, 0, 0, 6}, reported.get(1));
  }

  @Test
  public void aWatcherRunningItsOwnLoopSkipsAFailedReplyAndKeepsPolling() throws Exception {
    // Variable 7 is not on the Tap yet, so the first polls are answered 404.
    VariableWatcher watcher = new VariableWatcher(new Variable(7, Variable.FORMAT_32_BITS, 1, 100), device.getClient());
    // With index -1, the listener receives the whole one-word value, as the later check against
    // {0, 0, 0, 9} shows.
    VirtualVariable whole = new VirtualVariable(watcher.getVariable(), "whole", -1);
    // The list is written by the loop thread and read by the test thread.
    List<byte[]> reported = new CopyOnWriteArrayList<>();
    whole.setListener((oldValue, newValue) -> reported.add(newValue.clone()));
    watcher.addVirtualVariable(whole);
    // doInBackground runs directly on a plain thread here, without the manager or main-looper
    // idling.
    Thread loop = new Thread(watcher::doInBackground);
    loop.start();
    try {
      long deadline = System.currentTimeMillis() + 5000;
      // Waits until at least two polls have reached the path while it is still missing. Both of
      // those were answered 404, so the loop must have survived a failed reply. The 5 s deadline
      // is shared with the next wait.
      while (tap.requestCount("/1029/7/4") < 2 && System.currentTimeMillis() < deadline) {
        Thread.sleep(10);
      }
      tap.put("/1029/7/4", new byte[] {0, 0, 0, 9});
      while (reported.isEmpty() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10);
      }
      // If nothing was reported before the deadline, get(0) throws, and that also fails the test.
      assertArrayEquals(new byte[] {0, 0, 0, 9}, reported.get(0));
    } finally {
      // Interrupting ends the polling loop, and the join is bounded so a loop that ignores the
      // interrupt cannot hang the test.
      loop.interrupt();
      loop.join(5000);
    }
  }

  /** Runs the main looper, where replies are handed over, until that many reports came. */
  private static void awaitReports(List<byte[]> reported, int count) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 5000;
    while (reported.size() < count) {
      if (System.currentTimeMillis() > deadline) {
        fail("Reports so far: " + reported.size() + " " + Arrays.deepToString(reported.toArray()));
      }
      // Idling runs the tasks posted to the main looper, where the listener is called. The sleep
      // gives the polling thread time to send its next request.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
