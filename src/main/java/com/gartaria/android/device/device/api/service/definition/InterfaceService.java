/*
 * Declares, as annotated interface methods, the requests a client can make against the device's
 * interface routes: host protocols, profile and group ids, locks, network and Wi-Fi settings,
 * cloud and MQTT relay settings, NFC options and certificates, plus login and logout. Each method
 * pairs a verb annotation and a route with a minimum device version in RequiredTapVersion, and
 * returns a typed Call. Arguments reach the request either as a Body, whose converter string names
 * how the value is encoded, or as a Path segment. Getters and setters usually share one route and
 * differ only in verb.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.MultiRequest;
import com.gartaria.android.device.device.impl.model.MultiResponse;

import java.util.List;

/**
 * Most routes here declare min 1.0. The ones with a higher min (1.13, 1.23, 1.55, 1.85 and 1.86)
 * cover multi-request, special features, NFC autolog, NFC connection priority, the max frame size,
 * and MQTT relay credentials and certificates.
 */
public interface InterfaceService {
  /**
   * Returns a list, unlike current-host-protocol, which returns a single HostProtocol;
   * putAuthorizedHostProtocol writes the list back as one body through the Array<HostProtocol>
   * converter.
   */
  @Get("/interface/authorized-host-protocol")
  @RequiredTapVersion(min = "1.0")
  Call<List<com.gartaria.android.device.device.impl.model.HostProtocol>> getAuthorizedHostProtocol();

  @Get("/interface/available-host-protocols")
  @RequiredTapVersion(min = "1.0")
  Call<List<com.gartaria.android.device.device.impl.model.HostProtocol>> getAvailableHostProtocols();

  /**
   * The read side yields a plain Integer, while putConfigFormatVersion encodes the same value with
   * the converter named integer_uint16.
   */
  @Get("/interface/config-format-version")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getConfigFormatVersion();

  /**
   * Read as a TapVersion object, while putConfigVersion writes a bare Integer with the
   * integer_uint32 converter, so the two sides of this route do not share a type.
   */
  @Get("/interface/config-version")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.TapVersion> getConfigVersion();

  @Get("/interface/current-host-protocol")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.HostProtocol> getCurrentHostProtocol();

  @Get("/interface/current-profile/id")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getCurrentProfileId();

  @Get("/interface/functions")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.AvailableFunction> getFunctions();

  @Get("/interface/host-inactivity-period")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getHostInactivityPeriod();

  @Get("/interface/lock")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.InterfaceLock> getLock();

  @Get("/interface/network-mode")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.NetworkMode> getNetworkMode();

  @Get("/interface/power-optimisation-level")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.LowPowerOptimisationLevel> getPowerOptimisationLevel();

  @Get("/interface/app-path")
  @RequiredTapVersion(min = "1.0")
  Call<String> getAppPath();

  @Put("/interface/app-path")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putAppPath(@Body(converter = "string") String path);

  @Put("/interface/authorized-host-protocol")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putAuthorizedHostProtocol(@Body(converter = "Array<HostProtocol>") List<com.gartaria.android.device.device.impl.model.HostProtocol> protocols);

  @Put("/interface/config-format-version")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putConfigFormatVersion(@Body(converter = "integer_uint16") Integer version);

  @Put("/interface/config-version")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putConfigVersion(@Body(converter = "integer_uint32") Integer version);

  @Put("/interface/current-host-protocol")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCurrentHostProtocol(@Body(converter = "HostProtocol") com.gartaria.android.device.device.impl.model.HostProtocol protocol);

  @Put("/interface/host-inactivity-period")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putHostInactivityPeriod(@Body(converter = "integer_uint16") Integer period);

  @Put("/interface/lock")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putLock(@Body(converter = "InterfaceLock") com.gartaria.android.device.device.impl.model.InterfaceLock lock);

  @Put("/interface/network-mode")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putNetworkMode(@Body(converter = "NetworkMode") com.gartaria.android.device.device.impl.model.NetworkMode mode);

  @Put("/interface/power-optimisation-level")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putPowerOptimisationLevel(@Body(converter = "LowPowerOptimisationLevel") com.gartaria.android.device.device.impl.model.LowPowerOptimisationLevel level);

