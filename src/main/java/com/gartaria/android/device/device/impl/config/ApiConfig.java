/*
 * Turns REST-style device API calls into device path strings, each with an optional response
 * converter id. A static initializer fills one shared HashMap once, when the class is first
 * initialized. Each key is a lower-cased method name, a space and a path template. getPathConfig
 * rebuilds that key from a MethodType and a template and returns the matching ConfigEntry, or
 * null. Each ConfigEntry pairs an lwm2mPath template, whose braced placeholder names repeat those
 * of the API path, with a converter id that is null for most put and post entries. Nothing in this
 * class fills placeholders or interprets converter ids.
 */
package com.gartaria.android.device.device.impl.config;

import com.gartaria.android.device.api.client.request.MethodType;

import java.util.HashMap;

/**
 * Holds only static members, so it is used without creating an instance. The table is a public,
 * non-final static field, so any code in the process can read or change it directly without going
 * through getPathConfig.
 */
public class ApiConfig {

    // Keyed by lower-case method name and API path, separated by a space.
    public static HashMap<String, ConfigEntry> entries = new HashMap<>();

    static {
        // The {variableId} placeholder of the API path reappears as the middle segment of the
        // lwm2mPath, so the value a caller substitutes must go into both templates for them to
        // agree.
        entries.put(
                "get /variable/{variableId}/unit",
                new ConfigEntry("/1029/{variableId}/9", "string"));
        // An empty middle segment, kept by the double slash in "/1024//70", marks a path with no
        // instance placeholder. The string is stored exactly as written.
        entries.put(
                "get /secure-element/config",
                new ConfigEntry("/1024//70", "Bytes"));
        entries.put(
                "get /device/manufacturer",
                new ConfigEntry("/3//0", "string"));
        entries.put(
                "get /bundle/{bundleId}/values",
                new ConfigEntry("/1028/{bundleId}/1", "Bytes"));
        entries.put(
                "get /scram/initialize",
                new ConfigEntry("/1024//47", "Bytes"));
        entries.put(
                "get /interface/network-mode",
                new ConfigEntry("/1024//15", "NetworkMode"));
        // A null responseConverterId means the entry names no converter. Code reading the field
        // must handle null, as it must for nearly every put and post entry in this table.
        entries.put(
                "post /target/modbus/write",
                new ConfigEntry("/1027//37", null));
        // The get and put of /target/core-type share "/1027//2", as the put further down shows.
        // Only the method prefix of the key tells them apart, and only the get names a converter.
        entries.put(
                "get /target/core-type",
                new ConfigEntry("/1027//2", "TargetCoreType"));
        // The get and put of /target/firmware-version also share one lwm2mPath. The get's
        // converter id "TapVersion" is the same one used by the get of /interface/config-version.
        entries.put(
                "get /target/firmware-version",
                new ConfigEntry("/1027//6", "TapVersion"));
        entries.put(
                "put /variable/{variableId}/bundle/id",
                new ConfigEntry("/1029/{variableId}/6", null));
        entries.put(
                "get /interface/application-parameters",
                new ConfigEntry("/1024//36", "Bytes"));
        entries.put(
                "put /interface/wifi/ssid",
                new ConfigEntry("/1024//25", null));
        entries.put(
                "put /target/core-type",
                new ConfigEntry("/1027//2", null));
        entries.put(
                "put /interface/cloud-gateway-url",
                new ConfigEntry("/1024//12", null));
        entries.put(
                "post /interface/login-with-hash",
                new ConfigEntry("/1024//0", null));
        // Numeric converter ids carry a width suffix, here "integer_uint16". Others in the table
        // use "integer_uint8" and "integer_uint32".
        entries.put(
                "get /data-log/packet-count",
                new ConfigEntry("/1031//10", "integer_uint16"));
        entries.put(
                "get /device/last-error-code",
                new ConfigEntry("/3//11", "integer_uint32"));
        entries.put(
                "get /interface/app-path",
                new ConfigEntry("/1024//11", "string"));
        entries.put(
                "get /target/sub-protocol",
                new ConfigEntry("/1027//40", "TargetProtocol"));
        entries.put(
                "put /group/{groupId}/session-lifetime",
                new ConfigEntry("/1025/{groupId}/4", null));
        entries.put(
                "get /variable/{variableId}/address",
                new ConfigEntry("/1029/{variableId}/0", "integer_uint32"));
        // This reads the same lwm2mPath "/1027//21" as the get of /target/protocol-configuration
        // further down, but names UartSettings instead of ProtocolConfiguration. The API path
        // alone decides how the same device value is converted.
        entries.put(
                "get /target/uart/settings",
                new ConfigEntry("/1027//21", "UartSettings"));
        entries.put(
                "put /target/firmware-version",
                new ConfigEntry("/1027//6", null));
        entries.put(
                "get /interface/mqtt/relay/client-id",
                new ConfigEntry("/1024//52", "string"));
        entries.put(
                "get /interface/functions",
                new ConfigEntry("/1024//20", "AvailableFunction"));
        entries.put(
                "put /target/max-voltage",
                new ConfigEntry("/1027//9", null));
        // Paired with the get of /interface/lock further down. The two keys differ only in their
        // method prefix and map to the same "/1024//6".
        entries.put(
                "put /interface/lock",
                new ConfigEntry("/1024//6", null));
        entries.put(
                "put /interface/wep-key",
                new ConfigEntry("/1024//16", null));
        entries.put(
                "get /interface/config-format-firmware-version",
                new ConfigEntry("/1024//18", "integer_uint16"));
        entries.put(
                "get /interface/keep-alive",
                new ConfigEntry("/1024//4", "integer_uint32"));
        entries.put(
                "get /target/received-count",
                new ConfigEntry("/1027//43", "integer_uint16"));
        // Here the placeholder sits in the last segment, "/1024//{featureId}", so the third
        // segment varies with the caller's value while the middle stays empty. This differs from
        // the variable, bundle and group entries.
        entries.put(
                "post /interface/special-feature/{featureId}",
                new ConfigEntry("/1024//{featureId}", null));
        entries.put(
                "get /interface/app-name",
                new ConfigEntry("/1024//9", "string"));
        entries.put(
                "put /interface/nfc/pairing-mode",
                new ConfigEntry("/1024//13", null));
        // Converter ids can name a collection, like "Array<HostProtocol>". To this class it is
        // only a string, not a Java type.
        entries.put(
                "get /interface/authorized-host-protocol",
                new ConfigEntry("/1024//17", "Array<HostProtocol>"));
        entries.put(
                "get /cloud/upload-period",
                new ConfigEntry("/1024//33", "integer_uint32"));
        entries.put(
                "put /variable/{variableId}/name",
                new ConfigEntry("/1029/{variableId}/8", null));
        entries.put(
                "put /interface/mqtt/relay/client-id",
                new ConfigEntry("/1024//52", null));
        entries.put(
                "post /group/{groupId}/password-key",
                new ConfigEntry("/1025/{groupId}/2", null));
        // "/5//0" follows the same three-segment form with an empty middle segment, under a
        // different first segment from the interface and target entries.
        entries.put(
                "post /firmware/package",
                new ConfigEntry("/5//0", null));
        entries.put(
                "post /interface/logout",
                new ConfigEntry("/1024//1", null));
        entries.put(
                "post /target/debug-access",
                new ConfigEntry("/1027//31", null));
        entries.put(
                "get /variable/{variableId}/bundle/values",
                new ConfigEntry("/1029/{variableId}/7", "Bytes"));
        entries.put(
                "put /bundle/{bundleId}/acl",
                new ConfigEntry("/1028/{bundleId}/0", null));
        entries.put(
                "get /interface/lock",
                new ConfigEntry("/1024//6", "InterfaceLock"));
        // Group entries put {groupId} in the middle segment, just as variable and bundle entries
        // do with their own placeholder names.
        entries.put(
                "get /group/{groupId}/alias",
                new ConfigEntry("/1025/{groupId}/5", "integer_uint16"));
        entries.put(
                "put /interface/cloud/login",
                new ConfigEntry("/1024//28", null));
        entries.put(
                "get /interface/mqtt/relay/password",
                new ConfigEntry("/1024//54", "string"));
        // The get of /target/connect expects a boolean through its converter, while the post of
        // /target/connect on the same "/1027//3" names none.
        entries.put(
                "get /target/connect",
                new ConfigEntry("/1027//3", "boolean"));
        entries.put(
                "get /firmware/state",
                new ConfigEntry("/5//3", "FirmwareState"));
        entries.put(
                "put /interface/client-private-key",
                new ConfigEntry("/1024//38", null));
        entries.put(
                "put /bundle/{bundleId}/name",
                new ConfigEntry("/1028/{bundleId}/4", null));
        // The underscores in nfc_connection_priority differ from the hyphens used elsewhere.
        // Lookup is exact, so callers must spell the path with underscores for all three methods
        // registered on it.
        entries.put(
                "post /interface/nfc_connection_priority",
                new ConfigEntry("/1024//24", null));
        entries.put(
                "get /interface/current-profile/id",
                new ConfigEntry("/1024//2", "integer_uint16"));
        entries.put(
                "get /interface/mqtt/relay/login",
                new ConfigEntry("/1024//53", "string"));
        entries.put(
                "post /target/com-stats",
                new ConfigEntry("/1027//11", null));
        entries.put(
                "put /target/page-size",
                new ConfigEntry("/1027//10", null));
        entries.put(
                "get /device/memory-free",
                new ConfigEntry("/3//10", "integer_uint32"));
        entries.put(
                "put /variable/{variableId}/address",
                new ConfigEntry("/1029/{variableId}/0", null));
        entries.put(
                "get /interface/nfc_connection_priority",
                new ConfigEntry("/1024//24", "NfcConnectionPriority"));
        // Converter ids may also name a response type, such as "EncryptedIVResponse" here and
        // "ScramLoginResponseBody" for /scram/login.
        entries.put(
                "get /scram/send-with-iv",
                new ConfigEntry("/1024//44", "EncryptedIVResponse"));
        entries.put(
                "put /bundle/{bundleId}/data-log-period",
                new ConfigEntry("/1028/{bundleId}/2", null));
        entries.put(
                "put /interface/cloud/service-name",
                new ConfigEntry("/1024//61", null));
        // The post and put of /target/protocol-configuration and of /target/uart/settings, with
        // both gets, give six keys that all resolve to "/1027//21".
        entries.put(
                "post /target/protocol-configuration",
                new ConfigEntry("/1027//21", null));
        entries.put(
                "get /target/adp/status",
                new ConfigEntry("/1027//36", "AdpStats"));
        // Create entries end in the literal 65535 instead of a placeholder, so only {bundleId}
        // varies between bundle creations. The group and variable create entries follow the same
        // pattern.
        entries.put(
                "post /bundle/{bundleId}/create",
                new ConfigEntry("/1028/{bundleId}/65535", null));
        // The get of a special feature names "integer_uint16", while the post and put on the same
        // "/1024//{featureId}" template name no converter.
        entries.put(
                "get /interface/special-feature/{featureId}",
                new ConfigEntry("/1024//{featureId}", "integer_uint16"));
        entries.put(
                "get /device/current-time",
                new ConfigEntry("/3//13", "string"));
        entries.put(
                "get /device/serial-number",
                new ConfigEntry("/3//2", "string"));
        entries.put(
                "get /scram/com-send-receive",
                new ConfigEntry("/1024//48", "Bytes"));
        entries.put(
                "get /target/available-protocols",
                new ConfigEntry("/1027//20", "Array<TargetProtocol>"));
        entries.put(
                "get /interface/current-host-protocol-max-frame-size",
                new ConfigEntry("/1024//88", "integer_uint32"));
        entries.put(
                "put /cloud/upload-period",
                new ConfigEntry("/1024//33", null));
        // The post of /data-log/flush uses "/1031//4". Data-log run and stop use the neighbouring
        // last segments 0 and 1 on the same first segment.
        entries.put(
                "post /data-log/flush",
                new ConfigEntry("/1031//4", null));
        // A single multi-request entry maps to one device path whose response goes through the
        // "MultiResponse" converter.
        entries.put(
                "get /interface/multi-request",
                new ConfigEntry("/1024//89", "MultiResponse"));
        entries.put(
                "get /variable/read-profile",
                new ConfigEntry("/1029//4", "Bytes"));
        entries.put(
                "get /data-log/run",
                new ConfigEntry("/1031//0", "boolean"));
        entries.put(
                "get /data-log/max-packet-count",
                new ConfigEntry("/1024//23", "integer_uint16"));
        entries.put(
                "get /device/model-name",
                new ConfigEntry("/3//1", "string"));
        // One of the few post entries that names a converter. The others are /firmware/crc-check,
        // /target/transparent/send and /adp/control-out.
        entries.put(
                "post /single-packet/write",
                new ConfigEntry("/1024//80", "Bytes"));
        entries.put(
                "put /group/{groupId}/name",
                new ConfigEntry("/1025/{groupId}/0", null));
        // Variable type and variable format share "/1029/{variableId}/1" but name VariableType and
        // VariableFormat, so the same device value is read two ways depending on the API path.
        entries.put(
                "get /variable/{variableId}/type",
                new ConfigEntry("/1029/{variableId}/1", "VariableType"));
        entries.put(
                "put /target/protocol-configuration",
                new ConfigEntry("/1027//21", null));
        entries.put(
                "get /secure-element/send",
                new ConfigEntry("/1024//71", "Bytes"));
        entries.put(
                "get /target/modbus/read",
                new ConfigEntry("/1027//38", "Bytes"));
        entries.put(
                "get /bundle/{bundleId}/data-log-period",
                new ConfigEntry("/1028/{bundleId}/2", "integer_uint32"));
        entries.put(
                "get /target/register-access",
                new ConfigEntry("/1027//32", "Bytes"));
        entries.put(
                "post /device/reboot",
                new ConfigEntry("/3//4", null));
        // Writing a variable's value with put targets segment 4, while the post of
        // /variable/{variableId}/set-value targets segment 5. The two are distinct device paths
        // despite the similar names.
        entries.put(
                "put /variable/{variableId}/value",
                new ConfigEntry("/1029/{variableId}/4", null));
        entries.put(
                "get /interface/available-host-protocols",
                new ConfigEntry("/1024//21", "Array<HostProtocol>"));
        entries.put(
                "put /lora/ids",
                new ConfigEntry("/1024//90", null));
        entries.put(
                "put /interface/mqtt/relay/port",
                new ConfigEntry("/1024//51", null));
        entries.put(
                "put /interface/nfc_connection_priority",
                new ConfigEntry("/1024//24", null));
        entries.put(
                "put /interface/mqtt/relay/net-key",
                new ConfigEntry("/1024//55", null));
        // The get returns Bytes through its converter, while the post of /target/read-address on
        // the same "/1027//33" names none.
        entries.put(
                "get /target/read-address",
                new ConfigEntry("/1027//33", "Bytes"));
        entries.put(
                "put /lora/config",
                new ConfigEntry("/1024//91", null));
        entries.put(
                "post /firmware/update",
                new ConfigEntry("/5//2", null));
        entries.put(
                "get /scram/initialization-vector",
                new ConfigEntry("/1024//45", "Bytes"));
        entries.put(
                "get /variable/{variableId}/format",
                new ConfigEntry("/1029/{variableId}/1", "VariableFormat"));
        entries.put(
                "get /interface/mqtt/relay/port",
                new ConfigEntry("/1024//51", "string"));
        entries.put(
                "get /adp/control-in",
                new ConfigEntry("/1027//41", "AdpControlIn"));
        entries.put(
                "put /interface/network/infra-ip",
                new ConfigEntry("/1024//30", null));
        entries.put(
                "get /interface/mqtt/relay/url",
                new ConfigEntry("/1024//50", "string"));
        entries.put(
                "put /interface/config-format-version",
                new ConfigEntry("/1024//8", null));
        entries.put(
                "post /target/reset",
                new ConfigEntry("/1027//5", null));
        // Several scram entries (login, login-proof, initialization-vector, hash-iteration) sit on
        // neighbouring last segments under "/1024//". Each has its own converter id.
        entries.put(
                "get /scram/login",
                new ConfigEntry("/1024//40", "ScramLoginResponseBody"));
        entries.put(
                "get /group/{groupId}/session-lifetime",
                new ConfigEntry("/1025/{groupId}/4", "integer_uint16"));
        entries.put(
                "get /lora/ids",
                new ConfigEntry("/1024//90", "Bytes"));
        entries.put(
                "get /interface/current-group-id",
                new ConfigEntry("/1024//7", "integer_uint16"));
        entries.put(
                "get /bundle/{bundleId}/name",
                new ConfigEntry("/1028/{bundleId}/4", "string"));
        entries.put(
                "put /interface/network/infra-ip-mask",
                new ConfigEntry("/1024//32", null));
        entries.put(
                "get /target/protocol",
                new ConfigEntry("/1027//1", "TargetProtocol"));
        entries.put(
                "put /interface/special-feature/{featureId}",
                new ConfigEntry("/1024//{featureId}", null));
        entries.put(
                "put /data-log/crypto-key",
                new ConfigEntry("/1031//3", null));
        entries.put(
                "put /interface/cloud/connection-mode",
                new ConfigEntry("/1024//26", null));
        // The post and get of /data-log/run share "/1031//0". Only the get names a converter,
        // "boolean".
        entries.put(
                "post /data-log/run",
                new ConfigEntry("/1031//0", null));
        entries.put(
                "put /target/protocol",
                new ConfigEntry("/1027//1", null));
        entries.put(
                "get /interface/nfc/pairing-mode",
                new ConfigEntry("/1024//13", "NfcPairingMode"));
        entries.put(
                "get /target/debug-access",
                new ConfigEntry("/1027//31", "Bytes"));
        entries.put(
                "post /device/reset-last-error-code",
                new ConfigEntry("/3//12", null));
        entries.put(
                "put /interface/mqtt-relay-certificate",
                new ConfigEntry("/1024//58", null));
        entries.put(
                "put /interface/mqtt/relay/password",
                new ConfigEntry("/1024//54", null));
        entries.put(
                "post /target/connect",
                new ConfigEntry("/1027//3", null));
        entries.put(
                "get /group/{groupId}/name",
                new ConfigEntry("/1025/{groupId}/0", "string"));
        entries.put(
                "post /target/register-access",
                new ConfigEntry("/1027//32", null));
        entries.put(
                "post /interface/config-version",
                new ConfigEntry("/1024//10", null));
        entries.put(
                "get /interface/cloud/service-name",
                new ConfigEntry("/1024//61", "string"));
        entries.put(
                "post /variable/{variableId}/set-value",
                new ConfigEntry("/1029/{variableId}/5", null));
        // Sends through "/1027//34", which the get of /target/transparent/send-receive also uses.
        // Both name "Bytes", so the two keys differ only in method and API path.
        entries.put(
                "post /target/transparent/send",
                new ConfigEntry("/1027//34", "Bytes"));
        entries.put(
                "get /adp/control-out",
                new ConfigEntry("/1027//42", "AdpControlOut"));
        entries.put(
                "put /interface/cloud/client-id",
                new ConfigEntry("/1024//27", null));
        entries.put(
                "get /data-log/options",
                new ConfigEntry("/1031//2", "DataLogOption"));
        entries.put(
                "post /group/{groupId}/create",
                new ConfigEntry("/1025/{groupId}/65535", null));
        entries.put(
                "put /interface/current-host-protocol",
                new ConfigEntry("/1024//3", null));
        // The post and the put of /target/uart/settings both name no converter, so either method
        // reaches "/1027//21" the same way.
        entries.put(
                "post /target/uart/settings",
                new ConfigEntry("/1027//21", null));
        entries.put(
                "get /target/vcc",
                new ConfigEntry("/1027//7", "integer_uint16"));
        entries.put(
                "get /variable/{variableId}/name",
                new ConfigEntry("/1029/{variableId}/8", "string"));
        entries.put(
                "get /interface/cloud/login",
                new ConfigEntry("/1024//28", "string"));
        entries.put(
                "put /data-log/options",
                new ConfigEntry("/1031//2", null));
        // The post of /adp/control-in names no converter, but the post of /adp/control-out further
        // down names "AdpControlOut".
        entries.put(
                "post /adp/control-in",
                new ConfigEntry("/1027//41", null));
        entries.put(
                "post /group/{groupId}/password",
                new ConfigEntry("/1025/{groupId}/2", null));
        entries.put(
                "put /group/{groupId}/alias",
                new ConfigEntry("/1025/{groupId}/5", null));
        entries.put(
                "put /variable/{variableId}/unit",
                new ConfigEntry("/1029/{variableId}/9", null));
        entries.put(
                "put /target/min-voltage",
                new ConfigEntry("/1027//8", null));
        entries.put(
                "get /variable/{variableId}/number-of-elements",
                new ConfigEntry("/1029/{variableId}/2", "integer_uint8"));
        entries.put(
                "get /single-packet-store/info",
                new ConfigEntry("/1024//81", "SinglePacketStoreInfo"));
        // Shares "/3//11" with the get of /device/last-error-code. The separate post of
        // /device/reset-last-error-code goes to "/3//12".
        entries.put(
                "post /device/last-error-code",
                new ConfigEntry("/3//11", null));
        entries.put(
                "get /data-log/dequeue-packet",
                new ConfigEntry("/1031//11", "SinglePacket"));
        entries.put(
                "get /interface/cloud/connection-mode",
                new ConfigEntry("/1024//26", "CloudConnectionMode"));
        entries.put(
                "get /target/transparent/send-receive",
                new ConfigEntry("/1027//34", "Bytes"));
        entries.put(
                "post /device/factory-reset",
                new ConfigEntry("/3//5", null));
        // Login and login-with-hash both resolve to "/1024//0". Two API paths reach one device
        // path, and neither names a converter.
        entries.put(
                "post /interface/login",
                new ConfigEntry("/1024//0", null));
        entries.put(
                "put /scram/hash-iteration",
                new ConfigEntry("/1024//42", null));
        entries.put(
                "put /variable/{variableId}/number-of-elements",
                new ConfigEntry("/1029/{variableId}/2", null));
        entries.put(
                "put /interface/power-optimisation-level",
                new ConfigEntry("/1024//14", null));
        entries.put(
                "get /interface/nfc-autolog-profile-id",
                new ConfigEntry("/1024//43", "integer_uint16"));
        entries.put(
                "get /target/max-voltage",
                new ConfigEntry("/1027//9", "integer_uint16"));
        entries.put(
                "put /interface/network-mode",
                new ConfigEntry("/1024//15", null));
        // Converter ids can refine a base type with a suffix, as in "string_ipv4" here and
        // "string_ipv4mask" and "string_macaddress" further down.
        entries.put(
                "get /interface/network/gateway-ip",
                new ConfigEntry("/1024//31", "string_ipv4"));
        entries.put(
                "get /target/com-stats",
                new ConfigEntry("/1027//11", "TargetComStats"));
        entries.put(
                "put /interface/host-inactivity-period",
                new ConfigEntry("/1024//34", null));
        entries.put(
                "put /interface/config-version",
                new ConfigEntry("/1024//10", null));
        entries.put(
                "put /interface/cloud/password",
                new ConfigEntry("/1024//29", null));
        entries.put(
                "get /interface/wifi/ssid",
                new ConfigEntry("/1024//25", "string"));
        entries.put(
                "get /scram/login-proof",
                new ConfigEntry("/1024//41", "Bytes"));
        entries.put(
                "get /interface/public-password",
                new ConfigEntry("/1024//60", "string"));
        entries.put(
                "put /variable/{variableId}/format",
                new ConfigEntry("/1029/{variableId}/1", null));
        entries.put(
                "get /interface/rand",
                new ConfigEntry("/1024//49", "Bytes"));
        entries.put(
                "post /firmware/crc-check",
                new ConfigEntry("/5//6", "Bytes"));
        entries.put(
                "get /interface/current-host-protocol",
                new ConfigEntry("/1024//3", "HostProtocol"));
        entries.put(
                "get /interface/universal-link",
                new ConfigEntry("/1024//19", "string"));
        entries.put(
                "get /interface/cloud-gateway-url",
                new ConfigEntry("/1024//12", "string"));
        entries.put(
                "get /device/firmware-version",
                new ConfigEntry("/3//3", "string"));
        entries.put(
                "put /interface/app-path",
                new ConfigEntry("/1024//11", null));
        entries.put(
                "get /interface/cloud/client-id",
                new ConfigEntry("/1024//27", "string"));
        entries.put(
                "put /secure-element/config",
                new ConfigEntry("/1024//70", null));
        // The get of a variable's value returns "Bytes", unlike most other variable reads, which
        // name typed converters.
        entries.put(
                "get /variable/{variableId}/value",
                new ConfigEntry("/1029/{variableId}/4", "Bytes"));
        entries.put(
                "get /interface/config-version",
                new ConfigEntry("/1024//10", "TapVersion"));
        entries.put(
                "get /interface/wifi/hostname",
                new ConfigEntry("/1024//35", "string"));
        entries.put(
                "put /interface/application-parameters",
                new ConfigEntry("/1024//36", null));
        entries.put(
                "get /variable/{variableId}/bundle/id",
                new ConfigEntry("/1029/{variableId}/6", "integer_uint16"));
        entries.put(
                "put /interface/app-name",
                new ConfigEntry("/1024//9", null));
        entries.put(
                "get /interface/mqtt/relay/net-key",
                new ConfigEntry("/1024//55", "string"));
        entries.put(
                "put /interface/universal-link",
                new ConfigEntry("/1024//19", null));
        entries.put(
                "put /interface/nfc-autolog-profile-id",
                new ConfigEntry("/1024//43", null));
        entries.put(
                "get /lora/config",
                new ConfigEntry("/1024//91", "LoraConfig"));
        entries.put(
                "get /scram/hash-iteration",
                new ConfigEntry("/1024//42", "integer_uint32"));
        entries.put(
                "get /interface/network/infra-ip-mask",
                new ConfigEntry("/1024//32", "string_ipv4mask"));
        entries.put(
                "put /device/current-time",
                new ConfigEntry("/3//13", null));
        entries.put(
                "get /interface/wep-key",
                new ConfigEntry("/1024//16", "string"));
        entries.put(
                "post /single-packet/bspe",
                new ConfigEntry("/1024//83", null));
        // The third get-side view of "/1027//21", alongside the uart settings entries. Its
        // converter id is "ProtocolConfiguration".
        entries.put(
                "get /target/protocol-configuration",
                new ConfigEntry("/1027//21", "ProtocolConfiguration"));
        entries.put(
                "post /interface/login-uid",
                new ConfigEntry("/1024//5", null));
        entries.put(
                "get /target/page-size",
                new ConfigEntry("/1027//10", "integer_uint32"));
        entries.put(
                "put /interface/mqtt/relay/login",
                new ConfigEntry("/1024//53", null));
        entries.put(
                "post /single-packet/part",
                new ConfigEntry("/1024//82", null));
        entries.put(
                "put /target/uart/settings",
                new ConfigEntry("/1027//21", null));
        entries.put(
                "post /target/disconnect",
                new ConfigEntry("/1027//4", null));
        entries.put(
                "put /interface/mqtt/relay/url",
                new ConfigEntry("/1024//50", null));
        entries.put(
                "get /interface/config-format-version",
                new ConfigEntry("/1024//8", "integer_uint16"));
        entries.put(
                "post /target/reset-keep",
                new ConfigEntry("/1027//30", null));
        entries.put(
                "get /device/available-power-source",
                new ConfigEntry("/3//6", "AvailablePowerSource"));
        // A post that names a converter, "AdpControlOut", which is the same id as the get of
        // /adp/control-out.
        entries.put(
                "post /adp/control-out",
                new ConfigEntry("/1027//42", "AdpControlOut"));
        entries.put(
                "get /interface/ble/address",
                new ConfigEntry("/1024//22", "string_macaddress"));
        entries.put(
                "post /data-log/stop",
                new ConfigEntry("/1031//1", null));
        entries.put(
                "get /interface/cloud/password",
                new ConfigEntry("/1024//29", "string"));
        entries.put(
                "get /target/transparent/read-bytes",
                new ConfigEntry("/1027//35", "Bytes"));
        entries.put(
                "put /interface/client-certificate",
                new ConfigEntry("/1024//37", null));
        entries.put(
                "post /target/protocol",
                new ConfigEntry("/1027//1", null));
        entries.put(
                "get /device/power-source-voltage",
                new ConfigEntry("/3//7", "integer_uint32"));
        // Only a get is registered for current-access, so a put or post on this path finds no
        // entry and getPathConfig returns null.
        entries.put(
                "get /variable/{variableId}/current-access",
                new ConfigEntry("/1029/{variableId}/3", "ReadWriteRights"));
        entries.put(
                "post /target/read-address",
                new ConfigEntry("/1027//33", null));
        entries.put(
                "put /interface/network/gateway-ip",
                new ConfigEntry("/1024//31", null));
        entries.put(
                "get /interface/host-inactivity-period",
                new ConfigEntry("/1024//34", "integer_uint16"));
        entries.put(
                "get /interface/network/infra-ip",
                new ConfigEntry("/1024//30", "string_ipv4"));
        entries.put(
                "get /target/min-voltage",
                new ConfigEntry("/1027//8", "integer_uint16"));
        entries.put(
                "get /interface/power-optimisation-level",
                new ConfigEntry("/1024//14", "LowPowerOptimisationLevel"));
        entries.put(
                "post /target/adp/action",
                new ConfigEntry("/1027//39", null));
        entries.put(
                "put /interface/authorized-host-protocol",
                new ConfigEntry("/1024//17", null));
        // Variable creation uses the same fixed 65535 last segment as bundle and group creation,
        // with {variableId} in the middle segment.
        entries.put(
                "post /variable/{variableId}/create",
                new ConfigEntry("/1029/{variableId}/65535", null));
    }

