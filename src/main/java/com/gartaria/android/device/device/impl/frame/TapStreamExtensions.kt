/*
 * Converts between bit-packed device-protocol structures and model objects. Each TapStreamReader
 * extension creates a fresh model and fills it by reading fields in wire order. Each
 * TapStreamWriter extension emits the same fields in the same order and returns a TapStreamWriter,
 * so calls can be chained. Larger structures such as AdpStats, SinglePacket and
 * ProtocolConfiguration are built by calling the smaller readers and writers in a fixed sequence.
 * forwardBits steps over reserved bits, and a reader and its writer must skip the same counts at
 * the same places. Lists carry no count prefix: readers loop until end of stream, and writers emit
 * every element back to back.
 */
package com.gartaria.android.device.device.impl.frame

import com.gartaria.android.communication.client.impl.converter.readTapRequest
import com.gartaria.android.communication.client.impl.converter.readTapResponse
import com.gartaria.android.communication.client.impl.converter.writeTapResponse
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AclEntries
import com.gartaria.android.device.device.impl.model.AclEntry
import com.gartaria.android.device.device.impl.model.AdpControlIn
import com.gartaria.android.device.device.impl.model.AdpControlOut
import com.gartaria.android.device.device.impl.model.AdpStats
import com.gartaria.android.device.device.impl.model.AvailableFunction
import com.gartaria.android.device.device.impl.model.CrcCheckBody
import com.gartaria.android.device.device.impl.model.DataLogOption
import com.gartaria.android.device.device.impl.model.EncryptedIVCommand
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse
import com.gartaria.android.device.device.impl.model.InterfaceLock
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.model.LoraConfig
import com.gartaria.android.device.device.impl.model.Lwm2mTlv
import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo
import com.gartaria.android.device.device.impl.model.ModbusOptions
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions
import com.gartaria.android.device.device.impl.model.MultiRequest
import com.gartaria.android.device.device.impl.model.MultiResponse
import com.gartaria.android.device.device.impl.model.ProtocolConfiguration
import com.gartaria.android.device.device.impl.model.ReadWriteRights
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.SinglePacketPart
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.model.TargetComStats
import com.gartaria.android.device.device.impl.model.Types
import com.gartaria.android.device.device.impl.model.UartSettings
import com.gartaria.android.device.device.impl.model.VariableFormat

/**
 * Consumes no bytes and returns a new, empty Types; writeTypes at the end of this file writes
 * nothing, so the pair round-trips zero bytes.
 */
fun TapStreamReader.readTypes(): Types {
    return Types()
}

/**
 * One byte: 3 skipped bits, then five permission flags in the order create, delete, execute,
 * write, read; writeAclEntry uses the same order, so any change must be made in both.
 */
fun TapStreamReader.readAclEntry(): AclEntry {
    val aclEntryModel = AclEntry()
    forwardBits(3)
    aclEntryModel.create = readBoolean()
    aclEntryModel.delete = readBoolean()
    aclEntryModel.execute = readBoolean()
    aclEntryModel.write = readBoolean()
    aclEntryModel.read = readBoolean()
    return aclEntryModel
}

/**
 * Nine bytes: a 4-byte address, a 4-byte length, then a 1-byte format code mapped through
 * VariableFormat.from; writeMemoryInfo puts format.rawValue back in that slot.
 */
fun TapStreamReader.readMemoryInfo(): MemoryInfo {
    val memoryInfoModel = MemoryInfo()
    memoryInfoModel.address = readU4()
    memoryInfoModel.length = readU4()
    memoryInfoModel.format = VariableFormat.from(readU1())
    return memoryInfoModel
}

/**
 * The 9-byte MemoryInfo header comes first; data is read with no explicit count and has no length
 * prefix, and writeMemoryWriteInfo simply appends model.data after the header.
 */
fun TapStreamReader.readMemoryWriteInfo(): MemoryWriteInfo {
    val memoryWriteInfoModel = MemoryWriteInfo()
    memoryWriteInfoModel.info = readMemoryInfo()
    memoryWriteInfoModel.data = readBytes()
    return memoryWriteInfoModel
}

/**
 * Three bytes: a 2-byte group id, then one byte in which 6 bits are skipped before the write and
 * read flags.
 */
fun TapStreamReader.readReadWriteRights(): ReadWriteRights {
    val readWriteRightsModel = ReadWriteRights()
    readWriteRightsModel.groupId = readU2()
    forwardBits(6)
    readWriteRightsModel.write = readBoolean()
    readWriteRightsModel.read = readBoolean()
    return readWriteRightsModel
}

/**
 * Two bytes of flags: 6 skipped bits, security and qos, then 5 skipped bits and logOnChange,
 * rollingMode, autorun; 6+2+5+3 = 16 bits, so the next field starts on a byte boundary.
 */
fun TapStreamReader.readDataLogOption(): DataLogOption {
    val dataLogOptionModel = DataLogOption()
    forwardBits(6)
    dataLogOptionModel.security = readBoolean()
    dataLogOptionModel.qos = readBoolean()
    forwardBits(5)
    dataLogOptionModel.logOnChange = readBoolean()
    dataLogOptionModel.rollingMode = readBoolean()
    dataLogOptionModel.autorun = readBoolean()
    return dataLogOptionModel
}

/**
 * Eight bytes: slv (1), then 3 skipped bits, the ofs flag and a 20-bit baud rate (24 bits), then
 * 24 bits of port, line and handshake codes, then a 1-byte timeout.
 */
