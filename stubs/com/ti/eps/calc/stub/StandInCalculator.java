/*
 * Stand-in: a plain simulated TI-83 Plus or TI-73 for tests and the example. It is not a
 * calculator and runs no calculator software; it only answers the link protocol.
 */
package com.ti.eps.calc.stub;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.ti83Plus.Ti83PlusFileDescriptor;
import com.ti.eps.calc.z80.Z80DBUSPacketRTS;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Stand-in calculator on the other end of an in-process link. It answers the PC's packets in the
 * order Ti83PlusDBUSController and Ti73DBUSController expect, and keeps in memory the variables,
 * applications and OS pages it is sent, so they can be listed, fetched and deleted.
 */
public class StandInCalculator implements Runnable {

	/** Free RAM of the empty calculator. */
	private static final int FREE_RAM = 24000;
	/** GET of this type asks for the directory. */
	private static final byte DIRECTORY = 0x19;
	/** Commands whose length field carries the payload, as in the PC-host handler. */
	private static final List<DBUSCommand> LENGTH_IS_PAYLOAD = Arrays.asList(
			DBUSCommand.ACK, DBUSCommand.DONE, DBUSCommand.CHK, DBUSCommand.RDY, DBUSCommand.SKY);
	/** Version: base code 1.19, boot code 1.01, battery good, hardware 0, language 9, sub code 0. */
	private static final byte[] VERSION = {1, 19, 1, 1, 1, 0, 9, 0};
	/** EOR for a missing variable or a file too big for the free RAM; the code is the third byte. */
	private static final byte[] EOR_CODE = {0, 0, 3};

	private final DBUSDeviceCode unit;
	private final LinkInputStream toPc = new LinkInputStream();
	private final LinkInputStream fromPc = new LinkInputStream();
	private final DataInputStream in = new DataInputStream(fromPc);
	private final OutputStream out = toPc.output();

	/** Variables by type and name: the 13-byte header (as in SEND and RTS) and the data. */
	public final Map<String, byte[][]> variables = new LinkedHashMap<String, byte[][]>();
	/** Applications by name, one array per page. */
	public final Map<String, List<byte[]>> apps = new LinkedHashMap<String, List<byte[]>>();
	/** OS pages by block flag (high byte) and page number. */
	public final Map<Integer, byte[]> osPages = new TreeMap<Integer, byte[]>();
	/** Key codes received. */
	public final List<Integer> keys = new ArrayList<Integer>();
	private byte[] ioAddress = {0x00, 0x40};

	/** Pages of the flash transfer in progress, keyed like osPages, and its data type. */
	private final Map<Integer, ByteArrayOutputStream> flash = new TreeMap<Integer, ByteArrayOutputStream>();
	private byte flashType;

	private StandInCalculator(DBUSDeviceCode unit) {
		this.unit = unit;
	}

	/**
	 * Switches on a calculator that answers with the given unit code (0x73 TI-83 Plus, 0x74 TI-73).
	 */
	public static StandInCalculator start(DBUSDeviceCode unit) {
		final StandInCalculator calc = new StandInCalculator(unit);
		final Thread thread = new Thread(calc, "Stand-in " + unit);
		thread.setDaemon(true);
		thread.start();
		return calc;
	}

	/** The stream the PC reads. */
	public InputStream toPc() {
		return toPc;
	}

	/** The stream the PC writes. */
	public OutputStream fromPc() {
		return fromPc.output();
	}

	public void run() {
		try {
			for (;;) {
				serve(receive());
			}
		} catch (IOException e) {
			// the link is gone
		}
	}

