package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;
import com.ti.eps.calc.dbus.exceptions.TimeoutException;
import com.ti.et.elg.inputStreamWithTimeout.export.InputStreamTimeoutInterface;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DBUSPacketStreamReader
 */
public class DBUSPacketStreamReader {

    private static final Logger LOGGER = Logger.getLogger(DBUSPacketStreamReader.class.getSimpleName());

    private final String name;

    private final InputStream in;

    /**
     * 256*260 = 66,560 bytes of unparsed data can be held between reads.
     */
    private static final int PACKET_BUFFER_SIZE = 256*260;
    
    private final ByteBuffer buffer = ByteBuffer.allocate(PACKET_BUFFER_SIZE);
    
    private static final int READ_BUFFER_SIZE = 256;
    
    private final byte[] readBuffer = new byte[READ_BUFFER_SIZE];

    /**
     * Creates new instance of DBUSPacketStreamReader
     * @param name
     * @param in
     */
    public DBUSPacketStreamReader(String name, InputStream in) {
        this.name = name;
        this.in = in;
        // Clear then flip leaves position and limit at 0. The buffer starts empty and in read
        // mode, which every call expects.
        buffer.clear().flip();
    }

    /**
     * Reads a DBUS packet from the stream
     *
     * @return a DBUSPacket
     * @throws TimeoutException if reading from the stream fails
     */
    public DBUSPacket readDBUSPacket(int timeout) throws TimeoutException {
        // Loops until a whole packet is parsed, and bytes after it stay buffered for the next
        // call. The timeout applies to each stream read, and the stream is reset to 10000 ms
        // afterwards.
        for (;;) {
            if (buffer.hasRemaining()) {
                final DBUSPacket packet = parseBuffer();
                if (packet != null) return packet;
            }
            // Compact keeps the unparsed bytes at the front and switches the buffer to write mode
            // for the append.
            buffer.compact();
            try {
                if (in instanceof InputStreamTimeoutInterface) {
                    ((InputStreamTimeoutInterface)in).setTimeout(timeout);
                }
                
                final int read = in.read(readBuffer);
                if (read < 0) throw new EOFException(name + ": end of stream");
                
                if(LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(name + ": Read " + read + " from input stream");
                }
                
                buffer.put(readBuffer, 0, read);
            } catch (IOException e) {
                // A failed read or the end of the stream drops every buffered byte, including any
                // partial packet, and reports the IOException as the cause of a TimeoutException.
                buffer.clear().flip();
                TimeoutException toe = new TimeoutException();
                toe.initCause(e);
                throw toe;
            }finally {
                if (in instanceof InputStreamTimeoutInterface) {
                    ((InputStreamTimeoutInterface)in).setTimeout(10000);
                }
            }
            // Flips back to read mode so parseBuffer sees old and new bytes together.
            buffer.flip();
        }
    }

    /**
     * Reads up to maxUnexpectedPackets packets and stops at the first one whose device code and
     * command both match. If none match, the last packet read is returned anyway. A count of 0 or
     * less reads nothing and leaves packet null, which for EOR gives RtsOrSendTooBigException.
     */
    public DBUSPacket expectDBUSPacket(DBUSDeviceCode expectedDeviceCode, DBUSCommand expectedCommand, int maxUnexpectedPackets, int timeoutMsec)
            throws RtsOrSendTooBigException, DBUSException {
        DBUSPacket packet = null;
        
        for(int i = 0; i < maxUnexpectedPackets; i++) {
            packet = readDBUSPacket(timeoutMsec);
            
            if(expectedDeviceCode.equals(packet.getDeviceCode()) && expectedCommand.equals(packet.getCommand())) {
                break;
            }else {
                LOGGER.warning(name + ": Received unexpected packet: " + packet);
            }
        }
        
        // When EOR is expected, a one-byte payload is passed as an error code to
        // DBUSException.throwException and the packet is returned once that code passed (NO_ERROR);
        // any other payload gives RtsOrSendTooBigException.
        if(expectedCommand == DBUSCommand.EOR) {
            if(packet != null && packet.getLength() == 1) {
                byte errorCode = ByteBuffer.wrap(packet.getPayload()).get();
                DBUSException.throwException(errorCode);
                return packet;
            }
            throw new RtsOrSendTooBigException("Max unexpected packets received.");
        }
        
        return packet;
    }

    /**
     * Returns null when fewer than 4 bytes are buffered or the handler returns null, so the caller
     * reads more input. Leading bytes with no registered handler are dropped one at a time, with a
     * 100 ms pause for each.
     */
    private DBUSPacket parseBuffer() {        
        while(true) {
            if (buffer.remaining()<4) return null;

            // Absolute get, so the position stays at the unit code for the handler to parse from.
            final byte unitCode = buffer.get(buffer.position());

            final DBUSDeviceHandler deviceHandler = DBUSDeviceRegistry.getDeviceHandler(unitCode);

            if (deviceHandler == null) {
                LOGGER.log(Level.INFO, name + ": Unknown or unsupported unit code " + Integer.toHexString(unitCode & 0xff) + " flushing byte");
                buffer.get();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Keeps the interrupt, so the remaining bytes are flushed without sleeping.
                    Thread.currentThread().interrupt();
                }
            } else {
                final DBUSPacket packet = deviceHandler.parsePacket(buffer);
                if(LOGGER.isLoggable(Level.FINE)) {
                    if(packet != null) {
                        LOGGER.finest(name + ": DBUSDeviceHandler returned a " + packet.getCommand() + " packet");
                    }else {
                        LOGGER.fine(name + ": DBUSDeviceHandler returned null");
                    }
                }
                return packet;
            }
        }
    }
    
    public void close() throws IOException {
        in.close();
    }
}
