/*
 * Checks ScramAuth's key derivation against a known SCRAM-SHA-256 exchange. It then runs a full
 * login against a TapStandIn whose server proof comes from a different password than the client's.
 */
package com.gartaria.android.device.device.impl.scram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The SCRAM rules ScramAuth rests on. */
@RunWith(RobolectricTestRunner.class)
public class ScramAuthTest {

  /** RFC 7677 (SCRAM-SHA-256) exchange: user "user", password "pencil". */
  @Test
  public void proofsMatchTheScramSha256TestVector() {
    String nonce = "rOprNGfwEbeRWgbNEkqO%hvYDpWUa2RaTCAfuxFIlj)hNlF$k0";
    // The auth message is the client-first-bare, server-first and client-final-without-proof
    // messages joined by commas, as SCRAM defines it, and both proofs are computed over it.
    byte[] authMessage = ("n=user,r=rOprNGfwEbeRWgbNEkqO,r=" + nonce + ",s=W20BgU6FTQ8zgMtIAtm6mU==,i=4096,c=biws,r=" + nonce)
        .getBytes(StandardCharsets.UTF_8);
    // Salt and iteration count match the s= and i= fields above, as a server would send them.
    byte[] salted = ScramAuth.saltedPassword("pencil", Base64.getDecoder().decode("W20BgU6FTQ8zgMtIAtm6mU=="), 4096);

    assertArrayEquals(Base64.getDecoder().decode("dHzbZapWIk4jUhN+Ute9ytag9zjfMHgsqmmiz7AndVQ="),
        ScramAuth.clientProof(salted, authMessage));
    assertArrayEquals(Base64.getDecoder().decode("6rriTRBi23WpRR/wtup+mMhUZUn/dB5nLTJRsjl95G4="),
        ScramAuth.serverProof(salted, authMessage));
  }

  /** A device that takes any client proof but knows another password gives a server proof that is refused. */
  @Test
  public void serverProofThatDoesNotMatchIsRefused() throws Exception {
    TapStandIn tap = new TapStandIn().addUser("alice", 1, "secret");
    tap.lock.setScramActivated(true);
    // The lock accepts the wrong password "guess", so login gets as far as checking the server
    // proof, which the device derives from "secret" and the client from "guess".
    tap.acceptAnyClientProof = true;
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
    try {
      ScramAuth scram = new ScramAuth(device);

      assertThrows(InvalidServerKeyError.class, () -> scram.login(new ScramAuth.Credentials("alice", "guess")));
      assertNull(scram.getSessionKey());
      assertFalse(device.isEncryptionEnabled());
    } finally {
      device.disconnect();
      tap.stop();
    }
  }
}
