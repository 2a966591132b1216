/*
 * Cuts a byte array into packets of at most maxPacketSize data bytes, each preceded by one byte
 * holding where its data starts in the array. Packets are handed out from the end of the array
 * back to the start. The constructor points currentPacketIndex at the last packet, and each
 * getNextPacket call moves it down, so hasNextPacket turns false once packet 0, the short
 * remainder at the front, has been taken. wrapWithChecksum appends a one-byte sum before
 * splitting.
 */
package com.gartaria.android.communication.protocol.ble;

/**
 * Split a message into smaller chunks of max_chunk_size bytes.
 */
public class BLEPacketSplitter {

    public byte[] data;
    public int maxPacketSize;

    public BLEPacketSplitter(byte[] data, int maxPacketSize) {
        // A size below 1 is refused because the packet arithmetic divides by it.
        if (maxPacketSize < 1) throw new IllegalArgumentException("Packet size must be greater than 0");
        this.data = data;
        this.maxPacketSize = maxPacketSize;
        // Starts at the last packet; empty data gives a total of 0, so the index is -1 and
        // hasNextPacket is false straight away.
        currentPacketIndex = getTotalNumberOfPacket() - 1;
        lastPacketSize = getLastPacketSize();
    }

    /**
     * @param data
     *              byte array of the data
     * @param maxPacketSize
     *              maximum packet size
     * @return a wrapper object of the data with checksum as the last byte.
     */
    public static BLEPacketSplitter wrapWithChecksum(byte[] data, int maxPacketSize) {
        byte[] wrapped = new byte[data.length + 1];
        System.arraycopy(data, 0, wrapped, 0, data.length);

        // The int sum is cut to its low eight bits; for example, bytes 0x7F and 0x02 sum to 129,
        // which is stored as 0x81.
        int sum = computeChecksum(data);
        byte checksum = (byte) (sum & 0xFF);
        wrapped[wrapped.length -1] = checksum;

        return new BLEPacketSplitter(wrapped, maxPacketSize);
    }

    public int currentPacketIndex;
    private final int lastPacketSize;

    public int getTotalNumberOfPacket() {
        // Ceiling division: 45 bytes with a size of 19 give 2 full packets plus 1 partial one, 3
        // in all.
        return data.length / maxPacketSize + (data.length % maxPacketSize == 0 ? 0 : 1);
    }

    public int getLastPacketSize() {
        // Gives the remainder, or a full size when the length divides evenly; 45 and 19 give 7,
        // and empty data gives maxPacketSize.
        if (data.length % maxPacketSize == 0)
            return maxPacketSize;
        else
            return data.length % maxPacketSize;
    }

    public byte[] getNextPacket() {
        int fromIdx;
        int packetSize;
        if (currentPacketIndex > 0) {
            // For 45 bytes, size 19, and remainder 7: index 2 covers bytes 26 to 44, index 1
            // covers 7 to 25, and index 0 covers 0 to 6.
            fromIdx = lastPacketSize + (currentPacketIndex - 1) * maxPacketSize;
            packetSize = maxPacketSize;
        } else {
            fromIdx = 0;
            packetSize = lastPacketSize;
        }
        // PacketSize + 1 for offset
        byte[] chunk = new byte[packetSize + 1];
        // The offset is cast to byte, so only its low eight bits go into the packet; offsets from
        // 128 to 255 read as negative in Java.
        chunk[0] = (byte) fromIdx;
        for (int i = 0; i < packetSize; i++) {
            chunk[i + 1] = this.data[i + fromIdx];
        }
        // After packet 0 the index becomes -1, which ends the sequence.
        currentPacketIndex--;
        return chunk;
    }

    public boolean hasNextPacket() {
        return currentPacketIndex >= 0;
    }


    /**
     * Compute checksum of byte array.
     *
     * @param data bytes to sum
     * @return simple sum of all values.
     */
    public static int computeChecksum(byte[] data) {
        int sum = 0;
        // Bytes are signed, so values from 0x80 to 0xFF subtract and the sum can be negative.
        for (int x = 0; x < data.length; x++)
            sum += data[x];
        return sum;
    }

    public int getTotalSize() {
        return data.length;
    }
    public int getCurrentPacketNumber() {
        // Gives 1 before the first getNextPacket call and rises by one with each packet taken.
        return getTotalNumberOfPacket() - currentPacketIndex;
    }
    public byte[][] getChunks() {
        // Calls getNextPacket once per packet, so the chunks come out in sending order, last data
        // first, and afterwards hasNextPacket is false.
        byte[][] result = new byte[getTotalNumberOfPacket()][];
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = getNextPacket();
        }
        return result;
    }
}
