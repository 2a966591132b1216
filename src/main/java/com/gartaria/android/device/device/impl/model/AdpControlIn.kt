/*
 * Models a control request made of a command and an unsigned parameter, with the nested Command
 * enum mapping each command to its raw numeric code and back through EnumHelper. command is
 * lateinit, so an instance built by the no-arg constructor must have it set before toString or
 * equals reads it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

public class AdpControlIn {
  public lateinit var command: Command;
  public var param: UInt = 0u;
  public constructor()
  public constructor(command: Command, param: UInt = 0u) {
    this.command = command;
    this.param = param;
  }
  public override fun toString(): String {
    // Prints the command's raw number, not its name: EXEC_COMMANDS with param 4 gives
    // AdpControlIn[command: 32777,param: 4,].
    return "AdpControlIn[" + "command: " + command.rawValue.toString() + ","+ "param: " + param.toString() + ",]";
  }
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true;
    if(javaClass != other?.javaClass) return false;
    val o: AdpControlIn = other as AdpControlIn;
    if(command != o.command) return false;
    if(param != o.param) return false;

    return true;
  }
  @ExperimentalUnsignedTypes
  public enum class Command(rawValue: UInt): RawValuable {
    NONE(0u),
    ZIP(32769u),
    UNZIP(32770u),
    SET_TRANSMISSION_BUFFER_SIZE(32771u),
    TOTAL_BUFFER_SIZE(32772u),
    GET_TRANSMISSION_BUFFER_SIZE(32773u),
    SET_RESPONSE_DELIMITER_LOW(32774u),
    SET_RESPONSE_DELIMITER_HIGH(32775u),
    SET_COMMAND_DELIMITER_LOW(32776u),
    EXEC_COMMANDS(32777u);

    /**
     * Every code except NONE is 32768 plus a small index, e.g. ZIP is 32768 + 1.
     */
    public var rawValue: UInt = rawValue;
    public override fun asRawValue(): UInt {
      return rawValue;
    }
    companion object {
      @Throws(IOException::class)
      public fun from(rawValue: Long): Command {
        return from(rawValue.toUInt());
      }
      @Throws(IOException::class)
      public fun from(rawValue: UInt): Command {
        return EnumHelper.fromRawValue(rawValue, Command::class);
      }
    }
  }

  companion object
}