    /**
     * Builds the key from methodType.toString() lower-cased, a space and apiPath, then does an
     * exact lookup. For example, a MethodType whose toString is "GET" with
     * "/variable/{variableId}/unit" gives "get /variable/{variableId}/unit" and its entry. A
     * filled path such as "/variable/7/unit", a trailing slash or a different case in apiPath
     * returns null, as does any method whose lower-cased name is not get, put or post. A null
     * methodType throws NullPointerException.
     */
    public static ConfigEntry getPathConfig(MethodType methodType, String apiPath) {
        // apiPath is not normalized in any way, so it must match the template text character for
        // character, braces and placeholder names included.
        return entries.get(methodType.toString().toLowerCase() + " " + apiPath);
    }

    /**
     * Plain holder with public mutable fields. The map returns the stored instance itself, so
     * changing a field on a returned entry changes what every later lookup of that key sees.
     */
    public static class ConfigEntry {
        /**
         * Three slash-separated segments, possibly with a braced placeholder in the middle or last
         * segment and an empty middle segment when there is no middle placeholder.
         */
        public String lwm2mPath;
        /**
         * Free-form converter name such as "string", "Bytes", "integer_uint32",
         * "Array<TargetProtocol>" or a type name like "LoraConfig". It is null when the entry
         * names no converter.
         */
        public String responseConverterId;

        /**
         * Stores both arguments as given without checks, so either field may end up null.
         */
        public ConfigEntry(String lwm2mPath, String responseConverterId) {
            this.lwm2mPath = lwm2mPath;
            this.responseConverterId = responseConverterId;
        }
    }
}
