/*
 * Pairs a packet reader and a packet writer over one input and output stream under a shared name
 * that both use in their messages. connect runs the handshake: it writes the RDC packet, reads one
 * reply within 10000 ms and asks the registry for a handler keyed by the reply's device code,
 * which then builds a controller over this stream. read and expect go to the reader, write goes to
 * the writer, and close shuts both.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;
import com.ti.eps.calc.dbus.exceptions.TimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DBUSPacketIOStream
 */
public class DBUSPacketIOStream {

    private String name;

    private DBUSPacketStreamWriter writer;

    private DBUSPacketStreamReader reader;

    /**
     * Creates a new instance of DBUSPacketIOStream
     * @param name
     * @param in
     * @param out
     */
    public DBUSPacketIOStream(String name, InputStream in, OutputStream out) {
        this.name = name;

        reader = new DBUSPacketStreamReader(name, in);

        writer = new DBUSPacketStreamWriter(name, out);
    }
    /**
     * Gets the name of the stream.
     *
     * @return the name for this stream
     */
    public String getName() {
        return name;
    }
    
    /**
     * Gets the stream identifier, which is the stream name.
     *
     * @return the stream identifier
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns null when the registry has no handler for the reply's device code; a failed or
     * timed-out read surfaces as TimeoutException.
     */
    public DBUSController connect() throws TimeoutException, IOException {
        write(DBUSPacket.RDC_PACKET);

        // The first packet read is used whatever its command.
        DBUSDeviceCode deviceCode = read(10000).getDeviceCode();

        DBUSDeviceHandler deviceHandler = DBUSDeviceRegistry.getDeviceHandler(deviceCode.getValue());


        if(deviceHandler != null) {
            return deviceHandler.getDBUSController(this);
        }

        return null;
    }
    
    public DBUSPacket read(int timeoutMsec) throws TimeoutException {
        return reader.readDBUSPacket(timeoutMsec);
    }
    
    /**
     * With a limit of 1, exactly one packet is read. The reader returns it even if it does not
     * match, except when EOR is expected.
     */
    public DBUSPacket expect(DBUSDeviceCode deviceCode, DBUSCommand command, int timeoutMsec)
            throws RtsOrSendTooBigException, DBUSException {
        return reader.expectDBUSPacket(deviceCode, command, 1, timeoutMsec);
    }

    public DBUSPacket expect(DBUSDeviceCode deviceCode, DBUSCommand command, int maxUnexpected, int timeoutMsec)
            throws RtsOrSendTooBigException, DBUSException {
        return reader.expectDBUSPacket(deviceCode, command, maxUnexpected, timeoutMsec);
    }


    public void write(DBUSPacket packet) throws IOException {
        writer.writeDBUSPacket(packet);
    }
    
    /**
     * The finally makes sure the writer is closed even when closing the reader throws.
     */
    public void close() throws IOException {
        try {
            reader.close();
        } finally {
            writer.close();
        }
    }
}
