/*
 * Static entry point that routes each calculator operation to a device handler chosen by device
 * code. The JAVA code gets one shared handler held here, and any other code is resolved by its
 * byte value through DBUSDeviceRegistry. Most methods look up that handler and forward their
 * arguments, so the result and its behaviour come from the handler. Device files work differently:
 * the first ten bytes of the input are peeked with mark/reset, the registry picks a handler from
 * that header, and the handler then parses the whole input. When no handler is found, both parse
 * methods return null.
 */
package com.ti.eps.calc;

import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSDeviceRegistry;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.dbus.exceptions.TimeoutException;
import com.ti.eps.calc.java.JavaDeviceHandler;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
 * This is the main Calculator class containing many utility methods for working with the device such as
 * communicating with the device, parsing data, representing integers, etc.
 *
 */
public class TiCalc {
	
	/**
	 * One instance shared by all callers; getDeviceHandler returns it for DBUSDeviceCode.JAVA
	 * instead of asking the registry.
	 */
	private static final DBUSDeviceHandler javaDeviceHandler = new JavaDeviceHandler();

	/**
	 * Connect to the device using the specified port name.
	 * @param portName The port name.
	 * @return The controller.
	 * @throws TimeoutException If a timeout occurs.
	 * @throws IOException If some other error occurs.
	 */
	public static DBUSController connect(final String portName, final InputStream inputStream, final OutputStream outputStream) throws TimeoutException, IOException {
		// Builds the packet stream on the given input and output streams, passes the port name
		// through to it, and returns the controller its connect call produces.
		return new DBUSPacketIOStream(portName, inputStream, outputStream).connect();
	}
	
	public static DBUSDeviceHandler getDeviceHandler(final DBUSDeviceCode code) {		
		// JAVA is matched here first, so that code never reaches the registry lookup by byte
		// value.
		if (code.equals(DBUSDeviceCode.JAVA)) {
			return javaDeviceHandler;
		}
		return getDeviceHandler(code.getValue());		
	}
	
	public static DBUSDeviceHandler getDeviceHandler(final byte value) {
		return DBUSDeviceRegistry.getDeviceHandler(value);
	}

	public static DeviceFile newDeviceFile(final DBUSDataType type) {
		return getDeviceHandler(type.getDeviceCode()).newDeviceFile(type);
	}

	public static DBUSDataType findDataType(final DBUSDeviceCode deviceCode, final String name) {
		return getDeviceHandler(deviceCode).findDataType(name);
	}

	public static byte[] removeLeadingTrailingSpaceTokens(final DBUSDeviceCode deviceCode, final byte[] byteStream) {
		return getDeviceHandler(deviceCode).removeLeadingTrailingSpaceTokens(byteStream);		
	}

	public static DeviceFile parseDeviceFile(final File file) throws IOException,
			InvalidDeviceFileException {
		final InputStream fileInput = new BufferedInputStream(new FileInputStream(file));
		final DBUSDeviceHandler handler = getDeviceFileHandler(fileInput);
		// This stream is used only to peek at the header and is closed before parsing, because the
		// handler is given the File rather than this stream.
		fileInput.close();
		if(handler != null) {
			return handler.parseDeviceFile(file);
		}
		return null;       
	}
	
	public static DeviceFile parseDeviceFile(InputStream fileInput) throws IOException, InvalidDeviceFileException {
		// getDeviceFileHandler rejects streams without mark support, so the input is wrapped here.
		// The wrapper, not the caller's stream, is then handed to the handler, so the peeked bytes
		// are still there to read.
		if(! fileInput.markSupported()) {
			fileInput = new BufferedInputStream(fileInput);
		}
		final DBUSDeviceHandler handler = getDeviceFileHandler(fileInput);
		if(handler != null) {
			return handler.parseDeviceFile(fileInput);
		}
		return null;
	}
	
	private static final DBUSDeviceHandler getDeviceFileHandler(final InputStream fileInput) throws IOException {
		final byte[] headerBuf = new byte[10];
		if(! fileInput.markSupported()) {
			throw new IllegalArgumentException("fileInput must support mark operation");
		}
		// The read limit of 11 covers the ten header bytes, so reset returns to the start of the
		// stream and the handler sees the full input. readNBytes stops early at end of stream, and
		// any unread part of the buffer stays zero.
		fileInput.mark(11);
		fileInput.readNBytes(headerBuf, 0, headerBuf.length);
		fileInput.reset();
		// The registry inspects the header bytes to choose a handler, and both callers treat a
		// null result as a file no handler recognises.
		return DBUSDeviceRegistry.findDeviceFileHandler(ByteBuffer.wrap(headerBuf));
	}

	public static final TokenString newTokenString(final DBUSDeviceCode deviceCode, final byte[] tokens) {
		return getDeviceHandler(deviceCode).newTokenString(tokens);
	}

	public static final TokenString newTokenString(final DBUSDeviceCode deviceCode, final String text) {
		return getDeviceHandler(deviceCode).newTokenString(text);
	}
	
	public static final TokenString newTokenString(final DBUSDeviceCode deviceCode, final DBUSDataType dataType, final String text) {
		return getDeviceHandler(deviceCode).newTokenString(dataType, text);
	}

	public static final FontString newFontString(final DBUSDeviceCode deviceCode, final String font) {
		return getDeviceHandler(deviceCode).newFontString(font);
	}
	
	public static final FontString newFontString(final DBUSDeviceCode deviceCode, final byte[] chars) {
		return getDeviceHandler(deviceCode).newFontString(chars);
	}
	
	public static final EquationHandler newEquationHandler(final DBUSDeviceCode deviceCode, final Reader equationReader) {
		return getDeviceHandler(deviceCode).newEquationHandler(equationReader);
	}
	
	public static final EquationHandler newEquationHandler(final DBUSDeviceCode deviceCode, final InputStream equationStream) {
		return getDeviceHandler(deviceCode).newEquationHandler(equationStream);
	}
	
	public static final MathNumber newMathNumber(final DBUSDeviceCode deviceCode, final double doubleValue) {
		return getDeviceHandler(deviceCode).newMathNumber(doubleValue);
	}
	
	public static final MathNumber newMathNumber(final DBUSDeviceCode deviceCode, final String stringValue) {
		return getDeviceHandler(deviceCode).newMathNumber(stringValue);
	}
	
	public static final MathContext getMathContext(final DBUSDeviceCode deviceCode) {
		return getDeviceHandler(deviceCode).getMathContext();
	}
}
