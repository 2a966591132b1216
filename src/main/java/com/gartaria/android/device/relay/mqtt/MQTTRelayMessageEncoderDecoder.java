/*
 * Converts between MQTT messages with a text payload and decoded relay payloads, and derives the
 * keys that name relay topics. Decoding turns the payload text into bytes, removes the CRC layer
 * when a CRC codec is set, and then passes the bytes to the inner message codec. Encoding runs the
 * same steps in reverse and sends the bytes as ByteArrayToHexString text. The last decoded payload
 * is kept so the next encoded reply carries its sender id and request reference id, so one
 * instance expects decode before encode.
 */
package com.gartaria.android.device.relay.mqtt;

import android.util.Log;

import com.gartaria.android.communication.protocol.mqtt.io.MQTTMessageEncoderDecoder;
import com.gartaria.android.communication.protocol.mqtt.model.MQTTMessagePayload;
import com.gartaria.android.communication.protocol.mqtt.model.MqttMessageWrapper;
import com.gartaria.android.core.algo.crc.CRCEncoderDecoder;
import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.KeoComCrypto;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTRelayMessageEncoderDecoder implements EncoderDecoder<MQTTMessagePayload, MqttMessageWrapper> {

    private static final int    ITERATIONS_SUBTOPIC              = 5000;
    public static final int     GARTARIA_MQTT_RELAY_HASH_SUBTOPIC_SIZE  = 40; //bytes
    public static final int     GARTARIA_MQTT_RELAY_HASH_CRYPTOKEY_SIZE  = 40; //bytes
    public static final String  GARTARIA_MQTT_RELAY_HASH_SUBTOPIC_SALT  = "MQTTsubtopic";
    public static final String  GARTARIA_MQTT_RELAY_HASH_CRYPTOKEY_SALT  = "MQTTcryptokey";
    public static final int     ITERATIONS_CRYPTOKEY             = 5000;
    private static final String TAG                                   = "MQTTRelayMessageED";
    public static final int     GARTARIA_MQTT_RELAY_EXPANDED_KEY_SIZE   = 44; //bytes


    private final MQTTMessageEncoderDecoder messageAlgo;
    /**
     * Stays null after the one-argument constructor unless setCrcAlgo is called, and while null,
     * decode and encode skip the CRC step.
     */
    private CRCEncoderDecoder      crcAlgo;

    public MQTTRelayMessageEncoderDecoder setCrcAlgo(
      CRCEncoderDecoder crcAlgo) {
        this.crcAlgo = crcAlgo;
        return this;
    }

    /**
     * The default setup builds a new message codec and a CRC codec with its skipCrcCheck flag set.
     */
    public MQTTRelayMessageEncoderDecoder() {
        this.messageAlgo = new MQTTMessageEncoderDecoder();
        this.crcAlgo = new CRCEncoderDecoder();
        crcAlgo.skipCrcCheck = true;
    }

    public MQTTRelayMessageEncoderDecoder(
      MQTTMessageEncoderDecoder messageEncoderDecoder) {
        this.messageAlgo = messageEncoderDecoder;
    }

    /**
     * Written only by a successful decode, and read by encode to copy the request ids into the
     * reply.
     */
    private MQTTMessagePayload lastMessageReceived;

    @Override
    public MQTTMessagePayload decode(MqttMessageWrapper mqttMessageWrapper) throws Exception {
        String topic = mqttMessageWrapper.getTopic();
        MqttMessage mqttMessage = mqttMessageWrapper.getMessage();
        // The payload bytes are read as text first, matching the text form that encode produces.
        String payload = new String(mqttMessage.getPayload());
        byte[] data = Helper.HexStringToByteArray(payload);
        Log.d(TAG,"messageArrived: topic="+topic+", payload="+payload+", length="+payload.length());

        MQTTMessagePayload decoded;
        try {
          if (crcAlgo != null) {
            data = crcAlgo.decode(data);
            Log.d(TAG, "AFTER CRC DECODING: " + Helper.ByteArrayToHexString(data));
          }
          decoded = messageAlgo.decode(data);
          Log.d(TAG, "MQTT MESSAGE DECODING: " + decoded);

          lastMessageReceived =  decoded;

          return decoded;
        }catch(Exception e){
            Log.e(TAG,"Error while decoding message: ",e);
            // Any failure in CRC or message decoding is logged and rethrown wrapped, so callers
            // see one exception type that holds the original cause.
            throw new CannotDecodeMessageException(e);
        }

    }

    @Override
    public MqttMessageWrapper encode(MQTTMessagePayload output) throws Exception {
        // If nothing has been decoded yet, the output keeps whatever ids it already holds.
        if(lastMessageReceived!=null) {
          output.setSenderId(lastMessageReceived.getSenderId());
          output.setRequestReferenceId(lastMessageReceived.getRequestReferenceId());
        }
          byte[] messageToSend = this.messageAlgo.encode(output);
        Log.d(TAG, "AFTER MQTT ENCODING: " + Helper.ByteArrayToHexString(messageToSend));

        if (crcAlgo != null) {
          messageToSend = crcAlgo.encode(messageToSend);
          Log.d(TAG, "AFTER CRC ENCODING: " + Helper.ByteArrayToHexString(messageToSend));
        }

            String messageToSendStr = Helper.ByteArrayToHexString(messageToSend);
            MqttMessage message = new MqttMessage();
            message.setPayload(messageToSendStr.getBytes());

            return new MqttMessageWrapper(message);
    }

  /**
   * Compute the crypto key hash from the serial followed by the netkey
   */
  public static byte[] computeCryptoKey( String serial, String netkey ){
    String netWithSerial = serial + netkey;
    return computeCryptoKey(netWithSerial);
  }

  public static byte[] computeCryptoKey( String netWithSerial ){
    byte[] hashResult = null;
    try {
      hashResult = KeoComCrypto.GartaRia_Generic_Hash( 256, netWithSerial, GARTARIA_MQTT_RELAY_HASH_CRYPTOKEY_SALT, ITERATIONS_CRYPTOKEY, GARTARIA_MQTT_RELAY_HASH_CRYPTOKEY_SIZE );
    } catch ( NoSuchAlgorithmException e ) {
      Log.e(TAG, "computeCryptoKey: "+e.getMessage() );
    } catch ( InvalidKeySpecException e ) {
      Log.e(TAG, "computeCryptoKey: "+e.getMessage() );
    }
    // The hash is read as an unsigned int array with the flag true, written back with the flag
    // false, and then hex-encoded. The returned key is the ASCII bytes of that hex text, not the
    // raw hash.
    int[] intKey = Helper.OpaqueToUIntArray( hashResult, true );
    String hexaKey = Helper.ByteArrayToHexString( Helper.UIntArrayToOpaque( intKey, false ) );
    Log.d(TAG, "computeCryptoKey: key computed" );
    return hexaKey.getBytes();
  }

  /**
   * Compute the subTopic key hash from the netkey followed by the serial
   */
  public static String computeSubTopicKey( String serial, String netkey ){
    // The join order is the reverse of computeCryptoKey, so the same serial and net key feed
    // different text to the two hashes.
    String netWithSerial = netkey + serial;
    return computeSubTopicKey(netWithSerial);
  }

  public static String computeSubTopicKey( String netWithSerial ) {
    byte[] hashResult = null;
    try {
      // Uses its own salt, distinct from the crypto key salt, so the sub-topic key differs from
      // the crypto key for the same input.
      hashResult = KeoComCrypto.GartaRia_Generic_Hash( 256, netWithSerial, GARTARIA_MQTT_RELAY_HASH_SUBTOPIC_SALT, ITERATIONS_SUBTOPIC, GARTARIA_MQTT_RELAY_HASH_SUBTOPIC_SIZE );
    } catch ( NoSuchAlgorithmException e ) {
      Log.e(TAG, "computeSubTopicKey: "+e.getMessage(), e );
    } catch ( InvalidKeySpecException e ) {
      Log.e(TAG, "computeSubTopicKey: "+e.getMessage(), e );
    }
    String subTopicKey = null;
    if( hashResult != null ) {
      subTopicKey = Helper.ByteArrayToHexString( hashResult );
      // Keeps at most MQTT_RELAY_CRC32_LEN*8 = 32 characters: a longer hex string is cut to its
      // first 32, and a shorter one is kept whole.
      if( subTopicKey.length() >= Constants.MQTT_RELAY_CRC32_LEN*8 ) {
        subTopicKey = subTopicKey.substring( 0, Constants.MQTT_RELAY_CRC32_LEN*8 );
      }
    }else{ //Default case: use the unhashed input
      // If hashing threw, the joined input text itself is returned as the sub-topic key.
      subTopicKey=netWithSerial;
    }
    Log.d(TAG, "computeSubTopicKey:"+subTopicKey );
    return subTopicKey;
  }


  private class InvalidMqttMessage extends Exception {
        public InvalidMqttMessage( String message ) {
            super(message);
        }
    }

    private class CannotDecodeMessageException extends InvalidMqttMessage {

        /**
         * Set only when the exception is built from a cause; the String constructor leaves it
         * null.
         */
        public Exception cause;

        public CannotDecodeMessageException(String message) {
            super(message);
        }

        public CannotDecodeMessageException(Exception e) {
            // Uses the cause's text when it has one, so a cause message "bad length" gives "Cannot
            // decode message. Cause: bad length"; a cause without a message falls back to its
            // toString().
            super(e.getMessage() != null ? "Cannot decode message. Cause: " + e.getMessage() : e.toString());
            this.cause = e;
        }

    }
}