	/** Answers one request of the PC. */
	private void serve(DBUSPacket packet) throws IOException {
		final DBUSCommand cmd = packet.getCommand();
		final byte[] payload = packet.getLength() > 0 ? packet.getPayload() : null;
		if (cmd == DBUSCommand.RDC) {
			send(DBUSCommand.ACK);
		} else if (cmd == DBUSCommand.RDI) {
			send(DBUSCommand.ACK);
			receive(); // RDY
			send(DBUSCommand.ACK);
			send(DBUSCommand.XDP, VERSION);
			receive(); // ACK
		} else if (cmd == DBUSCommand.RIOA) {
			send(DBUSCommand.SIOA, ioAddress);
			receive(); // ACK
		} else if (cmd == DBUSCommand.SIOA) {
			ioAddress = payload;
			send(DBUSCommand.ACK);
		} else if (cmd == DBUSCommand.EPL) {
			// The TI-83 Plus acknowledges receipt and execution, the TI-73 receipt only.
			send(DBUSCommand.ACK);
			if (unit.equals(Ti83PlusConstants.UNIT_CODE)) send(DBUSCommand.ACK);
		} else if (cmd == DBUSCommand.SKY) {
			keys.add(payload[0] & 0xFF);
			send(DBUSCommand.ACK);
			send(DBUSCommand.ACK);
		} else if (cmd == DBUSCommand.DVL) {
			final String name = name(payload, 3, payload.length);
			if (payload[2] == Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP_INTERNAL) apps.remove(name);
			else variables.remove(key(payload[2], name));
			send(DBUSCommand.ACK);
			send(DBUSCommand.ACK); // garbage collect done
		} else if (cmd == DBUSCommand.GET) {
			send(DBUSCommand.ACK);
			if (payload[2] == DIRECTORY) directory();
			else if (payload[2] == Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP) sendApp(name(payload, 3, 11));
			else sendVariable(key(payload[2], name(payload, 3, 11)));
		} else if (cmd == DBUSCommand.SEND) {
			receiveVariable(payload);
		} else if (cmd == DBUSCommand.RTS) {
			receiveSector(payload);
		} else if (cmd == DBUSCommand.DONE) {
			endFlash();
		}
	}

	private void directory() throws IOException {
		final int free = freeRam();
		send(DBUSCommand.XDP, new byte[] {(byte) free, (byte) (free >> 8)});
		receive(); // ACK
		// Each entry waits for the PC's ACK.
		for (byte[][] v : variables.values()) {
			send(DBUSCommand.RTS, v[0]);
			receive(); // ACK
		}
		for (Map.Entry<String, List<byte[]>> app : apps.entrySet()) {
			// An application's size is its page count; it lives in the archive.
			final byte[] header = new byte[13];
			header[0] = (byte) app.getValue().size();
			header[2] = Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP;
			final byte[] name = app.getKey().getBytes(ISO_8859_1);
			System.arraycopy(name, 0, header, 3, Math.min(Z80DeviceFile.MAX_NAME_LEN, name.length));
			header[12] = Ti83PlusFileDescriptor.FLAG_ARCHIVE;
			send(DBUSCommand.RTS, header);
			receive(); // ACK
		}
		send(DBUSCommand.DONE);
		receive(); // ACK
	}

	private void sendVariable(String key) throws IOException {
		final byte[][] v = variables.get(key);
		if (v == null) {
			send(DBUSCommand.EOR, EOR_CODE);
			receive(); // DONE
			return;
		}
		send(DBUSCommand.RTS, v[0]);
		receive(); // ACK
		receive(); // RDY
		send(DBUSCommand.ACK);
		send(DBUSCommand.XDP, v[1]);
		receive(); // ACK
	}

	private void receiveVariable(byte[] header) throws IOException {
		send(DBUSCommand.ACK);
		if (((header[0] & 0xFF) | (header[1] & 0xFF) << 8) > freeRam()) {
			send(DBUSCommand.EOR, EOR_CODE);
			receive(); // DONE
			return;
		}
		send(DBUSCommand.RDY);
		receive(); // ACK
		final byte[] data = receive().getPayload(); // XDP
		variables.put(key(header[2], name(header, 3, 11)), new byte[][] {header, data});
		send(DBUSCommand.ACK);
		receive(); // DONE
	}

