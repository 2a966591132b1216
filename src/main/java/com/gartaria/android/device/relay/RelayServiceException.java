/*
 * Exception that carries a numeric relay error code and a detail text. It is Parcelable so it can
 * travel inside RelayServiceInfoModel. The default message embeds the code, and detail defaults to
 * the cause's message unless a detail string is given.
 */
package com.gartaria.android.device.relay;

import android.os.Parcel;
import android.os.Parcelable;

public class RelayServiceException extends Exception implements Parcelable {
	public int code;
	public Throwable cause;
	public String detail;



	public RelayServiceException(int code){
		super("Relay service error (error code: "+ code+")");
		this.code = code;
	}
	/**
	 * The cause must be non-null, because its message is read here.
	 */
	public RelayServiceException(int code, Throwable cause){
		this(code);
		this.cause = cause;
		this.detail = cause.getMessage();
	}

	public RelayServiceException(int code, Throwable cause, String detail){
		this(code, cause);
		this.detail = detail;
	}

	public String getDetail(){
		return this.detail;
	}

	RelayServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeString(this.getMessage());
		dest.writeString(this.detail);
	}

	/**
	 * Reads the code, message and detail in the order writeToParcel wrote them. The cause is not
	 * written, so an unparcelled copy has none.
	 */
	protected RelayServiceException(Parcel in) {
		this(in.readInt(), in.readString());
		this.detail = in.readString();
	}

	public int getCode(){
		return this.code;
	}

	public static final Parcelable.Creator<RelayServiceException> CREATOR = new Parcelable.Creator<RelayServiceException>() {
		@Override
		public RelayServiceException createFromParcel(Parcel source) {
			return new RelayServiceException(source);
		}

		@Override
		public RelayServiceException[] newArray(int size) {
			return new RelayServiceException[size];
		}
	};
}
