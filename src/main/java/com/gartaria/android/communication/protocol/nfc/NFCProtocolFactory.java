/*
 * Parcelable factory that carries one discovered NFC tag and builds an NFCProtocol on it. The tag
 * is its only state: writeToParcel writes it, and the Parcel constructor reads it back. Each call
 * to create ignores the context and returns a new, unconnected protocol on the same tag.
 */
package com.gartaria.android.communication.protocol.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

public class NFCProtocolFactory implements Parcelable, ProtocolFactory<NFCProtocol> {
    public final Tag tag;

    public NFCProtocolFactory(Tag tag) {
        this.tag = tag;
    }

    @Override
    public NFCProtocol create(Context context) {
        return new NFCProtocol(tag);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }

    protected NFCProtocolFactory(Parcel in) {
        // Reads the single value writeToParcel wrote, using Tag's class loader; a tag written as
        // null comes back null.
        tag = in.readParcelable(Tag.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tag, flags);
    }

    public static final Creator<NFCProtocolFactory> CREATOR = new Creator<NFCProtocolFactory>() {
        @Override
        public NFCProtocolFactory createFromParcel(Parcel in) {
            return new NFCProtocolFactory(in);
        }

        @Override
        public NFCProtocolFactory[] newArray(int size) {
            return new NFCProtocolFactory[size];
        }
    };

    @Override
    public String toString() {
        return "NFC " + tag;
    }
}
