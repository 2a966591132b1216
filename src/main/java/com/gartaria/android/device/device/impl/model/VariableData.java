package com.gartaria.android.device.device.impl.model;

/**
 * One decoded variable of a bundle: its id and its value (raw bytes when no converter applies).
 */
public class VariableData<T> {
  /**
   * The id as the bundle carries it. When no converter applied, the value is raw byte[], so T may
   * be byte[].
   */
  private final int id;
  private final T value;

  public VariableData(int id, T value) {
    this.id = id;
    this.value = value;
  }

  public int getId() {
    return id;
  }

  public T getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "VariableData{" +
        "id=" + id +
        ", value=" + value +
        '}';
  }
}