fun TapStreamReader.readUartSettings(): UartSettings {
    val uartSettingsModel = UartSettings()
    uartSettingsModel.slv = readU1()
    forwardBits(3)
    uartSettingsModel.ofs = readBoolean()
    // A 20-bit field holds 0 to 1048575; writeUartSettings converts baudRate with toUInt and
    // writes it into the same 20-bit slot.
    uartSettingsModel.baudRate = readBitsInt(20)
    // These 4 skipped bits plus the six codes (4+2+4+2+4+4 = 20 bits) fill exactly 3 bytes, so
    // timeout is read byte-aligned.
    forwardBits(4)
    // Each code goes through its enum's from mapping; the writer emits rawValue with the same bit
    // width, so the widths here and in writeUartSettings must match.
    uartSettingsModel.physicalPort = UartSettings.PhysicalPort.from(readBitsInt(4).toUInt())
    uartSettingsModel.stopBit = UartSettings.StopBit.from(readBitsInt(2).toUInt())
    uartSettingsModel.bitParity = UartSettings.BitParity.from(readBitsInt(4).toUInt())
    uartSettingsModel.dataBitsLength = UartSettings.DataBitsLength.from(readBitsInt(2).toUInt())
    uartSettingsModel.handshakeDelimiter = UartSettings.HandshakeDelimiter.from(readBitsInt(4).toUInt())
    uartSettingsModel.handshakeValue = UartSettings.Handshake.from(readBitsInt(4).toUInt())
    uartSettingsModel.timeout = readU1()
    return uartSettingsModel
}

/**
 * Same layout as UartSettings, except the 4 reserved bits before the port code carry
 * identification and ledStatus, each followed by a skipped bit; the USB alias list then takes all
 * remaining bytes.
 */
fun TapStreamReader.readProtocolConfiguration(): ProtocolConfiguration {
    val protocolConfigurationModel = ProtocolConfiguration()
    protocolConfigurationModel.slv = readU1()
    forwardBits(3)
    protocolConfigurationModel.ofs = readBoolean()
    protocolConfigurationModel.baudRate = readBitsInt(20)
    // identification, skip, ledStatus, skip: these 4 bits take the place of the forwardBits(4) in
    // readUartSettings.
    protocolConfigurationModel.identification = readBoolean()
    forwardBits(1)
    protocolConfigurationModel.ledStatus = readBoolean()
    forwardBits(1)
    protocolConfigurationModel.physicalPort = UartSettings.PhysicalPort.from(readBitsInt(4).toUInt())
    protocolConfigurationModel.stopBit = UartSettings.StopBit.from(readBitsInt(2).toUInt())
    protocolConfigurationModel.bitParity = UartSettings.BitParity.from(readBitsInt(4).toUInt())
    protocolConfigurationModel.dataBitsLength = UartSettings.DataBitsLength.from(readBitsInt(2).toUInt())
    protocolConfigurationModel.handshakeDelimiter = UartSettings.HandshakeDelimiter.from(readBitsInt(4).toUInt())
    protocolConfigurationModel.handshakeValue = UartSettings.Handshake.from(readBitsInt(4).toUInt())
    protocolConfigurationModel.timeout = readU1()
    // This read runs to end of stream, so a ProtocolConfiguration has to be the last structure in
    // the stream it is read from.
    protocolConfigurationModel.usbSettings = readProtocolConfigurationUsbSettings()
    return protocolConfigurationModel
}

/**
 * No count is stored: aliases are read back to back until isEof. An empty remainder yields an
 * empty aliases list, and the writer emits every alias without a count.
 */
fun TapStreamReader.readProtocolConfigurationUsbSettings(): ProtocolConfiguration.UsbSettings {
    val usbSettingsModel = ProtocolConfiguration.UsbSettings()
    while (!isEof()) {
        usbSettingsModel.aliases.add(readProtocolConfigurationUsbAlias())
    }
    return usbSettingsModel
}

/**
 * Five bytes: 2 raw bytes for pid, 2 raw bytes for vid, then a 1-byte equ; pid and vid stay byte
 * arrays, so no numeric byte order is applied to them.
 */
fun TapStreamReader.readProtocolConfigurationUsbAlias(): ProtocolConfiguration.UsbAlias {
    val aliasModel = ProtocolConfiguration.UsbAlias()
    aliasModel.pid = readBytes(2)
    aliasModel.vid = readBytes(2)
    aliasModel.equ = readU1()
    return aliasModel
}

/**
 * Four bytes: 1-byte major, 1-byte minor, 2-byte patch.
 */
fun TapStreamReader.readTapVersion(): TapVersion {
    val tapVersionModel = TapVersion()
    tapVersionModel.major = readU1()
    tapVersionModel.minor = readU1()
    tapVersionModel.patch = readU2()
    return tapVersionModel
}

/**
 * The first byte packs identifierType (2 bits), identifierLength (1), lengthType (2) and other
 * (3). Then come a 1-byte identifier (2 bytes when identifierLength is set), a len of lengthType
 * bytes (none for 0, where other holds it) and a value of len bytes.
 */
fun TapStreamReader.readLwm2mTlv(): Lwm2mTlv {
    val lwm2mTlvModel = Lwm2mTlv()
    lwm2mTlvModel.identifierType = readBitsInt(2)
    lwm2mTlvModel.identifierLength = readBoolean()
    lwm2mTlvModel.lengthType = readBitsInt(2)
    lwm2mTlvModel.other = readBitsInt(3)
    // The identifier width comes from the flag just read; for example, identifierLength true reads
    // 2 bytes.
    lwm2mTlvModel.identifier = readBytes(if (lwm2mTlvModel.identifierLength) 2L else 1L)
    // Worked example: lengthType 0 with other = 5 gives len 5 and reads no length bytes.
    // lengthType 3 reads a byte and a 2-byte word, so a high byte of 1 and a word of 16 give (1
    // shl 16) or 16 = 65552.
    lwm2mTlvModel.len = when (lwm2mTlvModel.lengthType) {
        0 -> lwm2mTlvModel.other.toUInt()
        1 -> readU1()
        2 -> readU2()
        else -> readU1().shl(16) or readU2()
    }
    // value's size comes only from len, so with lengthType 0 value is at most 7 bytes, the largest
    // 3-bit other.
    lwm2mTlvModel.value = readBytes(lwm2mTlvModel.len.toLong())
    return lwm2mTlvModel
}

/**
 * Two bytes: the whole first byte and 3 bits of the second are skipped, then five flags follow;
 * writeInterfaceLock skips the same 11 bits.
 */
