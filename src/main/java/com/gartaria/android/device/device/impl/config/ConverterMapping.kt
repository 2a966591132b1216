/*
 * Maps string type identifiers to the BodyConverter that encodes or decodes bodies of that type.
 * The identifiers are model names such as "AdpStats", primitive names with a variant suffix such
 * as "integer_uint16" or "string_ipv4", and array forms such as "Array<HostProtocol>". The table
 * is filled once in the object's init block. Callers then look up a converter by exact,
 * case-sensitive key, either through the nullable get operator or through require, which throws
 * when the key is not registered.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.communication.client.impl.converter.body.BooleanConverter
import com.gartaria.android.communication.client.impl.converter.body.EnumListConverter
import com.gartaria.android.communication.client.impl.converter.body.FloatConverter
import com.gartaria.android.communication.client.impl.converter.body.Ipv4Converter
import com.gartaria.android.communication.client.impl.converter.body.MacAddressConverter
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter
import com.gartaria.android.communication.client.impl.converter.body.StringConverter
import com.gartaria.android.communication.client.impl.converter.body.StringVersionConverter
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.converter.AdpControlInConverter
import com.gartaria.android.device.device.impl.converter.AdpControlOutConverter
import com.gartaria.android.device.device.impl.converter.AdpStatsConverter
import com.gartaria.android.device.device.impl.converter.AvailableFunctionConverter
import com.gartaria.android.device.device.impl.converter.AvailablePowerSourceConverter
import com.gartaria.android.device.device.impl.converter.CloudConnectionModeConverter
import com.gartaria.android.device.device.impl.converter.CrcCheckBodyConverter
import com.gartaria.android.device.device.impl.converter.DataLogOptionConverter
import com.gartaria.android.device.device.impl.converter.EncryptedIVCommandConverter
import com.gartaria.android.device.device.impl.converter.EncryptedIVResponseConverter
import com.gartaria.android.device.device.impl.converter.FirmwareStateConverter
import com.gartaria.android.device.device.impl.converter.HostProtocolConverter
import com.gartaria.android.device.device.impl.converter.InterfaceLockConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialHashedConverter
import com.gartaria.android.device.device.impl.converter.LoraConfigConverter
import com.gartaria.android.device.device.impl.converter.LowPowerOptimisationLevelConverter
import com.gartaria.android.device.device.impl.converter.MemoryInfoConverter
import com.gartaria.android.device.device.impl.converter.MemoryWriteInfoConverter
import com.gartaria.android.device.device.impl.converter.ModbusOptionsConverter
import com.gartaria.android.device.device.impl.converter.ModbusWriteOptionsConverter
import com.gartaria.android.device.device.impl.converter.MultiRequestConverter
import com.gartaria.android.device.device.impl.converter.MultiResponseConverter
import com.gartaria.android.device.device.impl.converter.NetworkModeConverter
import com.gartaria.android.device.device.impl.converter.NfcConnectionPriorityConverter
import com.gartaria.android.device.device.impl.converter.NfcPairingModeConverter
import com.gartaria.android.device.device.impl.converter.ProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.converter.ReadWriteRightsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginParamsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginResponseBodyConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketPartConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketStoreInfoConverter
import com.gartaria.android.device.device.impl.converter.TapVersionConverter
import com.gartaria.android.device.device.impl.converter.TargetComStatsConverter
import com.gartaria.android.device.device.impl.converter.TargetCoreTypeConverter
import com.gartaria.android.device.device.impl.converter.TargetProtocolConverter
import com.gartaria.android.device.device.impl.converter.VariableFormatConverter
import com.gartaria.android.device.device.impl.converter.VariableTypeConverter
import com.gartaria.android.device.device.impl.extraconverter.ReversedUartSettingsConverter
import com.gartaria.android.device.device.impl.model.HostProtocol
import com.gartaria.android.device.device.impl.model.TargetProtocol

object ConverterMapping {
    /**
     * This is a public, mutable var. Any code can add, replace or remove converters at run time,
     * or swap the whole map, and every lookup reads whatever the map holds at that moment.
     */
    var entries: MutableMap<String, BodyConverter<*>> = HashMap<String, BodyConverter<*>>()

    /**
     * The map is filled when the object is first accessed. Every key here is distinct. A repeated
     * put with the same key would silently replace the earlier converter, because HashMap keeps
     * only the last value.
     */
    init {
        entries.put("HostProtocol", HostProtocolConverter.instance())
        entries.put("MultiResponse", MultiResponseConverter.instance())
        entries.put("TargetProtocol", TargetProtocolConverter.instance())
        // Unlike most entries, this one is a freshly built ReversedUartSettingsConverter, not an
        // instance() accessor. Its key also does not match the converter's class name.
        entries.put("UartSettings", ReversedUartSettingsConverter())
        // The cast to Array<RawValuable> succeeds at run time only if HostProtocol implements
        // RawValuable, because JVM arrays are covariant and the check is on the element type. A
        // mismatch would surface as an exception while this object is being initialised. The same
        // applies to the TargetProtocol list below.
        entries.put(
            "Array<HostProtocol>",
            EnumListConverter(2, HostProtocol.values() as Array<RawValuable>)
        )
        // Several keys share one converter object. "integer", "integer_int8", "integer_int16" and
        // "integer_int32" all map to SignedIntegerConverter.instance(). The unsigned keys all map
        // to UnsignedIntegerConverter.instance(). The width suffix in the key does not choose a
        // different converter in this table.
        entries.put("integer", SignedIntegerConverter.instance())
        entries.put("integer_uint8", UnsignedIntegerConverter.instance())
        entries.put("float", FloatConverter.instance())
        entries.put("AdpStats", AdpStatsConverter.instance())
        entries.put("NfcPairingMode", NfcPairingModeConverter.instance())
        entries.put("ScramLoginParams", ScramLoginParamsConverter.instance())
        entries.put("ModbusWriteOptions", ModbusWriteOptionsConverter.instance())
        entries.put("ReadWriteRights", ReadWriteRightsConverter.instance())
        entries.put("AdpControlOut", AdpControlOutConverter.instance())
        entries.put("SinglePacketStoreInfo", SinglePacketStoreInfoConverter.instance())
        entries.put("VariableFormat", VariableFormatConverter.instance())
        entries.put("CrcCheckBody", CrcCheckBodyConverter.instance())
        entries.put("AdpControlIn", AdpControlInConverter.instance())
        // "string_ipv4" and "string_ipv4mask" also share Ipv4Converter.instance(), so addresses
        // and masks are converted in the same way.
        entries.put("string_ipv4", Ipv4Converter.instance())
        entries.put(
            "LowPowerOptimisationLevel",
            LowPowerOptimisationLevelConverter.instance()
        )
        entries.put("string_macaddress", MacAddressConverter.instance())
        entries.put("string_version", StringVersionConverter.instance())
        entries.put("SinglePacketPart", SinglePacketPartConverter.instance())
        entries.put("CloudConnectionMode", CloudConnectionModeConverter.instance())
        // For example, require("integer_uint32") returns the same UnsignedIntegerConverter
        // instance as "integer_uint8". An unregistered key such as "integer_int64" makes require
        // throw.
        entries.put("integer_uint32", UnsignedIntegerConverter.instance())
        entries.put("integer_int16", SignedIntegerConverter.instance())
        entries.put("InterfaceLock", InterfaceLockConverter.instance())
        entries.put("LoginCredential", LoginCredentialConverter.instance())
        entries.put("EncryptedIVCommand", EncryptedIVCommandConverter.instance())
        entries.put("integer_int8", SignedIntegerConverter.instance())
        entries.put("string_ipv4mask", Ipv4Converter.instance())
        entries.put("integer_uint16", UnsignedIntegerConverter.instance())
        entries.put("TargetCoreType", TargetCoreTypeConverter.instance())
        entries.put("string", StringConverter.instance())
        entries.put("SinglePacket", SinglePacketConverter.instance())
        entries.put("NfcConnectionPriority", NfcConnectionPriorityConverter.instance())
        entries.put("LoraConfig", LoraConfigConverter.instance())
        entries.put("LoginCredentialHashed", LoginCredentialHashedConverter.instance())
        entries.put("FirmwareState", FirmwareStateConverter.instance())
        entries.put("AvailablePowerSource", AvailablePowerSourceConverter.instance())
        entries.put("AvailableFunction", AvailableFunctionConverter.instance())
        entries.put("MultiRequest", MultiRequestConverter.instance())
        entries.put("VariableType", VariableTypeConverter.instance())
        entries.put("integer_int32", SignedIntegerConverter.instance())
        entries.put("NetworkMode", NetworkModeConverter.instance())
        entries.put("TapVersion", TapVersionConverter.instance())
        // This list converter gets 1 as its first argument, where the HostProtocol list gets 2.
        // The enum array is cast the same way as above.
        entries.put("Array<TargetProtocol>",
            EnumListConverter(1, TargetProtocol.values() as Array<RawValuable>))
        entries.put("ModbusOptions", ModbusOptionsConverter.instance())
        entries.put("MemoryInfo", MemoryInfoConverter.instance())
        entries.put("ProtocolConfiguration", ProtocolConfigurationConverter.instance())
        entries.put("boolean", BooleanConverter.instance())
        entries.put("MemoryWriteInfo", MemoryWriteInfoConverter.instance())
        entries.put("DataLogOption", DataLogOptionConverter.instance())
        entries.put("ScramLoginResponseBody", ScramLoginResponseBodyConverter.instance())
        entries.put("EncryptedIVResponse", EncryptedIVResponseConverter.instance())
        entries.put("TargetComStats", TargetComStatsConverter.instance())
    }

    /**
     * Returns null for an unknown key. The cast to BodyConverter<T> is unchecked because of type
     * erasure, so nothing verifies that T matches the converter's real type. A wrong T shows up
     * later as a ClassCastException at the point where the caller uses the converted value. The
     * operator form allows ConverterMapping["integer"].
     */
    operator fun <T> get(responseConverterId: String): BodyConverter<T>? {
        return entries[responseConverterId] as BodyConverter<T>?
    }

    /**
     * This is the non-null form of get. trimIndent strips the raw string's indentation and its
     * leading and trailing blank lines, so the exception message is the single line naming the
     * missing identifier.
     */
    @Throws(IllegalArgumentException::class)
    fun <T> require(responseConverterId: String): BodyConverter<T> {
        return get(responseConverterId) ?: throw IllegalArgumentException(
            """
                Converter with identifier $responseConverterId does not exist
                """.trimIndent()
        )
    }
}
