/*
 * Topic parts, joined into GARTARIA_DEV/<id>_DEV/<key>/COMMAND for subscribing and .../ANSWER for
 * replies.
 */
package com.gartaria.android.device.relay.mqtt;

public class TopicConstants {
  public static final String TOPIC_GENERAL   = "GARTARIA_DEV";
  public static final String SUBTOPIC_COMMAND = "COMMAND";
  public static final String SUBTOPIC_ANSWER  = "ANSWER";
  public static final String TOPIC_SUFFIX     = "_DEV";
}
