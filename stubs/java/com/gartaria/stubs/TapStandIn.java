// Stands in for the Tap device (real hardware we lack) in tests: it answers APDU-wrapped TAP requests.
package com.gartaria.stubs;

import com.gartaria.android.communication.client.impl.converter.EncryptedFrameConverter;
import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.device.api.client.EncryptionAlgo;
import com.gartaria.android.device.api.client.converter.ResponseEncoder;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.request.converter.RequestDecoder;
import com.gartaria.android.device.api.client.request.converter.RequestEncoder;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Holds resource values by LwM2M path and answers requests with the library's own frame code:
 * 205 with the value for a GET, 204 for a PUT/POST (the value is stored), 404 for a path it lacks.
 * A handler registered for a path takes that path over (login, bundles, ... go there).
 * Requests and answers are the API's Command and Response: the Kotlin frame models hold UInt
 * fields that Java cannot reach.
 */
public class TapStandIn {

    /** APDU request header: CLA INS P1 P2 Lc; Lc bytes of TAP request follow. */
    private static final int APDU_HEADER_SIZE = 5;

    protected final Map<String, byte[]> values = new ConcurrentHashMap<>();
    protected final Map<String, Function<Command, Response<?>>> handlers = new ConcurrentHashMap<>();

    private final RequestConverter requestConverter = new RequestConverter();
    private final RequestEncoder requestEncoder = requestConverter;
    private final RequestDecoder requestDecoder = requestConverter;
    private final ResponseEncoder responseEncoder = new ResponseConverter();

    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public TapStandIn put(String path, byte[] value) {
        values.put(key(path), value);
        return this;
    }

    public byte[] get(String path) {
        return values.get(key(path));
    }

    public TapStandIn handle(String path, Function<Command, Response<?>> handler) {
        handlers.put(key(path), handler);
        return this;
    }

    /**
     * Decodes one APDU-wrapped TAP request and returns the APDU-wrapped TAP response.
     */
    public byte[] answer(byte[] apduRequest) throws Exception {
        Command request = requestDecoder.decode(apduRequest);
        return responseEncoder.encode(respond(request));
    }

    /**
     * The one place a request is routed: a handler for its path, else the stored values.
     */
    protected Response<?> respond(Command request) {
        String path = request.getCommand();
        Function<Command, Response<?>> handler = handlers.get(path);
        if (handler != null) {
            return handler.apply(request);
        }
        if (!values.containsKey(path)) {
            return new Response<>(ResultCode.GARTARIA_404_NOT_FOUND, new byte[0]);
        }
        if (request.getMethod() == MethodType.GET) {
            return new Response<>(ResultCode.GARTARIA_205_CONTENT, values.get(path));
        }
        values.put(path, request.getData() != null ? request.getData() : new byte[0]);
        return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
    }

    /**
     * Listens on 127.0.0.1 on a free port and answers every request on every connection.
     *
     * @return the port
     */
    public synchronized int startTcp() throws IOException {
        ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        server = s;
        Thread acceptor = new Thread(() -> acceptLoop(s), "TapStandIn accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return s.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        for (Socket connection : connections) {
            connection.close();
        }
    }

    private void acceptLoop(ServerSocket s) {
        try {
            while (true) {
                Socket connection = s.accept();
                connections.add(connection);
                Thread reader = new Thread(() -> serve(connection), "TapStandIn " + connection.getPort());
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // The server socket was closed by stop().
        }
    }

    /**
     * Reads one APDU at a time, using its Lc byte for the length, and writes the answer.
     */
    private void serve(Socket connection) {
        try {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            while (true) {
                EncryptionAlgo algo = encryptionAlgo;
                if (algo != null) {
                    byte[] encrypted = answerEncrypted(readEncryptedFrame(in, algo));
                    synchronized (connection) {
                        out.write(encrypted);
                        out.flush();
                    }
                    continue;
                }
                byte[] header = new byte[APDU_HEADER_SIZE];
                in.readFully(header);
                int lc = header[APDU_HEADER_SIZE - 1] & 0xFF;
                byte[] request = new byte[APDU_HEADER_SIZE + lc];
                System.arraycopy(header, 0, request, 0, APDU_HEADER_SIZE);
                in.readFully(request, APDU_HEADER_SIZE, lc);
                byte[] answer = answer(request);
                synchronized (connection) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // End of stream, stop(), or a request the stand-in cannot decode: the connection ends.
        } finally {
            connections.remove(connection);
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Encryption (clienttest): once the test gives the algorithm (holding the key), requests
    // arrive as encrypted frames and answers leave as encrypted frames, through the library's
    // EncryptedFrameConverter, as the client does once encryption is enabled.
    private final EncryptedFrameConverter encryptedFrameConverter = new EncryptedFrameConverter();
    private volatile EncryptionAlgo encryptionAlgo;

    /** Turns encryption on with that algorithm and key, or off with null. */
    public TapStandIn useEncryption(EncryptionAlgo algo) {
        this.encryptionAlgo = algo;
        return this;
    }

    /** Decrypts one encrypted frame, answers the APDU inside it and encrypts the answer. */
    public byte[] answerEncrypted(byte[] encrypted) throws Exception {
        EncryptionAlgo algo = encryptionAlgo;
        return encryptedFrameConverter.encode(answer(encryptedFrameConverter.decode(encrypted, algo)), algo);
    }

    /**
     * Reads one encrypted frame off the link: the first 16-byte block, decrypted alone (CBC),
     * starts with id U2 and len U2; id + len + payload + CRC U4 is padded to whole blocks.
     */
    private static byte[] readEncryptedFrame(DataInputStream in, EncryptionAlgo algo) throws Exception {
        byte[] frame = new byte[16];
        in.readFully(frame);
        byte[] first = algo.decode(frame);
        int len = ((first[2] & 0xFF) << 8) | (first[3] & 0xFF);
        frame = Arrays.copyOf(frame, (2 + 2 + len + 4 + 15) / 16 * 16);
        in.readFully(frame, 16, frame.length - 16);
        return frame;
    }

    // ---------------------------------------------------------------------------------------
    // Pushed messages (clienttest): the stand-in sends, unasked, what a GET of the path would
    // answer (205 with the value it holds), as the device notifies an observed resource.

    /** Writes that answer to every open connection. */
    public void push(String path) throws Exception {
        byte[] message = responseEncoder.encode(respond(Command.GET(key(path))));
        for (Socket connection : connections) {
            synchronized (connection) {
                connection.getOutputStream().write(message);
                connection.getOutputStream().flush();
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The path as requests carry it, e.g. "/3/0" becomes "/3/0/65535": round trip through the
     * library's request frame.
     */
    private String key(String path) {
        try {
            return requestDecoder.decode(requestEncoder.encode(Command.GET(path))).getCommand();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a resource path: " + path, e);
        }
    }
}