  /**
   * Keep-alive is a Get that returns an Integer rather than Void, unlike the login and logout
   * routes.
   */
  @Get("/interface/keep-alive")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> keepAlive();

  /**
   * Three login variants are declared, each a Post with a Void result: a plain LoginCredential
   * here, a hashed credential on login-with-hash and a raw byte UID on login-uid. Logout is a Post
   * with no body.
   */
  @Post("/interface/login")
  @RequiredTapVersion(min = "1.0")
  Call<Void> login(@Body(converter = "LoginCredential") com.gartaria.android.device.device.impl.model.LoginCredential credential);

  @Post("/interface/login-with-hash")
  @RequiredTapVersion(min = "1.0")
  Call<Void> loginWithHash(@Body(converter = "LoginCredentialHashed") com.gartaria.android.device.device.impl.model.LoginCredentialHashed credential);

  @Post("/interface/login-uid")
  @RequiredTapVersion(min = "1.0")
  Call<Void> loginWithUID(@Body(converter = "Bytes") byte[] uid);

  @Post("/interface/logout")
  @RequiredTapVersion(min = "1.0")
  Call<Void> logout();

  /**
   * Deprecated, and returns raw bytes from the rand route.
   */
  @Get("/interface/rand")
  @RequiredTapVersion(min = "1.0")
  @Deprecated
  Call<byte[]> getRand();

  /**
   * Posts with no body to the same config-version route that getConfigVersion reads and
   * putConfigVersion writes; only the verb separates the reload from the write.
   */
  @Post("/interface/config-version")
  @RequiredTapVersion(min = "1.0")
  Call<Void> reloadConfig();

  @Get("/interface/network/gateway-ip")
  @RequiredTapVersion(min = "1.0")
  Call<String> getNetworkGatewayIp();

  /**
   * The string_ipv4 converter encodes the address, while the mask setter below uses
   * string_ipv4mask, so each converter stays tied to its own route.
   */
  @Put("/interface/network/gateway-ip")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putNetworkGatewayIp(@Body(converter = "string_ipv4") String ip);

  @Get("/interface/network/infra-ip")
  @RequiredTapVersion(min = "1.0")
  Call<String> getNetworkInfraIp();

  @Put("/interface/network/infra-ip")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putNetworkInfraIp(@Body(converter = "string_ipv4") String ip);

  @Get("/interface/network/infra-ip-mask")
  @RequiredTapVersion(min = "1.0")
  Call<String> getNetworkInfraIpMask();

  @Put("/interface/network/infra-ip-mask")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putNetworkInfraIpMask(@Body(converter = "string_ipv4mask") String mask);

  /**
   * The only route in this interface with min 1.13. It is annotated Get, takes a MultiRequest body
   * through the MultiRequest converter and yields a MultiResponse.
   */
  @Get("/interface/multi-request")
  @RequiredTapVersion(min = "1.13")
  Call<MultiResponse> multiRequest(@Body(converter = "MultiRequest") MultiRequest request);

  @Get("/interface/app-name")
  @RequiredTapVersion(min = "1.0")
  Call<String> getAppName();

  @Put("/interface/app-name")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putAppName(@Body(converter = "string") String name);

  /**
   * Parameters travel as an opaque byte array in both directions, with the Bytes converter on the
   * write side.
   */
  @Get("/interface/application-parameters")
  @RequiredTapVersion(min = "1.0")
  Call<byte[]> getApplicationParameters();

  @Put("/interface/application-parameters")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putApplicationParameters(@Body(converter = "Bytes") byte[] parameters);

  @Get("/interface/universal-link")
  @RequiredTapVersion(min = "1.0")
  Call<String> getUniversalLink();

  @Put("/interface/universal-link")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putUniversalLink(@Body(converter = "string") String link);

  @Get("/interface/current-group-id")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getCurrentGroupId();

  /**
   * Cloud login, password, client id, service name and connection mode each have a Get and Put
   * pair on routes under /interface/cloud.
   */
  @Get("/interface/cloud/login")
  @RequiredTapVersion(min = "1.0")
  Call<String> getCloudLogin();

  @Put("/interface/cloud/login")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudLogin(@Body(converter = "string") String login);

  @Get("/interface/cloud/password")
  @RequiredTapVersion(min = "1.0")
  Call<String> getCloudPassword();

