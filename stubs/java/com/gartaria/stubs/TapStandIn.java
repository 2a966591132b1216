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
        if (isSelectByAid(apduRequest)) {
            return selectCard(apduRequest); // NFC card application (nfctest section)
        }
        Command request = requestDecoder.decode(apduRequest);
        return responseEncoder.encode(respond(request));
    }

    /**
     * The one place a request is routed: a handler for its path, else the stored values.
     */
    protected Response<?> respond(Command request) {
        String path = request.getCommand();
        requestCounts.merge(path, 1, Integer::sum);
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
        return listen(0).getLocalPort();
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = s;
        Thread acceptor = new Thread(() -> acceptLoop(s), "TapStandIn accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return s;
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
     * Reads one request at a time (an APDU, or an encrypted frame once encryption is on) and
     * writes the answer.
     */
    private void serve(Socket connection) {
        try {
            DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(connection.getInputStream()));
            OutputStream out = connection.getOutputStream();
            while (true) {
                // Waits for the first byte of a request before looking whether encryption is on.
                int first = in.read();
                if (first < 0) {
                    break;
                }
                EncryptionAlgo algo = encryptionAlgo;
                byte[] answer = algo != null && !plainApduAhead((byte) first, in)
                        ? answerEncrypted(readEncryptedFrame((byte) first, in, algo))
                        : answer(readApdu((byte) first, in));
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
    private final java.util.concurrent.atomic.AtomicInteger encryptedAnswers = new java.util.concurrent.atomic.AtomicInteger();

    /** How many encrypted requests were answered (plain ones are still taken once it is on). */
    public int encryptedAnswers() {
        return encryptedAnswers.get();
    }

    /** Turns encryption on with that algorithm and key, or off with null. */
    public TapStandIn useEncryption(EncryptionAlgo algo) {
        this.encryptionAlgo = algo;
        return this;
    }

    /** Decrypts one encrypted frame, answers the APDU inside it and encrypts the answer. */
    public byte[] answerEncrypted(byte[] encrypted) throws Exception {
        EncryptionAlgo algo = encryptionAlgo;
        byte[] answer = encryptedFrameConverter.encode(answer(encryptedFrameConverter.decode(encrypted, algo)), algo);
        encryptedAnswers.incrementAndGet();
        return answer;
    }

    /**
     * Reads one encrypted frame off the link: the first 16-byte block, decrypted alone (CBC),
     * starts with id U2 and len U2; id + len + payload + CRC U4 is padded to whole blocks.
     */
    private static byte[] readEncryptedFrame(byte first, DataInputStream in, EncryptionAlgo algo) throws Exception {
        byte[] frame = new byte[16];
        frame[0] = first;
        in.readFully(frame, 1, 15);
        byte[] block = algo.decode(frame);
        int len = ((block[2] & 0xFF) << 8) | (block[3] & 0xFF);
        frame = Arrays.copyOf(frame, (2 + 2 + len + 4 + 15) / 16 * 16);
        in.readFully(frame, 16, frame.length - 16);
        return frame;
    }

    // ---------------------------------------------------------------------------------------
    // Pushed messages (clienttest): the stand-in sends, unasked, what a GET of the path would
    // answer (205 with the value it holds), as the device notifies an observed resource.

    /** Writes that answer to every open connection, waiting up to 5 s for a first one. */
    public void push(String path) throws Exception {
        byte[] message = responseEncoder.encode(respond(Command.GET(key(path))));
        for (int i = 0; connections.isEmpty() && i < 50; i++) Thread.sleep(100);
        for (Socket connection : connections) {
            synchronized (connection) {
                connection.getOutputStream().write(message);
                connection.getOutputStream().flush();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Multi-request (factorytest): /interface/multi-request (/1024//89), the batch behind
    // GartaRiaDevice.commands and DeviceManager.readRequiredInfo. Each item of the MultiRequest
    // body is answered by respond() as if sent alone; the TAP responses go back in item order,
    // each with its 2-byte length, as a MultiResponse body.
    {
        handle("/1024//89", this::answerMultiRequest);
    }

    private Response<?> answerMultiRequest(Command request) {
        try {
            com.gartaria.android.device.device.impl.model.MultiRequest batch =
                    new com.gartaria.android.device.device.impl.converter.MultiRequestConverter()
                            .decode(request.getData());
            com.gartaria.android.core.kaitai.TapStreamWriter body =
                    new com.gartaria.android.core.kaitai.TapStreamWriter(512);
            for (com.gartaria.android.device.device.impl.model.MultiRequest.RequestItem item
                    : batch.getRequests()) {
                byte[] apdu = com.gartaria.android.communication.client.impl.converter.GeneratedFramesKt
                        .writeApduRequest(new com.gartaria.android.core.kaitai.TapStreamWriter(512),
                                com.gartaria.android.communication.client.impl.model.ModelExtensionsKt
                                        .asApduModel(item.getRequest()))
                        .toBytes();
                byte[] answer = respond(requestDecoder.decode(apdu)).toBytes();
                body.writeS2be((short) answer.length);
                body.writeBytes(answer);
            }
            return new Response<>(ResultCode.GARTARIA_205_CONTENT, body.toBytes());
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a multi-request body", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Target variables, memory and bundles (vartest), as VariableService, TargetService and
    // BundleService reach them: a variable's value at /1029/{id}/4, which set-value /1029/{id}/5
    // writes, and its bundle id at /1029/{id}/6; target memory by byte address through
    // /1027//33 (GET reads, POST writes; the body is a MemoryInfo, then the data to write); a
    // bundle's values at /1028/{id}/1, one TLV object instance holding its variables' values.
    private final Map<Long, Byte> memory = new ConcurrentHashMap<>();

    /** Holds a variable's value and takes set-value writes of it. */
    public TapStandIn putVariable(int id, byte[] value) {
        String valuePath = key("/1029/" + id + "/4");
        put(valuePath, value);
        return handle("/1029/" + id + "/5",
                request -> respond(new Command(MethodType.PUT, valuePath, request.getData())));
    }

    /** Holds a variable as a member of bundle bundleId, whose values path then answers. */
    public TapStandIn putBundleVariable(int bundleId, int id, byte[] value) {
        putVariable(id, value).put("/1029/" + id + "/6",
                com.gartaria.android.core.util.Helper.IntToOpaque(bundleId, 2));
        return handle("/1028/" + bundleId + "/1", request -> bundleValues(bundleId));
    }

    /** Puts bytes in target memory from that address on. */
    public TapStandIn putMemory(long address, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            memory.put(address + i, bytes[i]);
        }
        return handle("/1027//33", this::accessMemory);
    }

    /** The values of the variables whose bundle id is bundleId, as TLV resources by variable id. */
    private Response<?> bundleValues(int bundleId) {
        java.util.List<org.eclipse.leshan.tlv.Tlv> resources = new java.util.ArrayList<>();
        for (Map.Entry<String, byte[]> entry : values.entrySet()) {
            String[] p = entry.getKey().split("/"); // "", "1029", id, "6"
            if (p.length == 4 && p[1].equals("1029") && p[3].equals("6")
                    && com.gartaria.android.core.util.Helper.OpaqueToUInt(entry.getValue()) == bundleId) {
                resources.add(new org.eclipse.leshan.tlv.Tlv(org.eclipse.leshan.tlv.Tlv.TlvType.RESOURCE_VALUE,
                        null, values.get("/1029/" + p[2] + "/4"), Integer.parseInt(p[2])));
            }
        }
        org.eclipse.leshan.tlv.Tlv bundle = new org.eclipse.leshan.tlv.Tlv(
                org.eclipse.leshan.tlv.Tlv.TlvType.OBJECT_INSTANCE,
                resources.toArray(new org.eclipse.leshan.tlv.Tlv[0]), null, bundleId);
        try {
            return new Response<>(ResultCode.GARTARIA_205_CONTENT,
                    com.gartaria.android.communication.client.impl.converter.body.TlvConverter.instance()
                            .encode(new org.eclipse.leshan.tlv.Tlv[] {bundle}));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads (GET) or writes (POST) memory at the MemoryInfo's address: length values of its format. */
    private Response<?> accessMemory(Command request) {
        com.gartaria.android.core.kaitai.TapStreamReader body =
                new com.gartaria.android.core.kaitai.TapStreamReader(request.getData());
        long address = body.readU4be();
        int size = (int) body.readU4be() * com.gartaria.android.core.util.Helper.getLengthFromFormat(body.readU1Int());
        if (request.getMethod() == MethodType.GET) {
            byte[] read = new byte[size];
            for (int i = 0; i < size; i++) {
                Byte b = memory.get(address + i);
                if (b == null) {
                    return new Response<>(ResultCode.GARTARIA_404_NOT_FOUND, new byte[0]);
                }
                read[i] = b;
            }
            return new Response<>(ResultCode.GARTARIA_205_CONTENT, read);
        }
        byte[] data = body.readBytesFull();
        for (int i = 0; i < data.length; i++) {
            memory.put(address + i, data[i]);
        }
        return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
    }

    // ---------------------------------------------------------------------------------------
    // Auth (authtest): the interface lock it holds (/1024//6), users with a group and a
    // password, plain and hashed login (/1024//0, which form the lock says), the server side of
    // SCRAM (/1024//40, /1024//41) with ScramAuth's own maths, logout (/1024//1), the session's
    // group (/1024//7) and its password change (/1025/{group}/2), and scram/initialize
    // (/1024//47). A SCRAM login or an initialize turns the encrypted path on with the session
    // key; a request that still comes as a plain APDU (the client logs out in clear) is answered
    // in clear. addUser registers the handlers.
    /** Failed logins in a row after which every login is refused with 503. */
    public static final int MAX_LOGIN_ATTEMPTS = 3;

    private static final class Account {
        final String name;
        final int groupId;
        /** Null once only a password key (the hash) was given. */
        volatile String password;
        volatile byte[] passwordKey;

        Account(String name, int groupId) {
            this.name = name;
            this.groupId = groupId;
        }

        void setPassword(String password) throws Exception {
            this.password = password;
            this.passwordKey = com.gartaria.android.core.util.KeoComCrypto.GartaRia_Session_Password_Hash(password);
        }
    }

    private interface AuthStep {
        Response<?> apply(Command request) throws Exception;
    }

    /** The lock the device holds: a GET answers its flags, a PUT replaces them. */
    public volatile com.gartaria.android.device.device.impl.model.InterfaceLock lock =
            new com.gartaria.android.device.device.impl.model.InterfaceLock();
    /** The SCRAM iteration count given to the client. */
    private final int scramIterations = 1000;
    /** An impostor: takes any SCRAM client proof, so its server proof comes from its own password. */
    public volatile boolean acceptAnyClientProof;

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    private volatile Account session;
    private volatile byte[] sessionKey;
    private int failedLogins;
    private Account scramAccount;
    private byte[] scramSaltedPassword;
    private byte[] scramAuthMessage;

    public TapStandIn addUser(String name, int groupId, String password) throws Exception {
        Account account = new Account(name, groupId);
        account.setPassword(password);
        accounts.put(name, account);
        handle("/1025/" + groupId + "/2", auth(request -> changePassword(groupId, request.getData())));
        handle("/1024//0", auth(this::login));
        handle("/1024//1", auth(request -> {
            session = null;
            return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
        }));
        handle("/1024//6", auth(this::lock));
        handle("/1024//7", auth(request -> session == null
                ? new Response<>(ResultCode.GARTARIA_401_UNAUTHORIZED, new byte[0])
                : new Response<>(ResultCode.GARTARIA_205_CONTENT,
                        com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
                                .instance().encode(session.groupId))));
        handle("/1024//40", auth(this::scramLogin));
        handle("/1024//41", auth(this::scramLoginProof));
        handle("/1024//47", auth(request -> {
            byte[] key = new byte[16];
            random.nextBytes(key);
            startSession(key);
            return new Response<>(ResultCode.GARTARIA_205_CONTENT, key);
        }));
        return this;
    }

    /** The user logged in now, or null. */
    public String loggedInUser() {
        Account account = session;
        return account == null ? null : account.name;
    }

    /** The key of the encrypted session, or null. */
    public byte[] sessionKey() {
        return sessionKey;
    }

    private Function<Command, Response<?>> auth(AuthStep step) {
        return request -> {
            try {
                return step.apply(request);
            } catch (Exception e) {
                return new Response<>(ResultCode.GARTARIA_400_BAD_REQUEST, new byte[0]);
            }
        };
    }

    private Response<?> lock(Command request) throws Exception {
        com.gartaria.android.device.device.impl.converter.InterfaceLockConverter converter =
                com.gartaria.android.device.device.impl.converter.InterfaceLockConverter.Companion.instance();
        if (request.getMethod() == MethodType.GET) {
            return new Response<>(ResultCode.GARTARIA_205_CONTENT, converter.encode(lock));
        }
        lock = converter.decode(request.getData());
        return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
    }

    private synchronized Response<?> login(Command request) throws Exception {
        if (failedLogins >= MAX_LOGIN_ATTEMPTS) {
            return new Response<>(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, new byte[0]);
        }
        Account account;
        boolean valid;
        if (lock.getHashPassword()) {
            com.gartaria.android.device.device.impl.model.LoginCredentialHashed credential =
                    com.gartaria.android.device.device.impl.converter.LoginCredentialHashedConverter.Companion
                            .instance().decode(request.getData());
            account = accounts.get(trimmed(credential.getUsername()));
            valid = account != null && Arrays.equals(account.passwordKey, credential.getPassword());
        } else {
            com.gartaria.android.device.device.impl.model.LoginCredential credential =
                    com.gartaria.android.device.device.impl.converter.LoginCredentialConverter.Companion
                            .instance().decode(request.getData());
            account = accounts.get(trimmed(credential.getUsername()));
            valid = account != null && trimmed(credential.getPassword()).equals(account.password);
        }
        return loggedIn(valid ? account : null, new byte[0], ResultCode.GARTARIA_204_CHANGED);
    }

    /** Starts the session of account (null: a failed attempt) and answers with code and body. */
    private Response<?> loggedIn(Account account, byte[] body, byte code) {
        if (account == null) {
            failedLogins++;
            return new Response<>(ResultCode.GARTARIA_401_UNAUTHORIZED, new byte[0]);
        }
        failedLogins = 0;
        session = account;
        return new Response<>(code, body);
    }

    /**
     * First SCRAM step. The body is a ScramLoginParams (16-byte user, U4 client nonce) and the
     * answer a ScramLoginResponseBody (U4 server nonce, 4-byte salt, U4 iterations), read and
     * written here with the library's streams as their converters do: the models' UInt fields
     * are out of Java's reach.
     */
    private synchronized Response<?> scramLogin(Command request) {
        if (!lock.getScramActivated()) {
            return new Response<>(ResultCode.GARTARIA_405_METHOD_NOT_ALLOWED, new byte[0]);
        }
        if (failedLogins >= MAX_LOGIN_ATTEMPTS) {
            return new Response<>(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, new byte[0]);
        }
        com.gartaria.android.core.kaitai.TapStreamReader params =
                new com.gartaria.android.core.kaitai.TapStreamReader(request.getData());
        String user = trimmed(params.readStr(16));
        int clientNonce = params.readS4();
        Account account = accounts.get(user);
        if (account == null || account.password == null) {
            return loggedIn(null, null, (byte) 0);
        }
        int serverNonce = random.nextInt();
        byte[] salt = new byte[4];
        random.nextBytes(salt);
        int iterations = scramIterations;
        scramAccount = account;
        scramSaltedPassword = com.gartaria.android.device.device.impl.scram.ScramAuth
                .saltedPassword(account.password, salt, iterations);
        scramAuthMessage = com.gartaria.android.device.device.impl.scram.ScramAuth
                .authMessage(user, clientNonce, serverNonce, salt, iterations);
        com.gartaria.android.core.kaitai.TapStreamWriter body = new com.gartaria.android.core.kaitai.TapStreamWriter(12);
        body.writeS4be(serverNonce);
        body.writeBytes(salt);
        body.writeS4be(iterations);
        return new Response<>(ResultCode.GARTARIA_205_CONTENT, body.toBytes());
    }

    /** Second SCRAM step: checks the client proof, answers the server proof, starts the session. */
    private synchronized Response<?> scramLoginProof(Command request) {
        Account account = scramAccount;
        scramAccount = null;
        if (account == null) {
            return new Response<>(ResultCode.GARTARIA_400_BAD_REQUEST, new byte[0]);
        }
        byte[] expected = com.gartaria.android.device.device.impl.scram.ScramAuth
                .clientProof(scramSaltedPassword, scramAuthMessage);
        if (!acceptAnyClientProof && !java.security.MessageDigest.isEqual(expected, request.getData())) {
            return loggedIn(null, null, (byte) 0);
        }
        startSession(com.gartaria.android.device.device.impl.scram.ScramAuth
                .deriveSessionKey(scramSaltedPassword, scramAuthMessage));
        return loggedIn(account, com.gartaria.android.device.device.impl.scram.ScramAuth
                .serverProof(scramSaltedPassword, scramAuthMessage), ResultCode.GARTARIA_205_CONTENT);
    }

    /** Requests after this one may come encrypted with key (this answer still leaves in clear). */
    private void startSession(byte[] key) {
        sessionKey = key;
        com.gartaria.android.communication.client.impl.converter.AesCBC128Converter algo =
                new com.gartaria.android.communication.client.impl.converter.AesCBC128Converter();
        algo.setKey(key);
        useEncryption(algo);
    }

    /** The logged-in user's group password: plain text, or the 16-byte key when the lock hashes. */
    private Response<?> changePassword(int groupId, byte[] body) throws Exception {
        Account account = session;
        if (account == null || account.groupId != groupId) {
            return new Response<>(ResultCode.GARTARIA_401_UNAUTHORIZED, new byte[0]);
        }
        if (lock.getHashPassword()) {
            if (body.length != 16) {
                return new Response<>(ResultCode.GARTARIA_400_BAD_REQUEST, new byte[0]);
            }
            account.password = null;
            account.passwordKey = body;
        } else {
            account.setPassword(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        }
        return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
    }

    /** A fixed-width name or password field without its NUL padding. */
    private static String trimmed(String field) {
        int end = field.indexOf('\0');
        return end < 0 ? field : field.substring(0, end);
    }

    /** Reads the rest of a plain APDU whose first byte was read: its header, then Lc bytes. */
    private static byte[] readApdu(byte first, DataInputStream in) throws IOException {
        byte[] request = new byte[APDU_HEADER_SIZE];
        request[0] = first;
        in.readFully(request, 1, APDU_HEADER_SIZE - 1);
        request = Arrays.copyOf(request, APDU_HEADER_SIZE + (request[APDU_HEADER_SIZE - 1] & 0xFF));
        in.readFully(request, APDU_HEADER_SIZE, request.length - APDU_HEADER_SIZE);
        return request;
    }

    /**
     * True when first and the next bytes start a plain APDU (CLA INS P1 P2 as the library
     * writes them), so a plain request is told from an encrypted frame.
     */
    private boolean plainApduAhead(byte first, DataInputStream in) throws Exception {
        byte[] head = new byte[4];
        head[0] = first;
        in.mark(head.length);
        in.readFully(head, 1, head.length - 1);
        in.reset();
        return Arrays.equals(head, Arrays.copyOf(requestEncoder.encode(Command.GET("/3//0")), 4))
                || Arrays.equals(head, Arrays.copyOf(requestEncoder.encode(Command.POST("/3//0", new byte[0])), 4));
    }

    // ---------------------------------------------------------------------------------------
    // Data log (relaytest): the device's queue of data-log packets, oldest first. A GET of
    // /data-log/dequeue-packet (/1031//11) takes the oldest out: 205 with it, or 503 when the
    // queue is empty (DataLogEngine then waits for more); /data-log/packet-count (/1031//10)
    // answers the queue's size. The cloud settings are plain values (put()).
    private final java.util.Queue<byte[]> dataLogPackets = new java.util.concurrent.ConcurrentLinkedQueue<>();

    {
        handle("/1031//11", request -> {
            byte[] packet = dataLogPackets.poll();
            return packet == null
                    ? new Response<>(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, new byte[0])
                    : new Response<>(ResultCode.GARTARIA_205_CONTENT, packet);
        });
        handle("/1031//10", request -> new Response<>(ResultCode.GARTARIA_205_CONTENT,
                com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
                        .instance().encode(dataLogPackets.size())));
    }

    /** Adds a packet at the end of the data-log queue. */
    public TapStandIn queueDataLogPacket(byte[] packet) {
        dataLogPackets.add(packet);
        return this;
    }

    // ---------------------------------------------------------------------------------------
    // Service calls (servicetest): how many requests reached each path (batched items too), a
    // Tap whose firmware lacks multi-request (501), and single packets: a small one in one write
    // (/1024//80), a large one in SinglePacketPart writes (/1024//82, len and offset in 16-byte
    // blocks) closed by its CRC-32 (/1024//83), which must match the parts put together less the
    // zero padding of the last part; the packet received last is kept whole.
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private byte[] singlePacketParts = new byte[0];
    private volatile byte[] singlePacket;

    {
        handle("/1024//80", request -> {
            singlePacket = request.getData();
            return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
        });
        handle("/1024//82", this::writeSinglePacketPart);
        handle("/1024//83", this::closeSinglePacket);
    }

    /** How many requests reached that path. */
    public int requestCount(String path) {
        return requestCounts.getOrDefault(key(path), 0);
    }

    /** Answers multi-requests with 501 Not Implemented, as a Tap whose firmware lacks them. */
    public TapStandIn withoutMultiRequest() {
        return handle("/1024//89",
                request -> new Response<>(ResultCode.GARTARIA_501_NOT_IMPLEMENTED, new byte[0]));
    }

    /** The single packet received last, whole. */
    public byte[] singlePacket() {
        return singlePacket;
    }

    private synchronized Response<?> writeSinglePacketPart(Command request) {
        byte[] data = new com.gartaria.android.device.device.impl.converter.SinglePacketPartConverter()
                .decode(request.getData()).getData();
        com.gartaria.android.core.kaitai.TapStreamReader header =
                new com.gartaria.android.core.kaitai.TapStreamReader(request.getData());
        header.readU2be(); // len, in blocks: data holds them
        int offset = header.readU2be() * 16;
        if (singlePacketParts.length < offset + data.length) {
            singlePacketParts = Arrays.copyOf(singlePacketParts, offset + data.length);
        }
        System.arraycopy(data, 0, singlePacketParts, offset, data.length);
        return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
    }

    private synchronized Response<?> closeSinglePacket(Command request) {
        int crc = com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
                .instance().decode(request.getData());
        byte[] parts = singlePacketParts;
        singlePacketParts = new byte[0];
        for (int length = parts.length; length > parts.length - 16 && length >= 0; length--) {
            byte[] packet = Arrays.copyOf(parts, length);
            if ((int) com.gartaria.android.core.algo.crc.CRC.fromBytes(packet) == crc) {
                singlePacket = packet;
                return new Response<>(ResultCode.GARTARIA_204_CHANGED, new byte[0]);
            }
            if (length > 0 && parts[length - 1] != 0) {
                break; // only zero padding may be cut off
            }
        }
        return new Response<>(ResultCode.GARTARIA_400_BAD_REQUEST, new byte[0]);
    }

    // ---------------------------------------------------------------------------------------
    // NFC, Bluetooth classic and Wi-Fi (nfctest). The card application answers an ISO 7816-4
    // SELECT by AID (CLA 00, INS A4, P1 04) with 90 00 when the AID is its own, else 6A 82
    // (application not found); answer() routes it here. answerFrame takes one frame as the NFC
    // link hands it over: a plain APDU, or an encrypted frame once a session is on. serveLink
    // answers APDUs on a stream (the RFCOMM socket). startTcp(port) listens on a given port (the
    // library fixes the Wi-Fi TCP port) and holds the address it listens on as its Wi-Fi host
    // name (/interface/wifi/hostname, /1024//35).
    /** The AID of the card application: the one the library selects, unless set otherwise. */
    public volatile byte[] cardAid = Arrays.copyOfRange(
            com.gartaria.android.communication.protocol.nfc.NFCProtocol.LWM2M_CARD_AID_BYTES, APDU_HEADER_SIZE,
            APDU_HEADER_SIZE + com.gartaria.android.communication.protocol.nfc.NFCProtocol.LWM2M_CARD_AID_BYTES[4]);

    private static boolean isSelectByAid(byte[] apdu) {
        return apdu.length >= APDU_HEADER_SIZE && apdu[0] == 0 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04;
    }

    private byte[] selectCard(byte[] apdu) {
        int lc = apdu[APDU_HEADER_SIZE - 1] & 0xFF;
        boolean own = apdu.length >= APDU_HEADER_SIZE + lc
                && Arrays.equals(Arrays.copyOfRange(apdu, APDU_HEADER_SIZE, APDU_HEADER_SIZE + lc), cardAid);
        return own ? com.gartaria.android.core.algo.apdu.APDUStatusCode.SUCCESSFUL_BYTES.clone()
                : new byte[] {0x6A, (byte) 0x82};
    }

    /** Answers one frame: encrypted while a session is on, unless it is a plain APDU. */
    public byte[] answerFrame(byte[] frame) throws Exception {
        if (encryptionAlgo != null && frame.length >= 4 && !plainApduAhead(frame[0],
                new DataInputStream(new java.io.ByteArrayInputStream(frame, 1, frame.length - 1)))) {
            return answerEncrypted(frame);
        }
        return answer(frame);
    }

    /** Answers the APDUs read from link (header, then Lc bytes) on out, until the link ends. */
    public void serveLink(java.io.InputStream link, OutputStream out) {
        try {
            DataInputStream in = new DataInputStream(link);
            while (true) {
                out.write(answer(readApdu(in.readByte(), in)));
                out.flush();
            }
        } catch (Exception e) {
            // End of the link, or a request the stand-in cannot decode: serving ends.
        }
    }

    /** As startTcp(), on that port; the address becomes the Wi-Fi host name the Tap reports. */
    public synchronized int startTcp(int port) throws IOException {
        ServerSocket s = listen(port);
        put("/1024//35", s.getInetAddress().getHostAddress().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return s.getLocalPort();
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