fun TapStreamReader.readInterfaceLock(): InterfaceLock {
    val interfaceLockModel = InterfaceLock()
    forwardBits(8)
    forwardBits(3)
    interfaceLockModel.scramActivated = readBoolean()
    interfaceLockModel.hashPassword = readBoolean()
    interfaceLockModel.factoryReset = readBoolean()
    interfaceLockModel.resourceLogUid = readBoolean()
    interfaceLockModel.resourceFactory = readBoolean()
    return interfaceLockModel
}

/**
 * Two fixed 16-length string fields; the hashed variant below keeps its 16-byte password as raw
 * bytes instead of text.
 */
fun TapStreamReader.readLoginCredential(): LoginCredential {
    val loginCredentialModel = LoginCredential()
    loginCredentialModel.username = readStr(16)
    loginCredentialModel.password = readStr(16)
    return loginCredentialModel
}

fun TapStreamReader.readLoginCredentialHashed(): LoginCredentialHashed {
    val loginCredentialHashedModel = LoginCredentialHashed()
    loginCredentialHashedModel.username = readStr(16)
    loginCredentialHashedModel.password = readBytes(16)
    return loginCredentialHashedModel
}

/**
 * A fixed 16-length username followed by a 4-byte client nonce.
 */
fun TapStreamReader.readScramLoginParams(): ScramLoginParams {
    val scramLoginParamsModel = ScramLoginParams()
    scramLoginParamsModel.username = readStr(16)
    scramLoginParamsModel.clientNonce = readU4()
    return scramLoginParamsModel
}

/**
 * Twelve bytes: a 4-byte server nonce, 4 raw salt bytes and a 4-byte iteration count.
 */
fun TapStreamReader.readScramLoginResponseBody(): ScramLoginResponseBody {
    val scramLoginResponseBodyModel = ScramLoginResponseBody()
    scramLoginResponseBodyModel.serverNonce = readU4()
    scramLoginResponseBodyModel.salt = readBytes(4)
    scramLoginResponseBodyModel.iterationNumber = readU4()
    return scramLoginResponseBodyModel
}

/**
 * Two 4-byte counters, failures first and then successes.
 */
fun TapStreamReader.readTargetComStats(): TargetComStats {
    val targetComStatsModel = TargetComStats()
    targetComStatsModel.nbFailCom = readU4()
    targetComStatsModel.nbSuccessfulCom = readU4()
    return targetComStatsModel
}

/**
 * One byte: 6 skipped bits, then debug and dataLog.
 */
fun TapStreamReader.readAvailableFunction(): AvailableFunction {
    val availableFunctionModel = AvailableFunction()
    forwardBits(6)
    availableFunctionModel.debug = readBoolean()
    availableFunctionModel.dataLog = readBoolean()
    return availableFunctionModel
}

/**
 * Items have no count prefix and are read until end of stream, so the stream must hold only the
 * item list.
 */
fun TapStreamReader.readMultiRequest(): MultiRequest {
    val multiRequestModel = MultiRequest()
    while (!isEof()) {
        multiRequestModel.requests.add(readMultiRequestRequestItem())
    }
    return multiRequestModel
}

/**
 * Each item is a 2-byte length, then a request parsed from a sub-stream of exactly that many
 * bytes, then a 1-byte expected return code; the request parser is therefore bounded by its
 * declared length.
 */
fun TapStreamReader.readMultiRequestRequestItem(): MultiRequest.RequestItem {
    val requestItemModel = MultiRequest.RequestItem()
    requestItemModel.requestLen = readU2()
    requestItemModel.request = subStream(requestItemModel.requestLen.toLong()).readTapRequest()
    requestItemModel.expectedCodeRet = readU1()
    return requestItemModel
}

/**
 * Like readMultiRequest, this reads response items until end of stream, with no count prefix.
 */
fun TapStreamReader.readMultiResponse(): MultiResponse {
    val multiResponseModel = MultiResponse()
    while (!isEof()) {
        multiResponseModel.responses.add(readMultiResponseResponseItem())
    }
    return multiResponseModel
}

/**
 * Each item is a 2-byte length followed by a response parsed from a sub-stream of that length;
 * unlike request items, no code byte follows.
 */
fun TapStreamReader.readMultiResponseResponseItem(): MultiResponse.ResponseItem {
    val responseItemModel = MultiResponse.ResponseItem()
    responseItemModel.responseLen = readU2()
    responseItemModel.response = subStream(responseItemModel.responseLen.toLong()).readTapResponse()
    return responseItemModel
}

/**
 * Twelve bytes: address, size and crc, each 4 bytes.
 */
fun TapStreamReader.readCrcCheckBody(): CrcCheckBody {
    val crcCheckBodyModel = CrcCheckBody()
    crcCheckBodyModel.address = readU4()
    crcCheckBodyModel.size = readU4()
    crcCheckBodyModel.crc = readU4()
    return crcCheckBodyModel
}

/**
 * A 4-byte send time, the 12-byte outer header, then the payload; writeSinglePacket writes the
 * same sequence.
 */
fun TapStreamReader.readSinglePacket(): SinglePacket {
    val singlePacketModel = SinglePacket()
    singlePacketModel.sendTime = readU4()
    singlePacketModel.outerHeader = readSinglePacketOuterHeader()
    singlePacketModel.payload = readSinglePacketPayload()
    return singlePacketModel
}

/**
 * 2-byte packetLength, 2-byte packetId and 4-byte configVersion come first. Next is one byte
 * holding a 4-bit message type, 2 skipped bits and the encryption and ack flags. Then come a
 * 1-byte senderId and a 2-byte salt, 12 bytes in all.
 */
