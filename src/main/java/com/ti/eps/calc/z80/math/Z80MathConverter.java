package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.ti73.Ti73Constants;

/**
 * Converter class allows for easy converting between {@link MathNumber} and the
 * platform specific (and mathnumber-specific) number.
 *
 */
public class Z80MathConverter implements MathConverter {

  // ===========================================================================
  // CLASS CONSTANT FIELDS
  // ===========================================================================

  private static MathConverter INSTANCE = new Z80MathConverter();

  // ===========================================================================
  // CONSTRUCTORS
  // ===========================================================================

  private Z80MathConverter() {

  }

  // ===========================================================================
  // INSTANCE METHODS
  // ===========================================================================

  /**
   * Converts a segment of the device information to a {@link MathNumber}.
   *
   * @param data
   * @param offset
   * @return the number read from the data
   */
  @Override
  public MathNumber mathNumberFromDevice(byte[] data, int offset) {
    return new Z80Number(data, offset);
  }

  /**
   * Converts a {@link MathNumber} into a block of data.
   *
   * @param number
   * @param code
   * @return the number in device format
   */
  @Override
  public byte[] deviceFromMathNumber(MathNumber number, DBUSDeviceCode code) {
    // Returns a new 9-byte array on each call.
    return to83fp(number, code);
  }

  @Override
  public byte[] deviceFromMathNumber(MathNumber number, byte[] data,
      int offset, DBUSDeviceCode code) {
    // Returns the same data array after writing 9 bytes at offset.
    return to83fp(number, data, offset, code);

  }

  /**
   * Returns the Math Converter Singleton
   *
   * @return the singleton instance
   */
  public static MathConverter getInstance() {
    // The private constructor makes INSTANCE the only instance, created when the class loads.
    return INSTANCE;
  }

  /***********************************************************************************************
   * PRIVATE METHODS
   **********************************************************************************************/
  /**
   * Converts a number to the float format of the 83 series of TIs
   * 
   * @param x
   * @return byte array of the number
   */
  private static byte[] to83fp(MathNumber x, DBUSDeviceCode vt) {
    return mathNumberTo83fp(x, vt);
  }

  /**
   * Returns the Operand in {83,73}fp format, and is type sensitive
   *
   * @return byte array of the Operand
   */
  private static byte[] mathNumberTo83fp(MathNumber x, DBUSDeviceCode vt) {
    // Other MathNumber types are reparsed from their toString text, so only the digits in that
    // text survive.
    if (!(x instanceof Z80Number)) {
      x = new Z80Number(x.toString());
    }
    Z80Number z80x = (Z80Number) x;
    Operand w = new Operand(z80x.getOperand());
    // Nine bytes: byte 0 is sign plus type, byte 1 is the exponent, and bytes 2 to 8 hold 14
    // packed decimal digits.
    byte[] b = new byte[9];
    b[0] = (byte) (w.sign + w.type);
    char r[];
    String help;
    // Only the TI-73 unit code keeps fraction fields. Every other device code, and every real
    // number, takes the exponent and mantissa branch.
    if (w.isFrac() && vt == Ti73Constants.UNIT_CODE) {
      b[1] = 0;
      // generate the raw string from zero-padded parts
      help = fracMakeStr(w.denominator, 4) + "00";
      // If the whole number is zero, it is a simple fraction
      if (w.wholenum == 0) {
        help = fracMakeStr(w.numerator, 6) + "00" + help;
      } // end of if
      else {
        help = fracMakeStr(w.wholenum, 3) + "0"
            + fracMakeStr(w.numerator, 3) + "0" + help;
      }
      r = help.toCharArray();
    } // end of if

    else {
      w.fracToDec();
      // Recomputed after fracToDec so the byte reflects the Operand as it stands at that point.
      b[0] = (byte) (w.sign + w.type);
      // The exponent is stored as 0x80 + exp, e.g. exp 0 gives 0x80 and exp -2 gives 0x7E.
      b[1] = (byte) (128 + (byte) w.exp);
      help = Long.toString(w.mant);
      r = help.toCharArray();
    }
    fillMantissa(r, b);
    return b;
  }

  // Left-pad the number with zeros to the given width
  private static String fracMakeStr(int k, int r) {
    String h = Integer.toString(k);
    // Never truncates: values wider than r come back longer, e.g. 12345 at width 3 stays "12345".
    // Only the first 14 digits reach the bytes.
    while (h.length() < r) {
      h = "0" + h;
    }
    return h;
  }

  /**
   * Returns the Operand in {83,73}fp format at the given offset of the given
   * byte array
   * 
   * @return byte array representation of the Operand
   */
  private static byte[] to83fp(MathNumber x, byte[] data, int offset,
      DBUSDeviceCode vt) {
    return mathNumberTo83fp(x, data, offset, vt);
  }

  /**
   * Returns the Operand in {83,73}fp format at the given offset of the given
   * byte array
   * 
   * @param data byte Array to copy into
   * @param offset Offset of the location of the given array
   * @return byte array of the Operand
   */
  private static byte[] mathNumberTo83fp(MathNumber x, byte[] data, int offset,
      DBUSDeviceCode vt) {
    byte[] data2 = mathNumberTo83fp(x, vt);
    for (int i = 0; i < data2.length; i++) {
      // data must hold offset + 9 bytes, or ArrayIndexOutOfBoundsException is thrown. data is
      // written in place and returned.
      data[(offset + i)] = data2[i];
    }
    return data;
  }

  /**
   * Fills the mantissa field of the Operand in {83,73}fp format
   * 
   */
  private static void fillMantissa(char r[], byte b[]) {
    int len, i, j;
    char tmant[] = new char[15];
    for (i = 0; i < 15; i++)
      tmant[i] = '0';
    len = 15;
    i = 0;
    j = 0;
    // Copies characters, skipping '.', into at most 15 slots. Shorter input is right-padded with
    // '0', so "15" packs as 15000000000000.
    while (i < r.length && j < len) {
      if (r[i] != '.')
        tmant[j++] = r[i];
      i++;
    }
    j = 0;
    // pack two decimal digits per byte
    for (i = 2; i < 9; i++) {
      // Each byte is high digit times 16 plus low digit, e.g. '1','5' gives 0x15. Only the first
      // 14 of the 15 slots are used.
      b[i] = (byte) ((byte) (16 * (byte) Character.digit(tmant[j++], 10)) + ((byte) Character
          .digit(tmant[j++], 10)));
    }
  }

}
