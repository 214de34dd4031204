package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSException;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;
import com.ti.eps.calc.ti83Plus.Ti83PlusDBUSController;

import java.io.IOException;

// =========================================================================
/**
 * DBUSController übersetzt zwischen DBUS und Rechner.
 * Hardware --> Software
 */
public class Ti73DBUSController extends Ti83PlusDBUSController {

  // -------------------------------------------------------------------------
  private static final byte[] APP_HEADER = {
      (byte) 0x80, (byte) 0x0F, (byte) 0x00, (byte) 0x00, (byte) 0x3F, (byte) 0x96, (byte) 0x80, (byte) 0x12,
      (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x21, (byte) 0x01, (byte) 0x80, (byte) 0x31, (byte) 0x01,
      (byte) 0x80, (byte) 0x47, (byte) 0x4E, (byte) 0x55, (byte) 0x4D, (byte) 0x4C, (byte) 0x49, (byte) 0x4E,
      (byte) 0x45, (byte) 0x80, (byte) 0x81, (byte) 0x01, (byte) 0x80, (byte) 0x91, (byte) 0x01, (byte) 0x03,
      (byte) 0x26, (byte) 0x09, (byte) 0x04, (byte) 0x06, (byte) 0xFC, (byte) 0x82, (byte) 0x27, (byte) 0x02,
      (byte) 0x0D, (byte) 0x40, (byte) 0x87, (byte) 0xB6, (byte) 0xC0, (byte) 0xD3, (byte) 0x5D, (byte) 0x37,
      (byte) 0x40, (byte) 0x3C, (byte) 0x98, (byte) 0xDD, (byte) 0x67, (byte) 0xE3, (byte) 0x10, (byte) 0x56,
      (byte) 0xE0, (byte) 0xEF, (byte) 0xCF, (byte) 0xB3, (byte) 0x02, (byte) 0x21, (byte) 0xA1, (byte) 0xB5,
      (byte) 0x8A, (byte) 0x3E, (byte) 0xCA, (byte) 0xF9, (byte) 0x1A, (byte) 0x23, (byte) 0xAA, (byte) 0x6D,
      (byte) 0x48, (byte) 0xD4, (byte) 0xB4, (byte) 0x88, (byte) 0xEB, (byte) 0x51, (byte) 0x3D, (byte) 0x10,
      (byte) 0xF5, (byte) 0x31, (byte) 0x11, (byte) 0x1C, (byte) 0x4C, (byte) 0x6B, (byte) 0xC1, (byte) 0x17,
      (byte) 0x96, (byte) 0xEC, (byte) 0x7D, (byte) 0xEB, (byte) 0x04, (byte) 0xBD, (byte) 0x95, (byte) 0xAF,
      (byte) 0x4B, (byte) 0x35, (byte) 0x32, (byte) 0xC1, (byte) 0xBE, (byte) 0xFD, (byte) 0x0D, (byte) 0xB8,
      (byte) 0x58, (byte) 0x4C, (byte) 0x80, (byte) 0x7F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00, (byte) 0xCD, (byte) 0x5C, (byte) 0x00, (byte) 0x11, (byte) 0x00, (byte) 0x80,
      (byte) 0x01, (byte) 0xE7, (byte) 0x01, (byte) 0xAF, (byte) 0x12, (byte) 0x13, (byte) 0x0B, (byte) 0x20,
      (byte) 0xFB, (byte) 0x11, (byte) 0x2B, (byte) 0x84, (byte) 0x01, (byte) 0x65, (byte) 0x00};

    /**
     * Konstruktor
     *
     * @param io     IO Stream
     * @param handler Geraete Besitzer Handler
     */
    public Ti73DBUSController(DBUSPacketIOStream io, DBUSDeviceHandler handler) {
	super(io, handler);
    }
    
  @Override
  public DeviceInformation requestDeviceInformation(
    DBUSProgressListener monitor) throws IOException,
    RtsOrSendTooBigException, DBUSException {
    DeviceInformation di =
      super.requestDeviceInformation(monitor);
    // Re-wraps the packet received by the parent in the TI-73 information type.
    return new Ti73DeviceInformation(di.getDBUSPacket());
  }

  @Override
  public DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener monitor)
      throws IOException, RtsOrSendTooBigException, DBUSException
  {
    DeviceConfiguration dc = super.requestDeviceConfiguration(monitor);
    return new Ti73DeviceConfiguration(dc.getDBUSPacket());
  }

