package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.ti73.math.equation.Equation;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Supplies TI-73 packets, strings, files and equations on top of the Z80 base. It also tokenizes
 * list names.
 */
public class Ti73DBUSDeviceHandler extends Z80DBUSDeviceHandler {

  // ---------------------------------------------------------------------------
  /**
   * Factory fuer alle TI73 DBUS Packete
   */
  private DBUSPacketFactory packetFactory = new Ti73DBUSPacketFactory();

  // -------------------------------------------------------------------------
  /*
   *     PACKET FORMAT
   
   msgType yy xH xL dT dL pY uC eC pL pT eT

   where:

   msgType && 0x1F = TI-Graph type of message
   yy              = Payload lenght (msb)
   xy              = Packet specific usage
   dTdL            = Data type block lenght (lsb)
   pY              = 0
   uC              = Unit code (eg 0x02 for ti89 classic, 0x00 for TI92+)
   eC              = Endpoint code (0x00 for calc-to-pc ie eUnitTIGraph (ti89)
   pL              = 0
   pT              = simultaneously, these 2 bytes contain:
   a) the high nibble contains the number of 'shiftings' to be
   performed on data before computing checksum (ie, how many
   times to shift right the sum of the data bytes to obtain
   the "simple" checksum).
   b) low nibble: a type id as used by XModem (always 0x00 for
   normal packets), fully ignored by the TI-Graph utils so
   far.
   eT              = Endpoint type id. Apparently, always 0x00 for normal

   */

  // -------------------------------------------------------------------------
    @Override
    public DBUSDeviceCode getDeviceCode() {
	return Ti73Constants.UNIT_CODE;
    }

  // -----------------------------------------------------------------------------
  @Override
  public DBUSPacketFactory getPacketFactory() {
    // The same factory instance is returned on every call for this handler.
    return packetFactory;
  }


  // ---------------------------------------------------------------------------
  /**
   * Prueft, ob ein DBUS Command den Packet Payload als LENGTH mitsendet.
   * ACK, RDY, DONE und CHK senden den Packet Payload als LENGTH mit.
   *
   * @param command Eine DBUS Command Zahl
   * @return true wenn das Command ACK, DONE, CHK oder RDY ist
   */
  @Override
  protected boolean lengthIsPayload(DBUSCommand command) {
    return DBUSCommand.ACK.equals(command) || DBUSCommand.DONE.equals(command)
        || DBUSCommand.CHK.equals(command) || DBUSCommand.RDY.equals(command);
  }

  // =========================================================================
  @Override
  public DBUSController getDBUSController(DBUSPacketIOStream io) {
    return new Ti73DBUSController(io, this);
  }

  // =========================================================================
  @Override
  public TokenString newTokenString(DBUSDataType type, String s) {
    // Type names are compared exactly. "Real List" names go through tokenizeListName, "String" is
    // used as is, and every other type is handled by the parent.
    if (type.getName().equals(DBUSDataType.REAL_LIST)) {
      return newTokenString(tokenizeListName(s));
    }
    if (type.getName().equals(DBUSDataType.STRING)) {
      return newTokenString(s);
    }
    return super.newTokenString(type, s);
  }

  @Override
  public TokenString newTokenString(byte[] bytes) {
    return new Ti73TokenString(bytes);
  }

  @Override
  public TokenString newTokenString(ByteBuffer bytes) {
    return new Ti73TokenString(bytes);
  }

  @Override
  public byte[] removeLeadingTrailingSpaceTokens(byte[] bytes) {
    // Arrays shorter than 2 bytes are returned unchanged.
    int cnt = bytes.length;
    if (cnt < 2) {
      return bytes;
    }
    int i = 0;
    while ((i < cnt) && (bytes[i] == SPACE_TOKEN)) {
      i++;
    }
    int end = cnt;
    while ((end > i) && (bytes[end - 1] == SPACE_TOKEN)) {
      end--;
    }
    // The original array, not a copy, is returned when there is no SPACE_TOKEN at either end or
    // when every byte is one.
    if ((i == cnt) || (i == 0 && end == cnt)) {
      return bytes;
    }
    // Leading and trailing SPACE_TOKEN bytes are dropped. For example {0x29, 0x29, X, 0x29}
    // becomes {X}.
    byte[] bytesNew = new byte[end - i];
    int newLen = end - i;
    for (int j = 0; j < newLen; j++) {
      bytesNew[j] = bytes[i++];
    }
    return bytesNew;
  }

