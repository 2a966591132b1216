/*
 * Builds an MQTTProtocol that talks through the relay, using connection details that are passed
 * in, restored from a Parcel, or pulled from a device's services on the first create. The client
 * subscribes to one command topic and replies on one answer topic. Both topics come from the
 * client id and the hashed net key, so they share the same middle parts. The factory is itself
 * Parcelable: it writes the details and the device tag, and reading resolves the tag back to a
 * device through the DeviceManager default instance.
 */
package com.gartaria.android.device.relay.mqtt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.api.service.definition.InterfaceService;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import java.util.Arrays;

public class MQTTRelayProtocolFactory implements ProtocolFactory<MQTTProtocol> {

  private static final String TAG = "MQTTRelayProtocolFact";

  private MqttRelayInfo mqttInfo;
  private GartaRiaDevice  gartaRiaDevice;

  public MQTTRelayProtocolFactory( GartaRiaDevice gartaRiaDevice ) {
    this.gartaRiaDevice = gartaRiaDevice;
  }

  /**
   * Fields are read in the order writeToParcel wrote them: the info first, then the device tag.
   */
  protected MQTTRelayProtocolFactory( Parcel in ) {
    this.mqttInfo = in.readParcelable( MqttRelayInfo.class.getClassLoader() );
    String deviceTag = in.readString();
    if( deviceTag != null ) {
      try {
        this.gartaRiaDevice = DeviceManager.getDefaultInstance().get( deviceTag );
      } catch ( UnknownDeviceException e ) {
        Log.e( TAG, "Cannot create parcel: " + e.getMessage(), e );
        // An unknown tag cannot be resolved to a device, so unparcelling fails with InternalError
        // instead of returning a factory without its device.
        throw new InternalError( e.getMessage() );
      }
    }
  }

  public static final Parcelable.Creator<MQTTRelayProtocolFactory> CREATOR =
    new Parcelable.Creator<MQTTRelayProtocolFactory>() {
      @Override
      public MQTTRelayProtocolFactory createFromParcel( Parcel in ) {
        return new MQTTRelayProtocolFactory( in );
      }

      @Override
      public MQTTRelayProtocolFactory[] newArray( int size ) {
        return new MQTTRelayProtocolFactory[ size ];
      }
    };

  public MQTTRelayProtocolFactory(MqttRelayInfo mqttInfo) {
    this.mqttInfo = mqttInfo;
  }

  public void setMqttInfo(MqttRelayInfo mqttInfo) {
    this.mqttInfo = mqttInfo;
  }

  /**
   * Every detail comes from the device's services, and exceptions from those getters reach the
   * caller.
   */
  public static MqttRelayInfo exportRelayInfos( GartaRiaDevice gartaRiaDevice ) throws Exception {
    MqttRelayInfo mqttRelayInfo = new MqttRelayInfo();
    mqttRelayInfo.endpoint = MqttRelayInfo.getRelayEndpoint( gartaRiaDevice.service.gartaria );

    // A device exposing getMqttRelayClientId supplies both the client id and the login; any other
    // device uses its serial number for both.
    if ( gartaRiaDevice.isResourceAvailable( InterfaceService.class.getMethod( "getMqttRelayClientId" ) ) ) {
      mqttRelayInfo.clientId = gartaRiaDevice.service.gartaria.getMqttRelayClientId().get();
      mqttRelayInfo.login    = gartaRiaDevice.service.gartaria.getMqttRelayLogin().get();
    } else {
      mqttRelayInfo.clientId = gartaRiaDevice.service.device.getSerialNumber().get();
      mqttRelayInfo.login    = mqttRelayInfo.clientId;
    }
    mqttRelayInfo.password = gartaRiaDevice.service.gartaria.getMqttRelayPassword().get();
    mqttRelayInfo.netKey = gartaRiaDevice.service.gartaria.getMqttRelayNetKey().get();
    MQTTRelayProtocolFactory.fillSubscribeTopics( mqttRelayInfo );
    return mqttRelayInfo;
  }

  @Override
  public MQTTProtocol create(Context context) throws Exception {
    // The exported info is stored, so later create calls reuse it instead of querying the device
    // again.
    if (this.mqttInfo == null && gartaRiaDevice!=null) {
      this.mqttInfo = exportRelayInfos( gartaRiaDevice );
    }
    if ( this.mqttInfo == null ) {
      throw new IllegalArgumentException("Missing mqtt infos");
    }
    // Info supplied by a caller may lack topics, so they are derived here from clientId and
    // netKey.
    if ( this.mqttInfo.topics == null ) {
      MQTTRelayProtocolFactory.fillSubscribeTopics( this.mqttInfo );
    }

    // The client id fills the serial slot of the answer topic, matching the subscribe topic built
    // in fillSubscribeTopics.
    AnswerTopicBuilder answerTopicBuilder = new AnswerTopicBuilder( this.mqttInfo.clientId, this.mqttInfo.netKey );

    // The builder ignores its argument, so null still yields the fixed answer topic, which is
    // handed to the client.
    String answerTopic = answerTopicBuilder.buildMessageTopic( null );

    GartaRiaMQTTClient mqttClient = new GartaRiaMQTTClient(this.mqttInfo.endpoint, this.mqttInfo.clientId, answerTopic );
    // Credentials are set only when both the login and the password are present.
    if (this.mqttInfo.login != null && this.mqttInfo.password != null) {
      mqttClient.setCredentials(this.mqttInfo.login, this.mqttInfo.password);
    }

    MQTTProtocol protocol = new MQTTProtocol(mqttClient);
    // Each protocol gets its own encoder, so the last-received ids used to address replies stay
    // per connection.
    protocol.setEncodingAlgo(new MQTTRelayMessageEncoderDecoder());

    protocol.setTopicResponseBuilder( answerTopicBuilder );

    protocol.subscribeToTopics(this.mqttInfo.topics);

    return protocol;
  }

