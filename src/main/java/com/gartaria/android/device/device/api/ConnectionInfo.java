/*
 * Parcelable pairing of a host protocol with protocol-specific metadata; equality and hashCode use
 * both fields. It is written as the metadata class name, then the metadata parcel, then the
 * protocol name, and the Parcel constructor reads them back in that same order.
 */
package com.gartaria.android.device.device.api;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;

public class ConnectionInfo<MetaDataType extends Parcelable> implements Parcelable {

	@NonNull
	public final HostProtocol type;

	@NonNull
	public final MetaDataType info;

	public ConnectionInfo(
			@NonNull HostProtocol type,
			@NonNull MetaDataType info
	) {
		this.type = type;
		this.info = info;
	}

	public MetaDataType getInfo() {
		return info;
	}

	@Override
	public String toString() {
		return "DeviceProtocolConnectInfo{" +
				"info=" + info +
				", type=" + type +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ConnectionInfo<?> that = (ConnectionInfo<?>) o;

		if (!info.equals(that.info)) return false;
		return type == that.type;
	}

	@Override
	public int hashCode() {
		int result = info.hashCode();
		result = 31 * result + type.hashCode();
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The class name goes first so the reader can load that class and use its class loader to
		// unparcel the metadata.
		dest.writeString(info.getClass().getName());
		dest.writeParcelable(this.info, flags);
		// Written with toString and read back with valueOf, so the round trip depends on toString
		// returning the constant's name.
		dest.writeString(type.toString());
	}

	public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
		@Override
		public ConnectionInfo createFromParcel(Parcel in) {
			return new ConnectionInfo(in);
		}

		@Override
		public ConnectionInfo[] newArray(int size) {
			return new ConnectionInfo[size];
		}
	};

	public ConnectionInfo(Parcel in) {
		String className = in.readString();
		try {
			Class<?> clazz = Class.forName(className);
			ClassLoader loader = clazz.getClassLoader();
			this.info = in.readParcelable(loader);
			this.type = HostProtocol.valueOf(in.readString());
		} catch (ClassNotFoundException e) {
			// A metadata class that cannot be loaded in this process surfaces as
			// ParcelFormatException.
			throw new ParcelFormatException(e.getMessage());
		}

	}

}
