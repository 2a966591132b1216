package com.gartaria.android.device.api.client.exceptions;

import com.gartaria.android.device.api.client.request.Command;

/**
 * A command could not be executed or did not give the expected result; the command is kept.
 */
public class CommandExecutionException extends DeviceClientException {
  private final Command command;

  public CommandExecutionException(Command command, String message) {
    super(message);
    this.command = command;
  }

  public CommandExecutionException(Command command, Throwable cause) {
    // The message holds the command's toString, hex body included. A null cause throws
    // NullPointerException here.
    super("Cannot execute " + command + ": " + cause.getMessage(), cause);
    this.command = command;
  }

  public Command getCommand() {
    return command;
  }
}