  @Put("/interface/cloud/password")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudPassword(@Body(converter = "string") String password);

  @Get("/interface/cloud/client-id")
  @RequiredTapVersion(min = "1.0")
  Call<String> getCloudClientId();

  @Put("/interface/cloud/client-id")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudClientId(@Body(converter = "string") String clientId);

  @Get("/interface/cloud/service-name")
  @RequiredTapVersion(min = "1.0")
  Call<String> getCloudServiceName();

  @Put("/interface/cloud/service-name")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudServiceName(@Body(converter = "string") String serviceName);

  @Get("/interface/cloud/connection-mode")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.CloudConnectionMode> getCloudConnectionMode();

  @Put("/interface/cloud/connection-mode")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudConnectionMode(@Body(converter = "CloudConnectionMode") com.gartaria.android.device.device.impl.model.CloudConnectionMode mode);

  /**
   * The MQTT relay settings use string bodies throughout, the port included: getMqttRelayPort
   * returns a String and putMqttRelayPort sends one.
   */
  @Get("/interface/mqtt/relay/url")
  @RequiredTapVersion(min = "1.0")
  Call<String> getMqttRelayUrl();

  @Put("/interface/mqtt/relay/url")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putMqttRelayUrl(@Body(converter = "string") String url);

  @Get("/interface/mqtt/relay/port")
  @RequiredTapVersion(min = "1.0")
  Call<String> getMqttRelayPort();

  @Put("/interface/mqtt/relay/port")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putMqttRelayPort(@Body(converter = "string") String port);

  /**
   * Marked deprecated and gated at 1.86. Its writer putMqttRelayLogin has the same 1.86 minimum
   * but is not deprecated.
   */
  @Get("/interface/mqtt/relay/login")
  @Deprecated
  @RequiredTapVersion(min = "1.86")
  Call<String> getMqttRelayLogin();

  @Put("/interface/mqtt/relay/login")
  @RequiredTapVersion(min = "1.86")
  Call<Void> putMqttRelayLogin(@Body(converter = "string") String login);

  /**
   * The password and net-key routes under mqtt/relay declare min 1.0, unlike login and client-id,
   * which declare 1.86.
   */
  @Get("/interface/mqtt/relay/password")
  @RequiredTapVersion(min = "1.0")
  Call<String> getMqttRelayPassword();

  @Put("/interface/mqtt/relay/password")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putMqttRelayPassword(@Body(converter = "string") String password);

  @Get("/interface/mqtt/relay/client-id")
  @RequiredTapVersion(min = "1.86")
  Call<String> getMqttRelayClientId();

  @Put("/interface/mqtt/relay/client-id")
  @RequiredTapVersion(min = "1.86")
  Call<Void> putMqttRelayClientId(@Body(converter = "string") String clientId);

  @Get("/interface/mqtt/relay/net-key")
  @RequiredTapVersion(min = "1.0")
  Call<String> getMqttRelayNetKey();

  @Put("/interface/mqtt/relay/net-key")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putMqttRelayNetKey(@Body(converter = "string") String netKey);

  /**
   * Only a getter is declared for this route.
   */
  @Get("/interface/current-host-protocol-max-frame-size")
  @RequiredTapVersion(min = "1.86")
  Call<Integer> getCurrentHostProtocolMaxFrameSize();

  @Get("/interface/wifi/ssid")
  @RequiredTapVersion(min = "1.0")
  Call<String> getWifiSSID();

  @Put("/interface/wifi/ssid")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putWifiSSID(@Body(converter = "string") String ssid);

  /**
   * Only the SSID has a setter; the hostname route has a getter alone.
   */
  @Get("/interface/wifi/hostname")
  @RequiredTapVersion(min = "1.0")
  Call<String> getWifiHostname();

  @Get("/interface/cloud-gateway-url")
  @RequiredTapVersion(min = "1.0")
  Call<String> getCloudGatewayUrl();

  @Put("/interface/cloud-gateway-url")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putCloudGatewayUrl(@Body(converter = "string") String url);

  /**
   * Unlike its neighbours, this route sits under /cloud rather than /interface. The setter encodes
   * the period with integer_uint32, the converter also used for config-version.
   */
  @Get("/cloud/upload-period")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getUploadPeriod();

