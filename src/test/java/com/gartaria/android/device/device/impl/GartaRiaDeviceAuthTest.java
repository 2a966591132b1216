/*
 * Tests login, logout, password change, encryption and auth-state listeners of GartaRiaDevice
 * against a TapStandIn over TCP. setUp seeds a serial number and the user alice before connecting.
 * The scram and encryption tests then read that serial number to prove a later call still works.
 * Each asynchronous auth task goes through run, which executes it with an Outcome as callback. run
 * then idles the main looper until the Outcome records a new state or a failure. tearDown
 * disconnects only if a test has not already done so, then stops the tap.
 */
package com.gartaria.android.device.device.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback;
import com.gartaria.android.device.api.device.auth.DeviceAuth;
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login, logout, password change, encryption and auth listeners of GartaRiaDevice, over TCP to the Tap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GartaRiaDeviceAuthTest {

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;

  @Before
  public void setUp() throws Exception {
    // The serial number at /3//2 is what the encryption tests read back after the key is set.
    tap.put("/3//2", "SN-0042".getBytes(StandardCharsets.UTF_8)).addUser("alice", 1, "secret");
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
  }

  @After
  public void tearDown() throws Exception {
    // disconnectLogsOutFirst already disconnects, so tearDown must not disconnect a second time.
    if (device.isConnected()) {
      device.disconnect();
    }
    tap.stop();
  }

  @Test
  public void plainLogin() throws Exception {
    Outcome outcome = run(device.login("alice", "secret"));

    assertEquals(new AuthState("alice"), outcome.state);
    assertEquals(outcome.state, device.getAuthState());
    assertEquals("alice", tap.loggedInUser());
    assertFalse(device.isEncryptionEnabled());
  }

  @Test
  public void scramLoginEncryptsLaterCalls() throws Exception {
    // With scram on, the tap and the device must end up with the same session key. Reading the
    // serial number afterwards shows that an encrypted call still gets its plain answer.
    tap.lock.setScramActivated(true);

    Outcome outcome = run(device.login("alice", "secret"));

    assertTrue(outcome.state.isLoggedIn());
    assertArrayEquals(tap.sessionKey(), outcome.state.getSessionKey());
    assertTrue(device.isEncryptionEnabled());
    assertEquals("SN-0042", device.service.device.getSerialNumber().get());
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    Outcome outcome = run(device.login("alice", "nope"));

    assertTrue(outcome.failure instanceof DeviceAuth.Error);
    assertEquals("Invalid login/password", outcome.failure.getMessage());
    assertFalse(device.getAuthState().isLoggedIn());
    assertNull(tap.loggedInUser());
  }

  @Test
  public void tooManyAttemptsIsReportedAsSuch() throws Exception {
    // Uses up every allowed attempt with a wrong password, so even the right password is refused
    // afterwards with the too-many-attempts message, not the wrong-password one.
    for (int i = 0; i < TapStandIn.MAX_LOGIN_ATTEMPTS; i++) {
      run(device.login("alice", "nope"));
    }

    assertEquals("Too many login attempt", run(device.login("alice", "secret")).failure.getMessage());
  }

  @Test
  public void logoutAfterScramLoginTurnsEncryptionOff() throws Exception {
    tap.lock.setScramActivated(true);
    run(device.login("alice", "secret"));

    Outcome outcome = run(device.logout());

    assertEquals(AuthState.ANONYMOUS, outcome.state);
    assertFalse(device.isEncryptionEnabled());
    assertNull(tap.loggedInUser());
  }

  @Test
  public void disconnectLogsOutFirst() throws Exception {
    run(device.login("alice", "secret"));

    // disconnect is called directly, not through run. The tap holding no user afterwards shows the
    // logout request went out before the connection closed.
    device.disconnect();

    assertNull(tap.loggedInUser());
    assertFalse(device.getAuthState().isLoggedIn());
  }

  @Test
  public void passwordChangeThenLoginWithTheNewOne() throws Exception {
    run(device.login("alice", "secret"));

    // changePassword returns its result synchronously, unlike login and logout.
    assertTrue(device.changePassword("better").isSuccessful());

    assertEquals(new AuthState("alice"), run(device.login("alice", "better")).state);
  }

  @Test
  public void hashedLockChangesPasswordKeyThenLogsInWithHash() throws Exception {
    // Same flow as the plain password change, but the lock works with hashed passwords. Both the
    // key change and the later login must still succeed.
    tap.lock.setHashPassword(true);
    assertTrue(run(device.login("alice", "secret")).state.isLoggedIn());

    assertTrue(device.changePassword("better").isSuccessful());

    assertEquals(new AuthState("alice"), run(device.login("alice", "better")).state);
  }

  @Test
  public void enableEncryptionWithoutLoginTakesKeyFromInitialize() throws Exception {
    // Without any login, the device's session key must still match the tap's, and an encrypted
    // read of the serial number must work.
    device.enableEncryption(true);

    assertArrayEquals(tap.sessionKey(), device.getSessionKey());
    assertTrue(device.isEncryptionEnabled());
    assertEquals("SN-0042", device.service.device.getSerialNumber().get());
  }

  @Test
  public void listenersHearLoginAndLogout() throws Exception {
    List<AuthState> heard = new CopyOnWriteArrayList<>();
    device.addAuthStateListener(heard::add);

    run(device.login("alice", "secret"));
    run(device.logout());

    // The listener hears exactly two states, in order: the logged-in state first, then ANONYMOUS.
    assertEquals(List.of(new AuthState("alice"), AuthState.ANONYMOUS), heard);
  }

  /** Runs the task as an app does and idles the main looper until a callback came. */
  private static Outcome run(AsyncTask<AuthStateChangeCallback, ?, ?> task) throws InterruptedException {
    Outcome outcome = new Outcome();
    // The task is started the way an app starts it. Its callback is awaited by idling the main
    // looper, and a 10 s cap fails the test instead of hanging it.
    task.execute(outcome);
    long deadline = System.currentTimeMillis() + 10_000;
    while (!outcome.done) {
      if (System.currentTimeMillis() > deadline) {
        fail("No auth callback within 10 s");
      }
      Thread.sleep(5);
      shadowOf(getMainLooper()).idle();
    }
    return outcome;
  }

  /**
   * Stores whichever callback came, with done set by either one. A test reads state or failure
   * according to the outcome it expects.
   */
  private static final class Outcome implements AuthStateChangeCallback {
    AuthState state;
    Throwable failure;
    boolean done;

    @Override
    public void onNewAuthState(AuthState authState) {
      state = authState;
      done = true;
    }

    @Override
    public void onAuthFailure(Throwable throwable) {
      failure = throwable;
      done = true;
    }
  }
}