  // ---------------------------------------------------------------------------
  /**
   * Loeschen eines Programms oder Applikation
   * Das Löschen einer Applikation geht in drei Schritten:
   * 1. RTS Packet senden welches der TI-Calc in sein RAM schribt
   * 2. Anschliessen wird das so vom TI-Calc kreierte File geloescht
   * 3. Am Schluss wird der Garbage Collector gestartet um den verwendeten
   *    Speicher wieder frei zu geben
   *
   * @param type        Datentyp
   * @param name        Name des Programms oder Applikation
   * @param monitor Der Fortschrittsmonitor
   */
  @Override
  public void deleteVariable(DBUSDataType type, DeviceString name,
                             DBUSProgressListener monitor) throws IOException,
      RtsOrSendTooBigException, DBUSException, TIFlash.TIFlashException {
    // A failure lowers qualityIndex by 2. A TIFlashException lowers it by 0 but still counts in
    // numFailures.
    boolean success = false;
    int failweight = 2;
    try {
      // The increment is inside try, so the decrement in finally always balances it, even when an
      // exception is thrown.
      numConcurrentCalls++;
      byte[] appHeader = getFakeAppHeader(name);
      // eine Applikation muss wie folgt geloeascht werden
      // 1. RTS Packet
      fireEvent(monitor, "DEL:Starting", 0.0f, event);
      // The application name is not part of the RTS. It is sent only inside the fake header that
      // follows as data.
      DBUSPacketRTS rts = packetFactory.getRequestToSendFlashApp
          ((short) 0x80, (byte) 0, (short) 16384, (byte) 0);   // leider weiss ich nicht fuer was der flashPages parameter ist
      DBUSPacket appHeaderPacket = packetFactory.getTransmitDataPacket(appHeader);
      io.write(rts);
      // The handshake order is: device ACK, device RDY, then our ACK, then the data packet. Each
      // wait uses a limit of 10000.
      io.expect(unitCode, DBUSCommand.ACK, 10000);
      io.expect(unitCode, DBUSCommand.RDY, 10000);
      io.write(packetFactory.getAckPacket());
      io.write(appHeaderPacket);
      // 2. Garbage Collect
      fireEvent(monitor, "Garbage Collecting...", Float.NaN, event);
      // After the data packet the device answers with either EOR or ACK. Anything else aborts.
      DBUSPacket p = io.read(10000);
      if (DBUSCommand.EOR.equals(p.getCommand())) {
        // client must confirm twice
        io.write(packetFactory.getAckPacket());
        io.write(packetFactory.getAckPacket());
        byte[] payload = p.getPayload();
        // The error code is the third payload byte. A shorter payload gives -1 and ends in the
        // IOException below.
        int errorcode = (payload.length >= 3 ? (payload[2] & 0xff) : -1);
        if (errorcode == 2) {    // no memory error or prog in Flash ROM
          io.expect(unitCode, DBUSCommand.ACK, 10000);

        }
        else if (errorcode == 1) {
          // garbage collection not necessary
        }
        else {
          // Both ACKs have already been sent before this exception is thrown.
          throw new IOException("Error code " + errorcode);
        }

      }
      else if (DBUSCommand.ACK.equals(p.getCommand())) {
        // garbage collection footarunound
      }
      else {
        throw new IOException("Unexpected packet " + p);
      }
      // Closes the exchange with DONE, the device's EOR and a final ACK.
      io.write(packetFactory.getDonePacket());
      io.expect(unitCode, DBUSCommand.EOR, 10000);
      io.write(packetFactory.getAckPacket());
      fireEvent(monitor, "Complete", 1.0f, event);
      success = true;
    }
    catch (TIFlash.TIFlashException e) {
      failweight = 0;
      throw e;
    }
    finally {
      if (success) {
        qualityIndex++;
      }
      else {
        qualityIndex -= failweight;
        numFailures++;
      }
      numConcurrentCalls--;
    }
  }

  // -------------------------------------------------------------------------
  /**
   * Erzeugt ein Falsches Applikations Header, bestehend aus der Konstanten
   * APP_HEADER plus den Applikationsnamen. Es dient zum loeschen einer Applikation
   *
   * @param name Name der zu loeschenden Applikation
   * @return Falscher Applikations Header
   */
  private static byte[] getFakeAppHeader(DeviceString name) {
    // der fake App Header sieht wie folgt aus:
    // append(APP_HEADER[0..15])
    // append(0x80) // Meta-Token
    // append(0x40+TVar.appl_.length)
    // append(TVar.appl_)
    // append(APP_HEADER ab Index 25) bis 128 Bytes erreicht sind
    byte[] nameBytes = name.toBytes();
    // Fixed 128 bytes: APP_HEADER[0..15], then 0x80, then 0x40 + name length, then the name, then
    // APP_HEADER from index 25. APP_HEADER bytes 16..24 are never copied. For "FOO", byte 17 is
    // 0x43 and 107 bytes are copied from index 25 to 131.
    byte[] fakeHeader = new byte[128];
    System.arraycopy(APP_HEADER, 0, fakeHeader, 0, 16);
    fakeHeader[16] = (byte) 0x80; // Meta-Token
    fakeHeader[17] = (byte) (0x40 + nameBytes.length);
    System.arraycopy(nameBytes, 0, fakeHeader, 18, nameBytes.length);
    // APP_HEADER holds 135 bytes, so 25 + (110 - n) never overruns it. Names longer than 110 bytes
    // make arraycopy throw.
    System.arraycopy(APP_HEADER, 25, fakeHeader, 18 + nameBytes.length, fakeHeader.length - (18 + nameBytes.length));
    return fakeHeader;
  }

  // -----------------------------------------------------------------------------
  public static void main(String[] args) {
    // Prints the header for "FOO" as Java byte literals, 8 per line. The two nibbles are printed
    // separately to give two hex digits.
    byte[] b = getFakeAppHeader(new Ti73LFontString("FOO"));
    for (int i = 0; i < b.length; i++) {
      if (i % 8 == 0) {
        System.out.println();
      }
      System.out.print("(byte) 0x" + Integer.toHexString((b[i] & 0xf0) >> 4)
          + Integer.toHexString(b[i] & 0xf) + ", ");
    }
  }

  // -------------------------------------------------------------------------
  // Funktionen die noetig sind um das ti73-lib funktionieren, aber nicht implementiert wurden
  public void sendDataObject(DBUSDataType type, DeviceFile dataObject, DBUSProgressListener monitor) {
    // Every call throws, so callers must not rely on sending objects through this controller.
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public DeviceFile getDataObject(DBUSDataType type, DeviceString name, DBUSProgressListener monitor) {
    throw new UnsupportedOperationException("Not implemented");
  }
}
