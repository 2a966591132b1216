/*
 * Declares the target-facing requests of the device API as interface methods that return Call
 * objects. Each method carries a verb annotation with its path and a RequiredTapVersion minimum.
 * Where a request sends data, a Body annotation names the converter for that argument. Several
 * paths are shared by a read and a write that differ only by verb, such as PUT and POST on
 * /target/protocol. Most methods need version 1.0, but getReceivedCount needs 1.57 and isConnected
 * needs 1.63.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.MemoryInfo;
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo;
import com.gartaria.android.device.device.impl.model.ModbusOptions;
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions;
import com.gartaria.android.device.device.impl.model.ProtocolConfiguration;
import com.gartaria.android.device.device.impl.model.TapVersion;
import com.gartaria.android.device.device.impl.model.TargetComStats;
import com.gartaria.android.device.device.impl.model.TargetCoreType;
import com.gartaria.android.device.device.impl.model.TargetProtocol;
import com.gartaria.android.device.device.impl.model.UartSettings;

import java.util.List;

public interface TargetService {

  /**
   * Shares /target/connect with isConnected further down, and only the verb tells them apart: POST
   * here, GET there.
   */
  @Post("/target/connect")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> connect();

  @Post("/target/disconnect")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> disconnect();

  @Get("/target/protocol")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<TargetProtocol> getProtocol();

  /**
   * Uses the same path and the same TargetProtocol converter as setProtocol below; the only
   * difference is PUT here and POST there.
   */
  @Put("/target/protocol")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putProtocol(
      @Body(converter = "TargetProtocol") TargetProtocol targetProtocol
  );

  @Post("/target/protocol")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> setProtocol(
      @Body(converter = "TargetProtocol") TargetProtocol targetProtocol
  );

  /**
   * The element type matches the parameter type of getProtocol and of the protocol setters, so
   * entries can be passed to putProtocol or setProtocol unchanged.
   */
  @Get("/target/available-protocols")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<List<TargetProtocol>> getAvailableProtocols();

  @Get("/target/sub-protocol")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<TargetProtocol> getSubProtocol();

  /**
   * Needs version 1.57 or newer, unlike the 1.0 minimum of the methods around it.
   */
  @Get("/target/received-count")
  @RequiredTapVersion(
      min = "1.57"
  )
  Call<Integer> getReceivedCount();

  @Get("/target/protocol-configuration")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<ProtocolConfiguration> getProtocolConfiguration();

  /**
   * Pairs with setProtocolConfiguration on the same path and with the same converter; only the
   * verb differs.
   */
  @Put("/target/protocol-configuration")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putProtocolConfiguration(
      @Body(converter = "ProtocolConfiguration") ProtocolConfiguration protocolConfiguration
  );


  @Post("/target/protocol-configuration")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> setProtocolConfiguration(
      @Body(converter = "ProtocolConfiguration") ProtocolConfiguration protocolConfiguration
  );

  @Get("/target/core-type")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<TargetCoreType> getCoreType();

  @Put("/target/core-type")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putCoreType(@Body(converter = "TargetCoreType") TargetCoreType coreTypeValue);

  @Get("/target/min-voltage")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getMinVoltage();

  /**
   * The body goes through the integer_uint16 converter, as in putMaxVoltage, while putPageSize and
   * readDebug use integer_uint32.
   */
  @Put("/target/min-voltage")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putMinVoltage(@Body(converter = "integer_uint16") Integer minVoltage);

  @Get("/target/max-voltage")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getMaxVoltage();

  @Put("/target/max-voltage")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putMaxVoltage(@Body(converter = "integer_uint16") Integer maxVoltage);

  @Get("/target/page-size")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getPageSize();

  @Put("/target/page-size")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putPageSize(@Body(converter = "integer_uint32") Integer pageSize);

  /**
   * Both send and sendReceive pass raw bytes through the Bytes converter and return bytes, but
   * they use different verbs and paths.
   */
  @Post("/target/transparent/send")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> send(@Body(converter = "Bytes") byte[] data);

  @Get("/target/transparent/send-receive")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> sendReceive(@Body(converter = "Bytes") byte[] data);

  @Post("/target/reset")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> reset();

  @Post("/target/reset-keep")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> postResetKeep();

  @Get("/target/transparent/read-bytes")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> readBytes();

  @Get("/target/debug-access")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> readDebug(@Body(converter = "integer_uint32") Integer areg);

  @Post("/target/debug-access")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> writeDebug();

  @Get("/target/register-access")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> getRegisterAccess();

  @Post("/target/register-access")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> postRegisterAccess();

  /**
   * The read and write share one path but differ by verb and by converter: MemoryInfo for reads
   * and MemoryWriteInfo for writes.
   */
  @Get("/target/read-address")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> readAddress(@Body(converter = "MemoryInfo") MemoryInfo memoryInfo);

  @Post("/target/read-address")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> writeAddress(@Body(converter = "MemoryWriteInfo") MemoryWriteInfo memoryWriteInfo);

  /**
   * Needs version 1.63, the highest minimum in this interface.
   */
  @Get("/target/connect")
  @RequiredTapVersion(
      min = "1.63"
  )
  Call<Boolean> isConnected();

  @Get("/target/firmware-version")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<TapVersion> getFirmwareVersion();

  @Put("/target/firmware-version")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putFirmwareVersion(@Body(converter = "TapVersion") TapVersion firmwareVersion);

  @Get("/target/vcc")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getVcc();

  /**
   * Clearing and reading the statistics share one path: POST clears them with no body, and GET
   * returns a TargetComStats.
   */
  @Post("/target/com-stats")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> clearComStats();

  @Get("/target/com-stats")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<TargetComStats> getComStats();

  /**
   * The write sends ModbusWriteOptions and the read sends ModbusOptions, and each Body names its
   * own converter.
   */
  @Post("/target/modbus/write")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> modbusWrite(@Body(converter = "ModbusWriteOptions") ModbusWriteOptions modbusWriteOptions);

  @Get("/target/modbus/read")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> modbusRead(@Body(converter = "ModbusOptions") ModbusOptions modbusOptions);

  @Get("/target/uart/settings")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<UartSettings> getUARTSettings();

  /**
   * Three verbs share the UART settings path: GET reads UartSettings, and both PUT here and POST
   * below send them through the UartSettings converter.
   */
  @Put("/target/uart/settings")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> writeUARTSettings(@Body(converter = "UartSettings") UartSettings uartSettings);

  @Post("/target/uart/settings")
  @RequiredTapVersion(
          min = "1.0"
  )
  Call<Void> setUARTSettings(@Body(converter = "UartSettings") UartSettings uartSettings);
}
