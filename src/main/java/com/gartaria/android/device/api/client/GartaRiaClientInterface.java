package com.gartaria.android.device.api.client;

import com.gartaria.android.device.api.protocol.ConnectionState;

/**
 * Raw link to a device: bytes in, bytes out, plus the connection controls.
 */
public interface GartaRiaClientInterface {
  /**
   * This returns the device's answer to data, so each call is one request/answer exchange.
   */
  byte[] send(byte[] data) throws Exception;

  void connect() throws Exception;

  void disconnect() throws Exception;

  ConnectionState getConnectionState();

  boolean isConnected();
}