fun TapStreamReader.readSinglePacketOuterHeader(): SinglePacket.OuterHeader {
    val outerHeaderModel = SinglePacket.OuterHeader()
    outerHeaderModel.packetLength = readU2()
    outerHeaderModel.packetId = readU2()
    outerHeaderModel.configVersion = readU4()
    outerHeaderModel.messageType = SinglePacket.PacketType.from(readBitsInt(4).toUInt())
    forwardBits(2)
    outerHeaderModel.encryption = readBoolean()
    outerHeaderModel.ack = readBoolean()
    outerHeaderModel.senderId = readU1()
    outerHeaderModel.salt = readU2()
    return outerHeaderModel
}

/**
 * Fields in order: 4-byte logTime, 2-byte dataSize, dataSize data bytes, padding, 4-byte crc.
 */
fun TapStreamReader.readSinglePacketPayload(): SinglePacket.Payload {
    val payloadModel = SinglePacket.Payload()
    payloadModel.logTime = readU4()
    payloadModel.dataSize = readU2()
    payloadModel.data = readBytes(payloadModel.dataSize.toLong())
    // pads log time, data size, data and CRC to a multiple of 4 bytes
    payloadModel.padding = readBytes((4L - ((payloadModel.dataSize.toLong()) + 10) % 4L) % 4L)
    // The CRC is read as a plain 4-byte value and stored; nothing here checks it against the data.
    payloadModel.crc = readU4()
    return payloadModel
}

/**
 * One byte per AclEntry, read until end of stream; for example, a 4-byte remainder gives 4
 * entries.
 */
fun TapStreamReader.readAclEntries(): AclEntries {
    val aclEntriesModel = AclEntries()
    while (!isEof()) {
        aclEntriesModel.items.add(readAclEntry())
    }
    return aclEntriesModel
}

/**
 * Five 1-bit flags with no reserved bits, so the structure is 5 bits long; writeLoraConfig writes
 * the same 5 bits in the same order.
 */
fun TapStreamReader.readLoraConfig(): LoraConfig {
    val loraConfigModel = LoraConfig()
    loraConfigModel.classA = readBoolean()
    loraConfigModel.classB = readBoolean()
    loraConfigModel.classC = readBoolean()
    loraConfigModel.dataLoggingEnabled = readBoolean()
    loraConfigModel.singlePacketEnabled = readBoolean()
    return loraConfigModel
}

/**
 * The data length is 16 times len, so len counts 16-byte blocks; for example, len 3 reads 48
 * bytes. offset is stored as read.
 */
fun TapStreamReader.readSinglePacketPart(): SinglePacketPart {
    val singlePacketPartModel = SinglePacketPart()
    singlePacketPartModel.len = readU2()
    singlePacketPartModel.offset = readU2()
    singlePacketPartModel.data = readBytes(16 * singlePacketPartModel.len.toLong())
    return singlePacketPartModel
}

/**
 * Nine bytes: one byte with 6 skipped bits and a 2-bit object type, then slave (1), address (2),
 * length (4) and format (1).
 */
fun TapStreamReader.readModbusOptions(): ModbusOptions {
    val modbusOptionsModel = ModbusOptions()
    forwardBits(6)
    modbusOptionsModel.objectType = ModbusOptions.ObjectType.from(readBitsInt(2).toUInt())
    modbusOptionsModel.slave = readU1()
    modbusOptionsModel.address = readU2()
    modbusOptionsModel.length = readU4()
    modbusOptionsModel.format = VariableFormat.from(readU1())
    return modbusOptionsModel
}

/**
 * The 9-byte options come first, and data follows with no length prefix; the writer appends
 * model.data directly after the options.
 */
fun TapStreamReader.readModbusWriteOptions(): ModbusWriteOptions {
    val modbusWriteOptionsModel = ModbusWriteOptions()
    modbusWriteOptionsModel.options = readModbusOptions()
    modbusWriteOptionsModel.data = readBytes()
    return modbusWriteOptionsModel
}

/**
 * Four bytes: the first three are skipped, and the last is the state code passed through
 * State.from.
 */
fun TapStreamReader.readSinglePacketStoreInfo(): SinglePacketStoreInfo {
    val singlePacketStoreInfoModel = SinglePacketStoreInfo()
    forwardBits(24)
    singlePacketStoreInfoModel.state = SinglePacketStoreInfo.State.from(readU1())
    return singlePacketStoreInfoModel
}

/**
 * Two 2-byte words: a command code mapped through Command.from, then a parameter.
 */
fun TapStreamReader.readAdpControlIn(): AdpControlIn {
    val adpControlInModel = AdpControlIn()
    adpControlInModel.command = AdpControlIn.Command.from(readU2())
    adpControlInModel.param = readU2()
    return adpControlInModel
}

/**
 * Same 4-byte shape as AdpControlIn, with the first word mapped through ResultCode.from.
 */
fun TapStreamReader.readAdpControlOut(): AdpControlOut {
    val adpControlOutModel = AdpControlOut()
    adpControlOutModel.resultCode = AdpControlOut.ResultCode.from(readU2())
    adpControlOutModel.param = readU2()
    return adpControlOutModel
}

/**
 * Sections are read in a fixed order: header 8, state 4, uart 8, usb 8, current 4, com 8, battery
 * 4, intern 24, for 68 bytes in all. writeAdpStats must keep the same order, and current and
 * battery stay raw 4-byte arrays.
 */
fun TapStreamReader.readAdpStats(): AdpStats {
    val adpStatsModel = AdpStats()
    adpStatsModel.header = readAdpStatsHeader()
    adpStatsModel.state = readAdpStatsState()
    adpStatsModel.uart = readAdpStatsUart()
    adpStatsModel.usb = readAdpStatsUsb()
    adpStatsModel.current = readBytes(4)
    adpStatsModel.com = readAdpStatsCom()
    adpStatsModel.battery = readBytes(4)
    adpStatsModel.intern = readAdpStatsIntern()
    return adpStatsModel
}

/**
 * Eight bytes: 2 skipped bytes, a 3-byte version, a 1-byte error code, then 2 more skipped bytes.
 */
fun TapStreamReader.readAdpStatsHeader(): AdpStats.Header {
    val headerModel = AdpStats.Header()
    forwardBits(16)
    headerModel.version = readAdpStatsVersion()
    headerModel.errorCode = readU1()
    forwardBits(16)
    return headerModel
}