	/** Sends an application in 128-byte sectors, each announced by an RTS. */
	private void sendApp(String name) throws IOException {
		final List<byte[]> pages = apps.get(name);
		if (pages == null) {
			send(DBUSCommand.EOR, EOR_CODE);
			return;
		}
		for (int p = 0; p < pages.size(); p++) {
			final byte[] page = pages.get(p);
			for (int off = 0; off < page.length; off += Ti83PlusConstants.FLASHAPP_SECTOR_SIZE) {
				final int size = Math.min(Ti83PlusConstants.FLASHAPP_SECTOR_SIZE, page.length - off);
				send(new Z80DBUSPacketRTS(Ti83PlusConstants.BYTE_ORDER, unit, Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP,
						(short) size, (byte) p, (short) (0x4000 + off), (byte) 0));
				receive(); // ACK
				receive(); // RDY
				send(DBUSCommand.ACK);
				send(DBUSCommand.XDP, Arrays.copyOfRange(page, off, off + size));
				receive(); // ACK
			}
		}
		send(DBUSCommand.DONE);
		receive(); // ACK
	}

	/** One sector of an application or OS: RTS (already read), ACK, RDY, ACK, XDP, ACK. */
	private void receiveSector(byte[] rts) throws IOException {
		flashType = rts[2];
		send(DBUSCommand.ACK);
		send(DBUSCommand.RDY);
		receive(); // ACK
		final byte[] data = receive().getPayload(); // XDP
		final int key = (rts[5] & 0xFF) << 8 | rts[8] & 0xFF;
		if (!flash.containsKey(key)) flash.put(key, new ByteArrayOutputStream());
		flash.get(key).write(data);
		send(DBUSCommand.ACK);
	}

	/** DONE after the sectors: keeps the OS or the application. */
	private void endFlash() throws IOException {
		if (flashType == Ti83PlusConstants.DATA_TYPE_CODE_BASE_CODE) {
			for (Map.Entry<Integer, ByteArrayOutputStream> page : flash.entrySet()) {
				osPages.put(page.getKey(), page.getValue().toByteArray());
			}
			flash.clear();
			send(DBUSCommand.ACK);
			return;
		}
		final List<byte[]> pages = new ArrayList<byte[]>();
		for (ByteArrayOutputStream page : flash.values()) pages.add(page.toByteArray());
		flash.clear();
		final String name = appName(pages.get(0));
		if (pages.size() == 1 && pages.get(0).length <= 128) {
			// Only an application header: that is how the TI-73 deletes the application. The
			// exchange ends with an EOR carrying error code 0, which the PC acknowledges.
			apps.remove(name);
			send(DBUSCommand.EOR, new byte[] {0});
			receive(); // ACK
		} else {
			apps.put(name, pages);
			send(DBUSCommand.ACK);
		}
	}

	private int freeRam() {
		int free = FREE_RAM;
		for (byte[][] v : variables.values()) free -= v[1].length;
		return free;
	}

	/** The name field (0x80, 0x4n, n bytes) of an application header. */
	private static String appName(byte[] page) {
		for (int i = 0; i + 1 < page.length; i++) {
			if (page[i] == (byte) 0x80 && (page[i + 1] & 0xF0) == 0x40) {
				return new String(page, i + 2, page[i + 1] & 0x0F, ISO_8859_1);
			}
		}
		return "";
	}

	/** A name without its trailing zero bytes. */
	private static String name(byte[] d, int from, int to) {
		while (to > from && d[to - 1] == 0) to--;
		return new String(d, from, to - from, ISO_8859_1);
	}

	private static String key(byte type, String name) {
		return (char) (type & 0xFF) + name;
	}

	/**
	 * Reads one packet of the PC: device code, command, 16-bit little-endian length, then the
	 * payload and its checksum, or nothing when the length field is the payload.
	 */
	private DBUSPacket receive() throws IOException {
		final byte[] header = new byte[4];
		in.readFully(header);
		final DBUSCommand cmd = DBUSCommand.find(header[1]);
		final int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
		byte[] payload = null;
		if (LENGTH_IS_PAYLOAD.contains(cmd)) {
			payload = new byte[] {header[2], header[3]};
		} else if (length > 0) {
			payload = new byte[length];
			in.readFully(payload);
			in.readFully(new byte[2]); // checksum
		}
		return new DBUSPacket(DBUSDeviceCode.find(header[0]), cmd, payload);
	}

	private void send(DBUSCommand cmd) throws IOException {
		send(cmd, null);
	}

	private void send(DBUSCommand cmd, byte[] payload) throws IOException {
		send(new DBUSPacket(unit, cmd, payload));
	}

	private void send(DBUSPacket packet) throws IOException {
		out.write(packet.toBuffer());
	}
}
