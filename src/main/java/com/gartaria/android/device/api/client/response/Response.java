/*
 * Holds one device response as a byte array whose first byte is the result code and whose
 * remaining bytes are the raw body. isSuccessful sorts the code into success or failure. body()
 * throws DeviceResponseError on failure, otherwise decodes the raw body with the attached
 * BodyConverter (or casts the raw bytes when none is set) and caches the result in the body field.
 * Factories build responses from a code plus a body or raw bytes. Parcelable support writes and
 * reads only the byte array, so a decoded body and decoder are lost across parceling.
 */
package com.gartaria.android.device.api.client.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.exceptions.UnexpectedCodeRetException;
import com.gartaria.android.device.api.client.exceptions.UnexpectedResponseBodyException;

import java.util.Arrays;

/**
 * <p> This class represents a full device response.
 *
 * <p> Response can be successful or not :
 * <ul>
 * <li> error result code</li>
 * <li> exception</li>
 * <li> data does not validate the expected body type</li>
 * </ul>
 * </p>
 */
public class Response<DataType> implements Parcelable {

  private static final String TAG = "ResponseMessage";

  /**
   * Rebuilds a response from a parcel through the protected Parcel constructor, which restores
   * only the bytes.
   */
  public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
    public Response createFromParcel(Parcel in) {
      return new Response(in);
    }