  private static void fillSubscribeTopics( MqttRelayInfo mqttRelayInfo ) {
    String subTopicKey = MQTTRelayMessageEncoderDecoder.computeSubTopicKey( mqttRelayInfo.clientId, mqttRelayInfo.netKey );
    // For example, clientId "C" with sub-key "K" gives the single topic
    // "GARTARIA_DEV/C_DEV/K/COMMAND".
    mqttRelayInfo.topics = new String[]{TopicConstants.TOPIC_GENERAL
      + "/" + mqttRelayInfo.clientId
      + TopicConstants.TOPIC_SUFFIX
      + "/" + subTopicKey
      + "/" + TopicConstants.SUBTOPIC_COMMAND
    };
  }

  @Override
  public HostProtocol getType() {
    return HostProtocol.MQTT;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeParcelable( this.mqttInfo, flags );
    // A factory built without a device writes a null tag, which the Parcel constructor then skips.
    dest.writeString( this.gartaRiaDevice!=null ? this.gartaRiaDevice.getTag() : null );
  }

  /**
   * Null until the info is passed in, set, or exported by create.
   */
  public MqttRelayInfo getRelayInfo() { return this.mqttInfo; }

  /**
   * Parcelable MQTT relay connection infos
   */
  public static class MqttRelayInfo implements Parcelable {


    public String   endpoint;
    public String   clientId;
    public String   login;
    public String   password;
    public String[] topics;
    public String netKey;

    /**
     * The read order must match writeToParcel: endpoint, clientId, login, password, topics,
     * netKey.
     */
    protected MqttRelayInfo( Parcel in ) {
      this.endpoint = in.readString();
      this.clientId = in.readString();
      this.login = in.readString();
      this.password = in.readString();
      this.topics = in.createStringArray();
      this.netKey = in.readString();
    }

    public MqttRelayInfo() {
    }

    public static final Creator<MqttRelayInfo> CREATOR = new Creator<MqttRelayInfo>() {
      @Override
      public MqttRelayInfo createFromParcel( Parcel in ) {
        return new MqttRelayInfo( in );
      }

      @Override
      public MqttRelayInfo[] newArray( int size ) {
        return new MqttRelayInfo[ size ];
      }
    };

    public static String getRelayEndpoint( InterfaceService gartariaService ) throws Exception {
      String url = gartariaService.getMqttRelayUrl().get();
      String port = gartariaService.getMqttRelayPort().get();
      return ( port == null || port.isEmpty() || port.equals( "0" ) ) ? url : "tcp://" + url + ":" + port;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
      dest.writeString( this.endpoint );
      dest.writeString( this.clientId );
      dest.writeString( this.login );
      dest.writeString( this.password );
      dest.writeStringArray( this.topics );
      dest.writeString( this.netKey );
    }

    /**
     * Compares all six fields, with a null equal only to a null, and compares topics by content
     * through Arrays.equals.
     */
    @Override
    public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;

      MqttRelayInfo that = ( MqttRelayInfo ) o;

      if ( endpoint != null ? !endpoint.equals( that.endpoint ) : that.endpoint != null ) {
        return false;
      }
      if ( clientId != null ? !clientId.equals( that.clientId ) : that.clientId != null ) {
        return false;
      }
      if ( login != null ? !login.equals( that.login ) : that.login != null ) return false;
      if ( password != null ? !password.equals( that.password ) : that.password != null ) {
        return false;
      }
      if ( !Arrays.equals( topics, that.topics ) ) return false;
      return netKey != null ? netKey.equals( that.netKey ) : that.netKey == null;

    }

    @Override
    public int hashCode() {
      // Combines the same six fields with multiplier 31, so objects that are equal under equals
      // share a hash.
      int result = endpoint != null ? endpoint.hashCode() : 0;
      result = 31 * result + ( clientId != null ? clientId.hashCode() : 0 );
      result = 31 * result + ( login != null ? login.hashCode() : 0 );
      result = 31 * result + ( password != null ? password.hashCode() : 0 );
      result = 31 * result + Arrays.hashCode( topics );
      result = 31 * result + ( netKey != null ? netKey.hashCode() : 0 );
      return result;
    }
  }
}
