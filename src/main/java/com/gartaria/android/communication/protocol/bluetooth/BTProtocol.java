/*
 * Opens, uses and closes one RFCOMM socket to a fixed BluetoothDevice. _connect stores the socket
 * only after socket.connect succeeds, and _disconnect clears the field. While no socket is stored,
 * write and read throw ProtocolNotConnectedException.
 */
package com.gartaria.android.communication.protocol.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.protocol.BluetoothProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth classic link to the Tap: an RFCOMM socket on the Serial Port Profile. One read returns
 * what the input stream gives for one answer.
 */
public class BTProtocol extends BluetoothProtocol {

    /** Well-known Serial Port Profile UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int RECEIVED_BUFFER_LENGTH = 1024;

    @NonNull
    private final BluetoothDevice device;

    @Nullable
    private BluetoothSocket socket;

    public BTProtocol(@NonNull BluetoothDevice device) {
        super();
        this.device = device;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void _connect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A running discovery slows the connection down.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            // Closes the half-opened socket before the IOException is rethrown; the socket field
            // keeps whatever value it had before.
            socket.close();
            throw e;
        }
        this.socket = socket;
    }

    @Override
    protected void _disconnect() throws Exception {
        BluetoothSocket socket = this.socket;
        // The field is cleared before close, so a close that throws still leaves the protocol with
        // no socket.
        this.socket = null;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        // The local copy keeps the null check and the use on the same socket, even if _disconnect
        // clears the field in between.
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            throw new ProtocolNotConnectedException();
        }
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    @Override
    public byte[] read() throws Exception {
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            throw new ProtocolNotConnectedException();
        }
        byte[] buffer = new byte[RECEIVED_BUFFER_LENGTH];
        // Blocks until at least one byte is available and returns at most 1024 bytes, so a longer
        // answer needs further reads.
        int length = socket.getInputStream().read(buffer);
        // -1 marks the end of the stream; it is reported as an IOException rather than as an empty
        // array.
        if (length < 0) {
            throw new IOException("Bluetooth connection closed");
        }
        // Trims the buffer to what was read: a read of 5 bytes gives a 5-byte array.
        return Arrays.copyOf(buffer, length);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLUETOOTH;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