/**
 * Three one-byte parts; unlike TapVersion, patch here is a single byte.
 */
fun TapStreamReader.readAdpStatsVersion(): AdpStats.Version {
    val versionModel = AdpStats.Version()
    versionModel.major = readU1()
    versionModel.minor = readU1()
    versionModel.patch = readU1()
    return versionModel
}

/**
 * 24 bytes: a 4-byte time, a 4-byte boot count, five 2-byte counters, 2 skipped bytes and a 4-byte
 * temperature. Each is kept as raw bytes with no number conversion.
 */
fun TapStreamReader.readAdpStatsIntern(): AdpStats.Intern {
    val internModel = AdpStats.Intern()
    internModel.time = readBytes(4)
    internModel.nbBoots = readBytes(4)
    internModel.nbShutdown = readBytes(2)
    internModel.nbAdpFault = readBytes(2)
    internModel.nbAdpMemFault = readBytes(2)
    internModel.nbAdpBusFault = readBytes(2)
    internModel.nbAdpUsageFault = readBytes(2)
    forwardBits(16)
    internModel.temperature = readBytes(4)
    return internModel
}

/**
 * Four bytes: 7 skipped bits, the usbDisconnected flag, then 3 skipped bytes.
 */
fun TapStreamReader.readAdpStatsState(): AdpStats.State {
    val stateModel = AdpStats.State()
    forwardBits(7)
    stateModel.usbDisconnected = readBoolean()
    forwardBits(24)
    return stateModel
}

/**
 * Eight bytes: seven 1-byte error counters, then a skipped byte.
 */
fun TapStreamReader.readAdpStatsUart(): AdpStats.Uart {
    val uartModel = AdpStats.Uart()
    uartModel.nbPartityError = readU1()
    uartModel.nbNoiseError = readU1()
    uartModel.nbFrameError = readU1()
    uartModel.nbDmaError = readU1()
    uartModel.nbTxError = readU1()
    uartModel.nbRxError = readU1()
    uartModel.nbOverRun = readU1()
    forwardBits(8)
    return uartModel
}

/**
 * Eight bytes: six 1-byte counters, then 2 skipped bytes.
 */
fun TapStreamReader.readAdpStatsUsb(): AdpStats.Usb {
    val usbModel = AdpStats.Usb()
    usbModel.nbFail = readU1()
    usbModel.nbTimeout = readU1()
    usbModel.nbError = readU1()
    usbModel.nbUnknownClass = readU1()
    usbModel.nbDisconnect = readU1()
    usbModel.nbOff = readU1()
    forwardBits(16)
    return usbModel
}

/**
 * Eight bytes: three 1-byte counters, a skipped byte, then a raw 4-byte nbComAdp.
 */
fun TapStreamReader.readAdpStatsCom(): AdpStats.Com {
    val comModel = AdpStats.Com()
    comModel.txBufferOverRun = readU1()
    comModel.rxBufferOverRun = readU1()
    comModel.nbErrorSettings = readU1()
    forwardBits(8)
    comModel.nbComAdp = readBytes(4)
    return comModel
}

/**
 * A fixed 16-byte IV followed by the command bytes with no length prefix; the bytes are kept as
 * read and are not decrypted here.
 */
fun TapStreamReader.readEncryptedIVCommand(): EncryptedIVCommand {
    val encryptedIVCommandModel = EncryptedIVCommand()
    encryptedIVCommandModel.iv = readBytes(16)
    encryptedIVCommandModel.command = readBytes()
    return encryptedIVCommandModel
}

/**
 * Same layout as the command variant: a 16-byte IV, then the response bytes.
 */
fun TapStreamReader.readEncryptedIVResponse(): EncryptedIVResponse {
    val encryptedIVResponseModel = EncryptedIVResponse()
    encryptedIVResponseModel.iv = readBytes(16)
    encryptedIVResponseModel.response = readBytes()
    return encryptedIVResponseModel
}

/**
 * Mirrors readAclEntry: 3 skipped bits, then create, delete, execute, write and read, one byte in
 * total.
 */
fun TapStreamWriter.writeAclEntry(model: AclEntry): TapStreamWriter {
    forwardBits(3)
    writeBoolean(model.create)
    writeBoolean(model.delete)
    writeBoolean(model.execute)
    writeBoolean(model.write)
    writeBoolean(model.read)
    return this
}

/**
 * Writes address and length as 4-byte values, then the format code, 9 bytes matching
 * readMemoryInfo.
 */
fun TapStreamWriter.writeMemoryInfo(model: MemoryInfo): TapStreamWriter {
    writeU4(model.address)
    writeU4(model.length)
    // Reading an unset format throws UninitializedPropertyAccessException, before the format byte is
    // written. Fields already written stay in the writer.
    writeU1(model.format.rawValue)
    return this
}

/**
 * The header goes first via writeMemoryInfo, then the data bytes with no length prefix.
 */
fun TapStreamWriter.writeMemoryWriteInfo(model: MemoryWriteInfo): TapStreamWriter {
    writeMemoryInfo(model.info)
    writeBytes(model.data)
    return this
}

/**
 * groupId as 2 bytes, then one byte of 6 skipped bits and the write and read flags.
 */
fun TapStreamWriter.writeReadWriteRights(model: ReadWriteRights): TapStreamWriter {
    writeU2(model.groupId)
    forwardBits(6)
    writeBoolean(model.write)
    writeBoolean(model.read)
    return this
}

/**
 * Mirrors readDataLogOption bit for bit: 6 skipped, 2 flags, 5 skipped, 3 flags.
 */
fun TapStreamWriter.writeDataLogOption(model: DataLogOption): TapStreamWriter {
    forwardBits(6)
    writeBoolean(model.security)
    writeBoolean(model.qos)
    forwardBits(5)
    writeBoolean(model.logOnChange)
    writeBoolean(model.rollingMode)
    writeBoolean(model.autorun)
    return this
}