    public Response[] newArray(int size) {
      return new Response[size];
    }
  };

  /**
   * Raw response buffer, received from the device or built by a static factory such as
   * {@link #SUCCESS()} or {@link #ERROR(byte)}.
   * WARNING : it always contains the code_ret as first byte.
   */
  private final byte[] data;

  /**
   * Cache for the decoded body. It is public, so callers can read or overwrite it directly without
   * the code check that body() performs.
   */
  @Nullable
  public DataType body;

  public Response(byte code_ret, byte[] rawBody) {
    // Puts the one-byte code array first, so codeRet() finds the code at data[0].
    this.data = ByteArrayHelper.merge(new byte[] { code_ret }, rawBody);
    this.body = null;
  }

  public Response(byte[] data) {
    // Stores the array as given; it must hold at least the code byte, since codeRet() reads
    // data[0].
    this.data = data;
    this.body = null;
  }

  /**
   * Optional converter used by body(); set through setDecoder or create(byte, byte[],
   * BodyConverter), and never written to a parcel.
   */
  @Nullable
  private BodyConverter<DataType> decoder;

  /**
   * Checks the code first, then decodes at most once per non-null result: a body already set by
   * setBody, a factory or an earlier call is returned as is. A decode that yields null is retried
   * on the next call. Without a decoder, the raw bytes are cast unchecked to DataType.
   */
  public DataType body() throws ResponseError {
    successful();
    if (this.body == null) {
      if (this.decoder != null) {
        this.body = body(this.decoder);
      } else {
        this.body = (DataType) this.rawBody();
      }
    }
    return this.body;
  }

  /**
   * Decodes with the given converter without touching the cached body. A failed response gets
   * IllegalStateException instead of DeviceResponseError. Any decoder exception is logged and
   * wrapped in UnexpectedResponseBodyException.
   */
  public <T> T body(BodyConverter<T> decoder) throws UnexpectedResponseBodyException {
    if (!isSuccessful()) {
      throw new IllegalStateException(
          "Do not call body() when request has not been successful");
    }
    try {
      Log.v(TAG, "Decoding message: " + this);
      return decoder.decode(rawBody());
    } catch (Exception e) {
      Log.e(TAG, "Cannot get body: " + e.getMessage(), e);
      throw new UnexpectedResponseBodyException(this, e);
    }
  }

  @NonNull
  public byte[] rawBody() {
    // Returns a fresh copy of everything after the code byte: data {0x45, 0x01, 0x02} gives {0x01,
    // 0x02}. Null, empty or code-only data gives an empty array, not null.
    if (this.data != null && this.data.length > 1) {
      byte[] rawBody = new byte[this.data.length - 1];
      System.arraycopy(this.data, 1, rawBody, 0, rawBody.length);
      return rawBody;
    } else {
      return new byte[0];
    }
  }

  public boolean hasBody() {
    return this.rawBody() != null;
  }

  public byte codeRet() {
    // Throws ArrayIndexOutOfBoundsException when data is empty.
    return this.data[0];
  }

  // PARCELABLE ----------------------------------------------------------------------------------
  protected Response(Parcel in) {
    // Only the bytes come back, so body and decoder stay null and body() falls back to the raw
    // bytes.
    this.data = in.createByteArray();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(this.data);
  }

  // OBJECT OVERRIDE -----------------------------------------------------------------------------

  @Override
  public String toString() {
    return (new StringBuilder())
        .append("ResponseMessage[codeRet=\"")
        .append(this.codeRet())
        .append("\";data=\"")
        .append(this.hasBody() ? Helper.ByteArrayToHexString(this.rawBody()) : "NO DATA")
        .append("\"]")
        .toString();
  }

  public byte[] toBytes() {
    // Returns the internal array itself, code byte included, so changes made by the caller alter
    // this response.
    return this.data;
  }

  // SETTER --------------------------------------------------------------------------------------

  public void setBody(DataType body) {
    this.body = body;
  }

  public boolean isSuccessful() {
    // Exactly five codes pass: 0, 65, 66, 68 and 69. Busy (70) and every other code fail, so
    // body() throws for them.
    final byte codeRet = this.codeRet();
    // WARNING : pending is not treated as a success
    return codeRet == ResultCode.GARTARIA_NO_ERROR || codeRet == ResultCode.GARTARIA_201_CREATED || codeRet == ResultCode.GARTARIA_202_DELETED || codeRet == ResultCode.GARTARIA_204_CHANGED || codeRet == ResultCode.GARTARIA_205_CONTENT;
  }

  public void setDecoder(BodyConverter<DataType> decoder) {
    this.decoder = decoder;
  }

  // FACTORIES -----------------------------------------------------------------------------------

  /**
   * Create a new raw ResponseMessage object
   * @return The ResponseMessage
   */
  static public <T> Response<T> create(byte codeRet, @Nullable T body) {
    // Only a byte[] body is appended to the raw bytes. Any other body lives solely in the body
    // field, so rawBody() is empty and a parcel carries just the code: create((byte) 0x45, "x")
    // gives data {0x45}.
    byte[] rawData = new byte[] { codeRet };
    if (body instanceof byte[]) {
      rawData = ByteArrayHelper.append(rawData, (byte[]) body);
    }
    Response<T> res = new Response<T>(rawData);
    res.setBody(body);
    return res;
  }

  public static <T> Response<T> create(byte status_code, byte[] rawBody,
                                            @Nullable BodyConverter<T> decoder) {
    // Leaves body null, so the first body() call decodes the raw bytes with the decoder; a null
    // decoder falls back to the raw bytes.
    byte[] data = ByteArrayHelper.append(new byte[] { status_code }, rawBody);
    Response<T> msg = new Response<T>(data);
    msg.setDecoder(decoder);
    return msg;
  }

  static public <T> Response<T> SUCCESS(T body) {
    return create(ResultCode.GARTARIA_NO_ERROR, body);
  }

  static public Response SUCCESS() {
    return Response.SUCCESS(null);
  }

  static public <T> Response<T> ERROR(byte error) {
    // A null body leaves data as just the error byte.
    return create(error, null);
  }

  static public <T> Response<T> GET(T body) {
    return create(ResultCode.GARTARIA_205_CONTENT, body);
  }

  // ASSERTIONS ----------------------------------------------------------------------------------

  public void assertCodeRetEquals(byte expectedCodeRet) throws UnexpectedCodeRetException {
    // Compares the exact code only, so expecting 0 also rejects other success codes such as 65.
    if (this.codeRet() != expectedCodeRet) {
      throw new UnexpectedCodeRetException(this.codeRet(), expectedCodeRet);
    }
  }

  public void successful() throws DeviceResponseError {
    if (!isSuccessful()) {
      throw new DeviceResponseError(this);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Response response = (Response) o;

    // Equality needs both the bytes and the body field to match, so a response whose body was
    // decoded can differ from an identical response that was not.
    if (!Arrays.equals(data, response.data)) {
      return false;
    }
    return body != null ? body.equals(response.body) : response.body == null;
  }

  @Override
  public int hashCode() {
    int result = Arrays.hashCode(data);
    result = 31 * result + (body != null ? body.hashCode() : 0);
    return result;
  }
}
