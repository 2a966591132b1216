/*
 * Carries a protocol's type, connection state and description through a Parcel. The two enums are
 * written as their constant names, and the three strings are read back in the order they were
 * written: type, state, description.
 */
package com.gartaria.android.device.api.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of a protocol for display: its type, its state and a short description.
 */
public class ProtocolInfo implements Parcelable {

    public HostProtocol type;
    public ConnectionState state;
    public String description;

    public ProtocolInfo() {
    }

    protected ProtocolInfo(Parcel in) {
        // The enums are written by name; null stays null.
        String typeName = in.readString();
        // valueOf throws IllegalArgumentException when the parcel holds a name that the reading
        // side's enum does not have.
        this.type = typeName != null ? HostProtocol.valueOf(typeName) : null;
        String stateName = in.readString();
        this.state = stateName != null ? ConnectionState.valueOf(stateName) : null;
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; swapping two lines
        // would swap the fields or make valueOf fail.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(state != null ? state.name() : null);
        dest.writeString(description);
    }

    public static final Creator<ProtocolInfo> CREATOR = new Creator<ProtocolInfo>() {
        @Override
        public ProtocolInfo createFromParcel(Parcel in) {
            return new ProtocolInfo(in);
        }

        @Override
        public ProtocolInfo[] newArray(int size) {
            return new ProtocolInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ProtocolInfo{" +
                "type=" + type +
                ", state=" + state +
                ", description='" + description + '\'' +
                '}';
    }
}
