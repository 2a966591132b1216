/*
 * Builds short display strings for communication protocols and protocol factories. It returns an
 * empty string for null, for unrecognised types and for unsupported cases.
 */
package com.gartaria.android.device.device.impl.ui;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import androidx.annotation.NonNull;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory;

import java.net.InetSocketAddress;

public class UIUtil {
    public static String protocolToDescription(ComProtocol protocol) {
        if(protocol == null ) {
            return "";
        }
        if(protocol instanceof BLEProtocol) {
            // Below API 18 (JELLY_BEAN_MR2) no Bluetooth address is read and the description is
            // empty. Otherwise it is the device address prefixed with @.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothDevice btDevice = ((BLEProtocol)protocol).getBluetoothDevice();
                return "@" + btDevice.getAddress();
            } else {
                return "";
            }
        } else if(protocol instanceof WIFIProtocol) {
            return "SSID: " + ((WIFIProtocol)protocol).getSSID();
        } else if(protocol instanceof SocketProtocol) {
            SocketProtocol socketProtocol = (SocketProtocol) protocol;
            InetSocketAddress address = socketProtocol.getAddress();
            // A socket whose host address is h and whose port is 8080 gives "h:8080".
            return address.getAddress().getHostAddress() + ":" + address.getPort();
        } else if(protocol instanceof MQTTProtocol) {
            return ((MQTTProtocol)protocol).getServerUri();
        }
        return "";
    }

    /**
     * Socket factories are described by their URI, BLE factories by their MAC address field and
     * MQTT relay factories by their relay endpoint. Any other factory gives an empty string.
     */
    public static String protocolFactoryToDescription(@NonNull ProtocolFactory<?> factory) {
        if(factory instanceof SocketProtocolFactory) {
            return ((SocketProtocolFactory)factory).getURI().toString();
        } else if(factory instanceof BLEProtocolFactory) {
            return ((BLEProtocolFactory) factory).addressMac;
        } else if(factory instanceof MQTTRelayProtocolFactory) {
            return ((MQTTRelayProtocolFactory) factory).getRelayInfo().endpoint;
        }
        return "";
    }
}
