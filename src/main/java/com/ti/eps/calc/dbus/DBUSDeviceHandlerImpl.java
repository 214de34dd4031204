package com.ti.eps.calc.dbus;

import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parses DBUS packets the same way for every device: device code, command, 16-bit length, then
 * either nothing (when the length field is the payload) or the payload and a 16-bit checksum.
 * Subclasses choose the commands, the length handling and the byte order.
 */
public abstract class DBUSDeviceHandlerImpl implements DBUSDeviceHandler
{

    /**
     * Returns null, leaving the buffer's position where it was, while the packet is incomplete.
     */
    public DBUSPacket parsePacket(ByteBuffer buffer)
    {
        if (buffer.remaining() < 4) return null;
        final ByteBuffer packet = buffer.duplicate().order(byteOrder());
        final DBUSDeviceCode deviceCode = DBUSDeviceCode.find(packet.get());
        final DBUSCommand command = parseCommand(packet.get());
        byte[] payload = null;
        if (lengthIsPayload(command)) {
            payload = new byte[2];
            packet.get(payload);
        } else {
            final int length = packet.getShort() & 0xFFFF;
            if (length > 0) {
                // The payload is followed by its 16-bit checksum.
                if (packet.remaining() < length + 2) return null;
                payload = new byte[length];
                packet.get(payload);
                packet.getShort();
            }
        }
        buffer.position(packet.position());
        return new DBUSPacket(deviceCode, command, payload);
    }

    /**
     * Looks the command up in DBUSCommand, unless overridden.
     */
    protected DBUSCommand parseCommand(byte code)
    {
        return DBUSCommand.find(code);
    }

    /**
     * Returns {@code false}, unless overridden.
     */
    protected boolean lengthIsPayload(DBUSCommand command)
    {
        return false;
    }

    /**
     * Returns {@link ByteOrder#LITTLE_ENDIAN}, unless overridden.
     */
    protected ByteOrder byteOrder()
    {
        return ByteOrder.LITTLE_ENDIAN;
    }

    public DBUSDataType findDataType(String name)
    {
        return DBUSDataType.find(getDeviceCode(), name);
    }

    /**
     * Reads the equation as plain text.
     */
    public EquationHandler newEquationHandler(Reader reader)
    {
        return new Equation(reader);
    }

    /**
     * Returns null: the device has no math converter, unless overridden.
     */
    public MathConverter getMathConverter()
    {
        return null;
    }
}