  @Put("/cloud/upload-period")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putUploadPeriod(@Body(converter = "integer_uint32") Integer period);

  /**
   * Gated at 1.55. The id goes out through integer_uint16, the same converter the special-feature
   * profile uses.
   */
  @Get("/interface/nfc-autolog-profile-id")
  @RequiredTapVersion(min = "1.55")
  Call<Integer> getNfcAutologProfileId();

  @Put("/interface/nfc-autolog-profile-id")
  @RequiredTapVersion(min = "1.55")
  Call<Void> putNfcAutologProfileId(@Body(converter = "integer_uint16") Integer profileId);

  @Get("/interface/ble/address")
  @RequiredTapVersion(min = "1.0")
  Call<String> getBleAddress();

  @Get("/interface/nfc/pairing-mode")
  @RequiredTapVersion(min = "1.0")
  Call<com.gartaria.android.device.device.impl.model.NfcPairingMode> getNfcPairingMode();

  @Put("/interface/nfc/pairing-mode")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putNfcPairingMode(@Body(converter = "NfcPairingMode") com.gartaria.android.device.device.impl.model.NfcPairingMode mode);

  /**
   * This route uses underscores instead of hyphens. It accepts both Post and Put with the same
   * NfcConnectionPriority body and converter.
   */
  @Get("/interface/nfc_connection_priority")
  @RequiredTapVersion(min = "1.85")
  Call<com.gartaria.android.device.device.impl.model.NfcConnectionPriority> getNfcConnectionPriority();

  @Post("/interface/nfc_connection_priority")
  @RequiredTapVersion(min = "1.85")
  Call<Void> postNfcConnectionPriority(@Body(converter = "NfcConnectionPriority") com.gartaria.android.device.device.impl.model.NfcConnectionPriority priority);

  @Put("/interface/nfc_connection_priority")
  @RequiredTapVersion(min = "1.85")
  Call<Void> putNfcConnectionPriority(@Body(converter = "NfcConnectionPriority") com.gartaria.android.device.device.impl.model.NfcConnectionPriority priority);

  /**
   * The {featureId} placeholder in the route and the Path value are the same string, featureId.
   * Renaming one without the other breaks the link between the argument and the route segment.
   */
  @Get("/interface/special-feature/{featureId}")
  @RequiredTapVersion(min = "1.23")
  Call<Integer> getSpecialFeatureProfile(@Path(value = "featureId") Integer featureId);

  @Put("/interface/special-feature/{featureId}")
  @RequiredTapVersion(min = "1.23")
  Call<Void> putSpecialFeatureProfile(@Path(value = "featureId") Integer featureId,
                                      @Body(converter = "integer_uint16") Integer profile);

  /**
   * Same route, arguments and converters as putSpecialFeatureProfile; only the verb differs, Post
   * instead of Put.
   */
  @Post("/interface/special-feature/{featureId}")
  @RequiredTapVersion(min = "1.23")
  Call<Void> setSpecialFeatureProfile(@Path(value = "featureId") Integer featureId,
                                              @Body(converter = "integer_uint16") Integer profile);

  @Get("/interface/wep-key")
  @RequiredTapVersion(min = "1.0")
  Call<String> getWepKey();

  @Put("/interface/wep-key")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putWepKey(@Body(converter = "string") String key);

  @Get("/interface/config-format-firmware-version")
  @RequiredTapVersion(min = "1.0")
  Call<Integer> getConfigFormatFirmwareVersion();

  @Get("/interface/public-password")
  @RequiredTapVersion(min = "1.0")
  Call<String> getPublicPassword();

  /**
   * The relay certificate goes out as a string, while the client certificate and private key below
   * are sent as raw bytes through the Bytes converter. All three need 1.86.
   */
  @Put("/interface/mqtt-relay-certificate")
  @RequiredTapVersion(min = "1.86")
  Call<Void> putMqttRelayCertificate(@Body(converter = "string") String certificate);

  @Put("/interface/client-certificate")
  @RequiredTapVersion(min = "1.86")
  Call<Void> putClientCertificate(@Body(converter = "Bytes") byte[] certificate);

  @Put("/interface/client-private-key")
  @RequiredTapVersion(min = "1.86")
  Call<Void> putClientPrivateKey(@Body(converter = "Bytes") byte[] privateKey);
}
