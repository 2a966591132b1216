/*
 * Drives a target variable's MonitorEngine against a TapStandIn over local TCP, changing the
 * stored bytes between awaits to check which values the monitor emits. Each test gets a fresh
 * device link from setUp, which tearDown closes device first and Tap last.
 */
package com.gartaria.android.device.device.impl.monitor;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.config.VariableConfig;
import com.gartaria.stubs.TapStandIn;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Monitorable.getMonitor() on a target variable, polling the Tap stand-in through GartaRiaDevice. */
@RunWith(RobolectricTestRunner.class)
public class VariableMonitorTest {

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;

  @Before
  public void setUp() throws Exception {
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
  }

  @After
  public void tearDown() throws Exception {
    device.disconnect();
    tap.stop();
  }

  @Test
  public void emitsChangedValuesResumesAfterPauseAndCompletesOnStop() throws Exception {
    tap.putVariable(5, new byte[] {0, 0, 0, 1});
    MonitorEngine<Integer> monitor =
        device.getTargetVariables().add("level", VariableConfig.INT(5)).<Integer>get("level").getMonitor();

    // test() subscribes at once, and the stored value 1 is the first emission.
    TestObserver<Integer> values = monitor.start(new MonitorEngine.Options(20, false)).test();
    values.awaitCount(1);
    // This write is the only change between the two awaits, so it is what the polling turns into
    // 2.
    tap.put("/1029/5/4", new byte[] {0, 0, 0, 2});
    values.awaitCount(2);

    monitor.pause();
    tap.put("/1029/5/4", new byte[] {0, 0, 0, 3});
    // start() without Options resumes the same stream: the 3 written while paused reaches this
    // observer, so pause did not complete it.
    monitor.start();
    values.awaitCount(3);

    monitor.stop();
    values.awaitTerminalEvent(5, TimeUnit.SECONDS);
    // Exactly 1, 2, 3: polls of an unchanged value emit nothing, and stop() completes the stream
    // rather than failing it.
    values.assertValues(1, 2, 3).assertComplete();
  }

  @Test
  public void aStartAfterStopEmitsTheCurrentValueAgain() throws Exception {
    tap.putVariable(5, new byte[] {0, 0, 0, 1});
    MonitorEngine<Integer> monitor =
        device.getTargetVariables().add("level", VariableConfig.INT(5)).<Integer>get("level").getMonitor();
    monitor.start(new MonitorEngine.Options(20, false)).test().awaitCount(1).assertValues(1);
    monitor.stop();

    // The value is still 1, yet this run must emit it, so stop does not carry the last seen value
    // into the next start.
    TestObserver<Integer> again = monitor.start(new MonitorEngine.Options(20, false)).test();
    again.awaitCount(1);
    monitor.stop();
    again.assertValues(1);
  }
}