/**
 * Same 8-byte layout as readUartSettings; each enum is written by rawValue into the bit width its
 * reader uses.
 */
fun TapStreamWriter.writeUartSettings(model: UartSettings): TapStreamWriter {
    writeU1(model.slv)
    forwardBits(3)
    writeBoolean(model.ofs)
    // baudRate is converted to unsigned and written into 20 bits, the width readUartSettings reads
    // back.
    writeBitsInt(model.baudRate.toUInt(), 20)
    forwardBits(4)
    writeBitsInt(model.physicalPort.rawValue, 4)
    writeBitsInt(model.stopBit.rawValue, 2)
    writeBitsInt(model.bitParity.rawValue, 4)
    writeBitsInt(model.dataBitsLength.rawValue, 2)
    writeBitsInt(model.handshakeDelimiter.rawValue, 4)
    writeBitsInt(model.handshakeValue.rawValue, 4)
    writeU1(model.timeout)
    return this
}

/**
 * Matches readProtocolConfiguration: 8 bytes of settings, then every USB alias appended with no
 * count.
 */
fun TapStreamWriter.writeProtocolConfiguration(model: ProtocolConfiguration): TapStreamWriter {
    writeU1(model.slv)
    forwardBits(3)
    writeBoolean(model.ofs)
    writeBitsInt(model.baudRate.toUInt(), 20)
    // These 4 bits take the place of the 4 reserved bits in writeUartSettings.
    writeBoolean(model.identification)
    forwardBits(1)
    writeBoolean(model.ledStatus)
    forwardBits(1)
    writeBitsInt(model.physicalPort.rawValue, 4)
    writeBitsInt(model.stopBit.rawValue, 2)
    writeBitsInt(model.bitParity.rawValue, 4)
    writeBitsInt(model.dataBitsLength.rawValue, 2)
    writeBitsInt(model.handshakeDelimiter.rawValue, 4)
    writeBitsInt(model.handshakeValue.rawValue, 4)
    writeU1(model.timeout)
    writeProtocolConfigurationUsbSettings(model.usbSettings)
    return this
}

/**
 * An overload chosen by the UsbSettings type that delegates to
 * writeProtocolConfigurationUsbSettings; the other write overloads below follow the same pattern
 * for their types.
 */
fun TapStreamWriter.write(model: ProtocolConfiguration.UsbSettings): TapStreamWriter {
    return writeProtocolConfigurationUsbSettings(model)
}

/**
 * Writes aliases in list order with no count or separator; an empty list writes nothing.
 */
fun TapStreamWriter.writeProtocolConfigurationUsbSettings(model: ProtocolConfiguration.UsbSettings): TapStreamWriter {
    for (entry in model.aliases) {
        writeProtocolConfigurationUsbAlias(entry)
    }
    return this
}

fun TapStreamWriter.write(model: ProtocolConfiguration.UsbAlias): TapStreamWriter {
    return writeProtocolConfigurationUsbAlias(model)
}

/**
 * pid and vid are written as stored, so each must hold 2 bytes for
 * readProtocolConfigurationUsbAlias to read the same alias back.
 */
fun TapStreamWriter.writeProtocolConfigurationUsbAlias(model: ProtocolConfiguration.UsbAlias): TapStreamWriter {
    writeBytes(model.pid)
    writeBytes(model.vid)
    writeU1(model.equ)
    return this
}

/**
 * Four bytes mirroring readTapVersion: major, minor, then a 2-byte patch.
 */
fun TapStreamWriter.writeTapVersion(model: TapVersion): TapStreamWriter {
    writeU1(model.major)
    writeU1(model.minor)
    writeU2(model.patch)
    return this
}

/**
 * The header byte is built from the four stored bit fields, so identifierLength, lengthType and
 * other must agree with identifier's size and with len.
 */
fun TapStreamWriter.writeLwm2mTlv(model: Lwm2mTlv): TapStreamWriter {
    writeBitsInt(model.identifierType.toUInt(), 2)
    writeBoolean(model.identifierLength)
    writeBitsInt(model.lengthType.toUInt(), 2)
    writeBitsInt(model.other.toUInt(), 3)
    // identifier is written as stored; readLwm2mTlv reads back 2 bytes when identifierLength is
    // true, otherwise 1.
    writeBytes(model.identifier)
    // len is written as stored, on lengthType bytes, and is not derived from value. The caller
    // must keep the two consistent.
    when (model.lengthType) {
        // lengthType 0 matches no branch and writes no length bytes, because the length lives in
        // other.
        1 -> writeU1(model.len)
        2 -> writeU2(model.len)
        // Worked example: len 65552 writes the byte 65552 shr 16 = 1, then writeU2(len); the
        // reader combines them as (1 shl 16) or word.
        3 -> { writeU1(model.len shr 16); writeU2(model.len) }
    }
    writeBytes(model.value)
    return this
}

/**
 * Skips 8 and then 3 bits before the five flags, the same 11 bits readInterfaceLock skips.
 */
fun TapStreamWriter.writeInterfaceLock(model: InterfaceLock): TapStreamWriter {
    forwardBits(8)
    forwardBits(3)
    writeBoolean(model.scramActivated)
    writeBoolean(model.hashPassword)
    writeBoolean(model.factoryReset)
    writeBoolean(model.resourceLogUid)
    writeBoolean(model.resourceFactory)
    return this
}

/**
 * username and password go out as fixed 16-length strings, which readLoginCredential reads back
 * with readStr(16).
 */
fun TapStreamWriter.writeLoginCredential(model: LoginCredential): TapStreamWriter {
    writeStr(model.username, 16)
    writeStr(model.password, 16)
    return this
}

/**
 * The password is written as raw bytes with no length argument, so it must already be 16 bytes to
 * match readLoginCredentialHashed.
 */
fun TapStreamWriter.writeLoginCredentialHashed(model: LoginCredentialHashed): TapStreamWriter {
    writeStr(model.username, 16)
    writeBytes(model.password)
    return this
}

