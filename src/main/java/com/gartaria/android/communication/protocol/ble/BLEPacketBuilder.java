package com.gartaria.android.communication.protocol.ble;

import androidx.annotation.NonNull;

import com.gartaria.android.core.util.Helper;

public class BLEPacketBuilder {

    private int dataLength;
    private int bufferOffset;
    @NonNull
    public byte[] data;


    public BLEPacketBuilder(int maxSize) {
        this.data = new byte[maxSize];
        this.reset();
    }

    /**
     * Extract data from a partial BLE message
     *
     * @param fragment first byte is the offset, the rest is data
     */
    public void append(@NonNull byte[] fragment) {
        // The offset byte is stored plus one, so a first byte of 0 gives -1, marking the final
        // chunk that hasAllChunks looks for.
        bufferOffset = (fragment[0] & 0xFF) - 1;
        // Rejects chunks that would write past the end of the buffer; the last index written is
        // bufferOffset + fragment.length - 1.
        if (bufferOffset + fragment.length > data.length)
            throw new IllegalArgumentException("Buffer size exceeded (offset = " + bufferOffset + " and chunck size = " + fragment.length + ")");
        for (int i = 1; i < fragment.length; i++) {
            // Data lands at offset+i for i from 1, so with stored offset s the payload starts at
            // index s.
            data[bufferOffset + i] = fragment[i];
        }
        // Counts payload bytes only; the offset byte is excluded.
        dataLength += fragment.length - 1;
    }

    /**
     * Reset all fields and clear data
     */
    public void reset() {
        dataLength = 0;
        bufferOffset = 0;
        for (int i = 0; i < data.length; i++)
            data[i] = 0;
    }

    public boolean hasAllChunks() {
        return bufferOffset == -1;
    }

    /**
     * @return true if checksum is valid
     */
    public boolean isChecksumValid() {
        byte checksum = computeChecksum();
        return readChecksumInData() == checksum;
    }

    public byte readChecksumInData() {
        // The last received byte is the checksum; dataLength must be at least 1 here.
        return data[dataLength - 1];
    }

    /**
     * @return checksum of built data.
     */
    public byte computeChecksum() {
        byte computed = 0;
        // Byte sum wraps modulo 256, matching the low byte of the sender's int sum.
        for (int i = 0; i < dataLength - 1; i++) {
            computed += data[i];
        }
        return computed;
    }

    public byte[] getData() {
        // Drops the trailing checksum byte; throws if dataLength is 0.
        byte[] result = new byte[dataLength - 1];
        if (data.length >= result.length) {
            System.arraycopy(data, 0, result, 0, result.length);
        } else {
            throw new IllegalStateException("Buffer is too small... Buffer has a size of "
                    + data.length + " bytes but result should be "
                    + result.length + " bytes");
        }
        return result;
    }

    public byte[] getBuffer() {
        return data;
    }

    @Override
    public String toString() {
        return "BLEPacketBuilder{" +
                "bufferOffset=" + bufferOffset +
                ", data=" + Helper.ByteArrayToHexString(getBuffer()) +
                ", dataLength=" + dataLength +
                '}';
    }
}