  @Override
  public TokenString newTokenString(String s) {
    return new Ti73TokenString(s);
  }

  @Override
  public FontString newFontString(byte[] bytes) {
    return new Ti73LFontString(bytes);
  }

  @Override
  public FontString newFontString(ByteBuffer bytes) {
    return new Ti73LFontString(bytes);
  }

  @Override
  public FontString newFontString(String s) {
    return new Ti73LFontString(s);
  }

  @Override
  public DeviceFile newDeviceFile(DBUSDataType type) {
    return new Ti73DeviceFile(type);
  }

  @Override
  public DeviceFile parseDeviceFile(File file) throws IOException, InvalidDeviceFileException {
    return new Ti73DeviceFile(file);
  }

  @Override
  public DeviceFile parseDeviceFile(InputStream in)
      throws IOException, InvalidDeviceFileException {
    return new Ti73DeviceFile(in);
  }

  @Override
  public boolean isValidHeader(ByteBuffer data) {
    return DeviceFileImpl.isValidHeader(data, Ti73DeviceFile.validHeader73);
  }

  @Override
  public EquationHandler newEquationHandler(InputStream in) {
    return new Equation(in);
  }

  // =========================================================================
  private static final int SPACE_TOKEN = 0x29;

  private static final byte TVARLST = (byte) 0x5D;

  // -------------------------------------------------------------------------
  /**
   * Tokenizes a list name. An empty name becomes a single null byte,
   * L1..L6 (or L_1_..L_6_) become TVARLST followed by the list number,
   * any other name becomes TVARLST followed by its digits and upper case letters.
   *
   * @param name list name
   */
  private static byte[] tokenizeListName(String name) {
    byte[] token_list;

    // An empty name becomes a single 0 byte.
    if (name.equals("")) {
      token_list = new byte[]{0};
      return token_list;
    }
    else if ((name.equals("L1")) || (name.equals("L_1_"))) { // TODO: Audit this
      token_list = new byte[]{TVARLST, 1};
      return token_list;
    }
    else if ((name.equals("L2")) || (name.equals("L_2_"))) {
      token_list = new byte[]{TVARLST, 2};
      return token_list;
    }
    else if ((name.equals("L3")) || (name.equals("L_3_"))) {
      token_list = new byte[]{TVARLST, 3};
      return token_list;
    }
    else if ((name.equals("L4")) || (name.equals("L_4_"))) {
      token_list = new byte[]{TVARLST, 4};
      return token_list;
    }
    else if ((name.equals("L5")) || (name.equals("L_5_"))) {
      token_list = new byte[]{TVARLST, 5};
      return token_list;
    }
    else if ((name.equals("L6")) || (name.equals("L_6_"))) {
      token_list = new byte[]{TVARLST, 6};
      return token_list;
    }

    // check there's no funny characters lurking
    validateListName(name);
    // Any other name becomes TVARLST followed by one byte per character.
    token_list = new byte[name.length() + 1];
    token_list[0] = TVARLST;

    for (int i = 0; i < name.length(); i++) {
      if (Character.isDigit(name.charAt(i))) {
        // Subtracting and re-adding '0' leaves the character code as it was, so a digit is stored
        // as its ASCII code. Letters are stored upper case in the same way, so "ab1" gives
        // TVARLST, 0x41, 0x42, 0x31.
        token_list[i + 1] = (byte) ((byte) (name.charAt(i)) - (byte) ("0".charAt(0)) + (byte) ('0'));
      }
      else if (Character.isLetter(name.charAt(i))) {
        token_list[i + 1] = (byte) ((byte) (name.toUpperCase().charAt(i)) - (byte) ("A".charAt(0)) + (byte) ('A'));
      }
      else {
        // Underscores and spaces land here, so "L_1_" is accepted only through the special cases
        // above.
        throw new RuntimeException("Unsupported character:" + Integer.toHexString(name.charAt(i)));
      }
    }
    return token_list;
  }
}
