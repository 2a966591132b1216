/*
 * Models a control response made of a result code and an unsigned parameter, with ResultCode
 * translating between constants and raw codes through EnumHelper. resultCode is lateinit, so after
 * the no-arg constructor it must be assigned before toString or equals runs.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

public class AdpControlOut {
  public lateinit var resultCode: ResultCode;
  public var param: UInt = 0u;
  public constructor()
  public constructor(resultCode: ResultCode, param: UInt = 0u) {
    this.resultCode = resultCode;
    this.param = param;
  }
  public override fun toString(): String {
    // Shows the raw code, so OK with param 0 prints AdpControlOut[resultCode: 32768,param: 0,].
    return "AdpControlOut[" + "resultCode: " + resultCode.rawValue.toString() + ","+ "param: " + param.toString() + ",]";
  }
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true;
    if(javaClass != other?.javaClass) return false;
    val o: AdpControlOut = other as AdpControlOut;
    if(resultCode != o.resultCode) return false;
    if(param != o.param) return false;

    return true;
  }
  @ExperimentalUnsignedTypes
  public enum class ResultCode(rawValue: UInt): RawValuable {
    NONE(0u),
    /**
     * OK is exactly 32768, the remaining codes follow at 32769 through 32774, and NONE alone is 0.
     */
    OK(32768u),
    ZIP_TIMEOUT(32769u),
    UNZIP_TIMEOUT(32770u),
    ZIP_ERROR(32771u),
    UNZIP_ERROR(32772u),
    UNKNOWN_COMMAND(32773u),
    INVALID_PARAM(32774u);

    public var rawValue: UInt = rawValue;
    public override fun asRawValue(): UInt {
      return rawValue;
    }
    companion object {
      @Throws(IOException::class)
      public fun from(rawValue: Long): ResultCode {
        return from(rawValue.toUInt());
      }
      @Throws(IOException::class)
      public fun from(rawValue: UInt): ResultCode {
        return EnumHelper.fromRawValue(rawValue, ResultCode::class);
      }
    }
  }

  companion object
}
