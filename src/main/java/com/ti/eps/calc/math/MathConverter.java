package com.ti.eps.calc.math;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

/**
 * Interface for encapsulating the converting to/from a calculator device number format
 * and to/from the internally used {@link MathNumber} number format.
 */
public interface MathConverter
{

  /**
   * Returns the {@link MathNumber} instance represented within the byte array beginning
   * at the starting offset {@code offset}.
   * @param data The byte array used to interpret its numerical value.
   * @param offset The starting offset within the byte array to for interpreting the numeric value.
   * @return The {@link MathNumber} instance represented within the byte array beginning
   * at the starting offset {@code offset}.
   */
  public MathNumber mathNumberFromDevice(byte[] data, int offset);

  /**
   * Returns the {@code source} {@link MathNumber} value converted to a byte array in the
   * {@code targetDevice} format.
   * @param targetDevice Device to perform the converting to.
   * @param source Source {@link MathNumber} value to convert.
   * @return The {@code source} {@link MathNumber} value converted to a byte array in the
   * {@code targetDevice} format.
   */
  public byte[] deviceFromMathNumber(MathNumber source, DBUSDeviceCode targetDevice);

  /**
   * Returns the {@code source} {@link MathNumber} value converted to a byte array in the
   * {@code targetDevice} format, and is stored in the {@code data} byte array beginning
   * at the starting offset {@code offset}.
   * @param source Source {@link MathNumber} value to convert.
   * @param data The byte array used to store the converted source.
   * @param offset The starting offset within the byte array to for storing the converted source.
   * @param targetDevice Device to perform the converting to.
   * @return The {@code source} {@link MathNumber} value converted to a byte array in the
   * {@code targetDevice} format, and is stored in the {@code data} byte array beginning
   * at the starting offset {@code offset}.
   */
  public byte[] deviceFromMathNumber(MathNumber source, byte[] data, int offset, DBUSDeviceCode targetDevice);
}