/**
 * A 16-length username, then a 4-byte client nonce.
 */
fun TapStreamWriter.writeScramLoginParams(model: ScramLoginParams): TapStreamWriter {
    writeStr(model.username, 16)
    writeU4(model.clientNonce)
    return this
}

/**
 * Twelve bytes in reader order; salt is written as stored and read back as exactly 4 bytes.
 */
fun TapStreamWriter.writeScramLoginResponseBody(model: ScramLoginResponseBody): TapStreamWriter {
    writeU4(model.serverNonce)
    writeBytes(model.salt)
    writeU4(model.iterationNumber)
    return this
}

/**
 * Failures first, then successes, each as 4 bytes.
 */
fun TapStreamWriter.writeTargetComStats(model: TargetComStats): TapStreamWriter {
    writeU4(model.nbFailCom)
    writeU4(model.nbSuccessfulCom)
    return this
}

/**
 * One byte: 6 skipped bits, then debug and dataLog.
 */
fun TapStreamWriter.writeAvailableFunction(model: AvailableFunction): TapStreamWriter {
    forwardBits(6)
    writeBoolean(model.debug)
    writeBoolean(model.dataLog)
    return this
}

/**
 * Items are written back to back with no count; the reader finds the end by reaching end of
 * stream.
 */
fun TapStreamWriter.writeMultiRequest(model: MultiRequest): TapStreamWriter {
    for (entry in model.requests) {
        writeMultiRequestRequestItem(entry)
    }
    return this
}

/**
 * An overload chosen by the RequestItem type that delegates to writeMultiRequestRequestItem.
 */
fun TapStreamWriter.write(model: MultiRequest.RequestItem): TapStreamWriter {
    return writeMultiRequestRequestItem(model)
}

/**
 * Responses are written in list order with no count or separator.
 */
fun TapStreamWriter.writeMultiResponse(model: MultiResponse): TapStreamWriter {
    for (entry in model.responses) {
        writeMultiResponseResponseItem(entry)
    }
    return this
}

fun TapStreamWriter.write(model: MultiResponse.ResponseItem): TapStreamWriter {
    return writeMultiResponseResponseItem(model)
}

/**
 * responseLen is written as stored, not measured from the encoded response. The reader bounds the
 * response to that many bytes, so the two must match.
 */
fun TapStreamWriter.writeMultiResponseResponseItem(model: MultiResponse.ResponseItem): TapStreamWriter {
    writeU2(model.responseLen)
    writeTapResponse(model.response)
    return this
}

/**
 * Twelve bytes: address, size and crc.
 */
fun TapStreamWriter.writeCrcCheckBody(model: CrcCheckBody): TapStreamWriter {
    writeU4(model.address)
    writeU4(model.size)
    writeU4(model.crc)
    return this
}

/**
 * Send time, then header, then payload, the order readSinglePacket reads.
 */
fun TapStreamWriter.writeSinglePacket(model: SinglePacket): TapStreamWriter {
    writeU4(model.sendTime)
    writeSinglePacketOuterHeader(model.outerHeader)
    writeSinglePacketPayload(model.payload)
    return this
}

fun TapStreamWriter.write(model: SinglePacket.OuterHeader): TapStreamWriter {
    return writeSinglePacketOuterHeader(model)
}

/**
 * packetLength is written as stored; nothing here derives it from the payload. The 4-bit type, 2
 * skipped bits and two flags fill one byte.
 */
fun TapStreamWriter.writeSinglePacketOuterHeader(model: SinglePacket.OuterHeader): TapStreamWriter {
    writeU2(model.packetLength)
    writeU2(model.packetId)
    writeU4(model.configVersion)
    writeBitsInt(model.messageType.rawValue, 4)
    forwardBits(2)
    writeBoolean(model.encryption)
    writeBoolean(model.ack)
    writeU1(model.senderId)
    writeU2(model.salt)
    return this
}

fun TapStreamWriter.write(model: SinglePacket.Payload): TapStreamWriter {
    return writeSinglePacketPayload(model)
}

/**
 * dataSize is written as stored and must equal data's size, since the reader uses it to size data.
 * model.crc is not written: appendCRC(4) runs after the padding, and readSinglePacketPayload reads
 * those 4 bytes back as crc.
 */
fun TapStreamWriter.writeSinglePacketPayload(model: SinglePacket.Payload): TapStreamWriter {
    writeU4(model.logTime)
    writeU2(model.dataSize)
    writeBytes(model.data)
    // pads log time, data size, data and CRC to a multiple of 4 bytes
    writeFunction("padding", null, model.padding, (4L - ((model.dataSize.toLong()) + 10) % 4L) % 4L)
    appendCRC(4)
    return this
}

/**
 * One byte per entry, written in list order with no count.
 */
fun TapStreamWriter.writeAclEntries(model: AclEntries): TapStreamWriter {
    for (entry in model.items) {
        writeAclEntry(entry)
    }
    return this
}

/**
 * Five flag bits with no padding, in the same order as readLoraConfig.
 */
fun TapStreamWriter.writeLoraConfig(model: LoraConfig): TapStreamWriter {
    writeBoolean(model.classA)
    writeBoolean(model.classB)
    writeBoolean(model.classC)
    writeBoolean(model.dataLoggingEnabled)
    writeBoolean(model.singlePacketEnabled)
    return this
}

/**
 * len is written as stored and data as given. readSinglePacketPart reads 16 * len data bytes, so
 * data must be that long, for example 32 bytes for len 2.
 */
fun TapStreamWriter.writeSinglePacketPart(model: SinglePacketPart): TapStreamWriter {
    writeU2(model.len)
    writeU2(model.offset)
    writeBytes(model.data)
    return this
}

/**
 * Nine bytes mirroring readModbusOptions: 6 skipped bits and a 2-bit object type, then slave,
 * address, length and format.
 */
fun TapStreamWriter.writeModbusOptions(model: ModbusOptions): TapStreamWriter {
    forwardBits(6)
    writeBitsInt(model.objectType.rawValue, 2)
    writeU1(model.slave)
    writeU2(model.address)
    writeU4(model.length)
    writeU1(model.format.rawValue)
    return this
}

