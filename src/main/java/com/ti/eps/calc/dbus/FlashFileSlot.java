/*
 * Gathers one slot's bytes in a fixed 16 KiB buffer. The start address must be set exactly once
 * before any append, and complete flips the buffer so that getData returns read-only views of just
 * the stored bytes. After complete, append and setStartAddress throw IllegalStateException.
 */
package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;

public class FlashFileSlot {
	private ByteBuffer slotData = ByteBuffer.allocate(FlashFile.SLOTSIZE);
	private boolean completed = false;
	private final byte slotNum;
	private int startAddress = -1;
	
	public FlashFileSlot(byte slotNum) {
		this.slotNum = slotNum;
	}
	
	public void append(byte b) {
		if (startAddress < 0) {
			throw new IllegalStateException("You must set a start address before appending data");
		}
		if (completed) {
			throw new IllegalStateException("Cannot add data to a completed slot");
		}
		slotData.put(b);
	}
	
	public void append(byte[] b) {
		if (startAddress < 0) {
			throw new IllegalStateException("You must set a start address before appending data");
		}
		if (completed) {
			throw new IllegalStateException("Cannot add data to a completed slot");
		}
		slotData.put(b);
	}
	
	public void complete() {
		// Sets the limit to the number of bytes written and the position to 0; parseFile calls
		// this once per slot.
		slotData.flip();
		completed = true;
	}
	
	public byte getSlotNum() {
		return slotNum;
	}

	public int getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(int startAddress) {
		if (completed) {
			throw new IllegalStateException("Start address cannot be set on a completed slot");
		}
		if (this.startAddress >= 0) {
			throw new IllegalStateException("Cannot set start address more than once");
		}
		this.startAddress = startAddress;
	}

	public ByteBuffer getData() {
		// Before complete, the view starts at the write position, and its remaining bytes are the
		// unused capacity rather than the data.
		return slotData.asReadOnlyBuffer();
	}
}
