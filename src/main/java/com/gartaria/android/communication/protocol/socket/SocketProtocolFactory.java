/*
 * Keeps a TCP endpoint as one URI and turns its host and port into a SocketProtocol when asked.
 * The URI is the whole parceled state, written in its string form. It is also the sole basis of
 * equals and hashCode, so two factories built from the same host and port compare equal.
 */
package com.gartaria.android.communication.protocol.socket;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Protocol factory for a TCP link, described by a URI such as tcp://192.168.1.10:5683.
 */
public class SocketProtocolFactory implements Parcelable, ProtocolFactory<SocketProtocol> {

    @NonNull
    private final URI uri;

    public SocketProtocolFactory(@NonNull String host, int port) {
        try {
            this.uri = new URI("tcp", null, host, port, null, null, null);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException, thrown when host and port cannot form a valid URI,
            // is rethrown unchecked with the same message and cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public SocketProtocolFactory(@NonNull URI uri) {
        this.uri = uri;
    }

    protected SocketProtocolFactory(Parcel in) {
        // Reverses writeToParcel by parsing the stored string with URI.create, which throws
        // IllegalArgumentException rather than a checked exception on bad input.
        this.uri = URI.create(in.readString());
    }

    @NonNull
    public URI getURI() {
        return uri;
    }

    @Override
    public SocketProtocol create(Context context) {
        // Only host and port are used; a URI without a port gives -1 here, which InetSocketAddress
        // rejects.
        return new SocketProtocol(uri.getHost(), uri.getPort());
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.SOCKET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri.toString());
    }

    public static final Creator<SocketProtocolFactory> CREATOR = new Creator<SocketProtocolFactory>() {
        @Override
        public SocketProtocolFactory createFromParcel(Parcel in) {
            return new SocketProtocolFactory(in);
        }

        @Override
        public SocketProtocolFactory[] newArray(int size) {
            return new SocketProtocolFactory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return uri.equals(((SocketProtocolFactory) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "TCP " + uri;
    }
}
