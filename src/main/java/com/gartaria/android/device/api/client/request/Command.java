/*
 * Holds one device request in mutable fields set by the constructors, the GET/POST factories or
 * the setters; equality, hashing and text all use the method, the path and the body bytes.
 */
package com.gartaria.android.device.api.client.request;

import androidx.annotation.Nullable;

import com.gartaria.android.core.util.Helper;

import java.util.Arrays;

/**
 * A request to the device: a method, a resource path such as "/3//2" and an optional body.
 */
public class Command {
  private MethodType method;
  private String command;
  @Nullable
  private byte[] data;

  public Command() {
  }

  public Command(MethodType method, String command, @Nullable byte[] data) {
    this.method = method;
    this.command = command;
    this.data = data;
  }

  public static Command GET(String command) {
    return new Command(MethodType.GET, command, null);
  }

  public static Command POST(String command, @Nullable byte[] data) {
    return new Command(MethodType.POST, command, data);
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public MethodType getMethod() {
    return method;
  }

  public void setMethod(MethodType method) {
    this.method = method;
  }

  @Nullable
  public byte[] getData() {
    return data;
  }

  public void setData(@Nullable byte[] data) {
    this.data = data;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Command other = (Command) o;
    // Arrays.equals treats two null bodies as equal and compares others byte by byte, so distinct
    // arrays with the same content match.
    return method == other.method
        && (command != null ? command.equals(other.command) : other.command == null)
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    // Hashes the body by content to agree with equals; the fields are mutable, so a Command must
    // not change while it is a hash key.
    int result = method != null ? method.hashCode() : 0;
    result = 31 * result + (command != null ? command.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public String toString() {
    // A null body is left out; otherwise it prints as upper-case hex, e.g. bytes 0x01, 0xAB give
    // data=01AB.
    return "Command[" + method + " " + command
        + (data != null ? " data=" + Helper.ByteArrayToHexString(data) : "") + "]";
  }
}