/**
 * Options first, then data with no length prefix.
 */
fun TapStreamWriter.writeModbusWriteOptions(model: ModbusWriteOptions): TapStreamWriter {
    writeModbusOptions(model.options)
    writeBytes(model.data)
    return this
}

/**
 * Skips 3 bytes and writes the state code in the fourth.
 */
fun TapStreamWriter.writeSinglePacketStoreInfo(model: SinglePacketStoreInfo): TapStreamWriter {
    forwardBits(24)
    writeU1(model.state.rawValue)
    return this
}

/**
 * Command code and parameter, each 2 bytes.
 */
fun TapStreamWriter.writeAdpControlIn(model: AdpControlIn): TapStreamWriter {
    writeU2(model.command.rawValue)
    writeU2(model.param)
    return this
}

/**
 * Result code and parameter, each 2 bytes.
 */
fun TapStreamWriter.writeAdpControlOut(model: AdpControlOut): TapStreamWriter {
    writeU2(model.resultCode.rawValue)
    writeU2(model.param)
    return this
}

/**
 * The section order must stay identical to readAdpStats, because the sections carry no tags or
 * lengths.
 */
fun TapStreamWriter.writeAdpStats(model: AdpStats): TapStreamWriter {
    writeAdpStatsHeader(model.header)
    writeAdpStatsState(model.state)
    writeAdpStatsUart(model.uart)
    writeAdpStatsUsb(model.usb)
    writeBytes(model.current)
    writeAdpStatsCom(model.com)
    writeBytes(model.battery)
    writeAdpStatsIntern(model.intern)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Header): TapStreamWriter {
    return writeAdpStatsHeader(model)
}

/**
 * Eight bytes: 2 skipped, a 3-byte version, the error code, 2 skipped.
 */
fun TapStreamWriter.writeAdpStatsHeader(model: AdpStats.Header): TapStreamWriter {
    forwardBits(16)
    writeAdpStatsVersion(model.version)
    writeU1(model.errorCode)
    forwardBits(16)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Version): TapStreamWriter {
    return writeAdpStatsVersion(model)
}

fun TapStreamWriter.writeAdpStatsVersion(model: AdpStats.Version): TapStreamWriter {
    writeU1(model.major)
    writeU1(model.minor)
    writeU1(model.patch)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Intern): TapStreamWriter {
    return writeAdpStatsIntern(model)
}

/**
 * Raw arrays are written as stored, so each must have the size readAdpStatsIntern reads: 4, 4,
 * five times 2, then 4 after the 2 skipped bytes.
 */
fun TapStreamWriter.writeAdpStatsIntern(model: AdpStats.Intern): TapStreamWriter {
    writeBytes(model.time)
    writeBytes(model.nbBoots)
    writeBytes(model.nbShutdown)
    writeBytes(model.nbAdpFault)
    writeBytes(model.nbAdpMemFault)
    writeBytes(model.nbAdpBusFault)
    writeBytes(model.nbAdpUsageFault)
    forwardBits(16)
    writeBytes(model.temperature)
    return this
}

fun TapStreamWriter.write(model: AdpStats.State): TapStreamWriter {
    return writeAdpStatsState(model)
}

/**
 * 7 skipped bits, the flag, then 24 skipped bits: 4 bytes.
 */
fun TapStreamWriter.writeAdpStatsState(model: AdpStats.State): TapStreamWriter {
    forwardBits(7)
    writeBoolean(model.usbDisconnected)
    forwardBits(24)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Uart): TapStreamWriter {
    return writeAdpStatsUart(model)
}

/**
 * Seven counters, then one skipped byte.
 */
fun TapStreamWriter.writeAdpStatsUart(model: AdpStats.Uart): TapStreamWriter {
    writeU1(model.nbPartityError)
    writeU1(model.nbNoiseError)
    writeU1(model.nbFrameError)
    writeU1(model.nbDmaError)
    writeU1(model.nbTxError)
    writeU1(model.nbRxError)
    writeU1(model.nbOverRun)
    forwardBits(8)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Usb): TapStreamWriter {
    return writeAdpStatsUsb(model)
}

/**
 * Six counters, then 2 skipped bytes.
 */
fun TapStreamWriter.writeAdpStatsUsb(model: AdpStats.Usb): TapStreamWriter {
    writeU1(model.nbFail)
    writeU1(model.nbTimeout)
    writeU1(model.nbError)
    writeU1(model.nbUnknownClass)
    writeU1(model.nbDisconnect)
    writeU1(model.nbOff)
    forwardBits(16)
    return this
}

fun TapStreamWriter.write(model: AdpStats.Com): TapStreamWriter {
    return writeAdpStatsCom(model)
}

/**
 * Three counters, a skipped byte, then nbComAdp as stored, which the reader takes as 4 bytes.
 */
fun TapStreamWriter.writeAdpStatsCom(model: AdpStats.Com): TapStreamWriter {
    writeU1(model.txBufferOverRun)
    writeU1(model.rxBufferOverRun)
    writeU1(model.nbErrorSettings)
    forwardBits(8)
    writeBytes(model.nbComAdp)
    return this
}

/**
 * iv is written as stored and read back as exactly 16 bytes; command follows with no length
 * prefix.
 */
fun TapStreamWriter.writeEncryptedIVCommand(model: EncryptedIVCommand): TapStreamWriter {
    writeBytes(model.iv)
    writeBytes(model.command)
    return this
}

/**
 * Same as the command variant, with the response bytes after the 16-byte IV.
 */
fun TapStreamWriter.writeEncryptedIVResponse(model: EncryptedIVResponse): TapStreamWriter {
    writeBytes(model.iv)
    writeBytes(model.response)
    return this
}

/**
 * Writes nothing and returns the writer, the counterpart of readTypes.
 */
fun TapStreamWriter.writeTypes(model: Types): TapStreamWriter {
    return this
}
