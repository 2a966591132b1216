package com.gartaria.android.device.relay.mqtt;

/**
 * Header sizes in bytes. OFFSET_APDU is 4 + 2 + 4 = 10 (sender id, reference id, length); the
 * CRC32 length is not counted in it.
 */
public class Constants {

  /** Enable crc */
  public static final boolean WITH_CRC = true;

  /** Enable hash */
  public static final boolean WITH_HASH = true;

  /** Enable AES encryption */
  public static final boolean WITH_AES = false;

  /** Length of sender id */
  public static final int MQTT_RELAY_SENDER_ID_LEN = 4;

  /** Length of request reference id */
  public static final int MQTT_RELAY_REQUEST_REFERENCE_LEN = 2;

  /** Length of crc32 */
  public static final int MQTT_RELAY_CRC32_LEN = 4;

  /** Length of message length in payload */
  public static final int MQTT_RELAY_LENGTH_LEN = 4;

  /** Offset apdu = 10 bytes (if header = {SENDER ID(4 bytes)|REQUEST REF ID (2bytes)|Length(4 bytes)} ) */
  public static final int OFFSET_APDU = MQTT_RELAY_SENDER_ID_LEN + MQTT_RELAY_REQUEST_REFERENCE_LEN + MQTT_RELAY_LENGTH_LEN;
}
