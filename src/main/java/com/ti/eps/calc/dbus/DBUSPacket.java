package com.ti.eps.calc.dbus;

/**
 * Wire layout: device code, command, 16-bit little-endian length, payload, then 16-bit
 * little-endian checksum. A packet with no payload is four bytes long. ACK and SKY carry a
 * two-byte payload in the length field instead.
 */
public class DBUSPacket {

	/**
	 * A DBUSPacket where the device code is NONE, the command is RDC, and there is no payload.
	 */
	public static final DBUSPacket RDC_PACKET = new DBUSPacket ( DBUSDeviceCode.NONE, DBUSCommand.RDC, null );
	
	/** 
	 * Shared StringBuffer object for use with the {@link #toString} method. 
	 * This is used as an optimization to avoid expensive StringBuffer
	 * creation.
	 */
	private static final StringBuffer TO_STRING_BUFFER = new StringBuffer();

	// ***********************************************************
	// **************** DBUSPacket Instance Fields *****************
	// ***********************************************************

	/** The DBUSPacket's device code. */
	protected DBUSDeviceCode devcode;

	/** The DBUSPacket's DBUSCommand. */
	protected DBUSCommand cmd;

	/** The DBUSPacket's payload. */
	protected byte[] payload;

	/** byte array buffer used for converting to byte array using the toBuffer() method. */ 
	private byte[] buffer;

	public DBUSPacket( DBUSDeviceCode devcode, DBUSCommand cmd, byte[] payload ){
		this.devcode = devcode;
		this.cmd  = cmd;
		this.payload = payload;
	}

	/**
	 * Obtains a formatted string of the current DBUSPacket.
	 * <p>Each byte of data is output in hex.
	 * 
	 * @return String beginning with <i>{ </i> and ending with <i>}</i>.
	 */
	public synchronized String toString(){
		// The buffer is shared by all packets
		synchronized (TO_STRING_BUFFER) {
			// Clear out the toString StringBuffer
			TO_STRING_BUFFER.setLength( 0 );

			TO_STRING_BUFFER.append("{ ");
			TO_STRING_BUFFER.append("[DeviceCode: "+ devcode +"] ");
			TO_STRING_BUFFER.append("[Command: " + cmd +"] ");
			if (payload != null) {
				TO_STRING_BUFFER.append("[Payload: ");
				for( int i=0; i<payload.length; i++ ){
					// Each byte prints as two lowercase hex digits, for example 10 becomes 0x0a.
					final String hex = Integer.toHexString( payload[i]&0xff );
					if( hex.length() < 2 ){
						TO_STRING_BUFFER.append("0x0");
					} else{
						TO_STRING_BUFFER.append("0x");
					}
					TO_STRING_BUFFER.append( hex );
					TO_STRING_BUFFER.append(" ");
				}/*for*/
				TO_STRING_BUFFER.append("]");
			}/*if..payload*/
			
			TO_STRING_BUFFER.append(" }");

			return TO_STRING_BUFFER.toString();
		}
	}

	/**
	 * Obtains the DBUSDeviceCode of this DBUSPacket.
	 */
	public DBUSDeviceCode getDeviceCode(){
		return devcode;
	}

	/**
	 * Obtains the DBUSCommand of this DBUSPacket.
	 */
	public DBUSCommand getCommand(){
		return cmd;
	}

	/**
	 * Obtains a copy of the DBUSPacket's payload.
	 */
	public byte[] getPayload(){
		// This throws NullPointerException when there is no payload, as with RDC_PACKET; check
		// getLength() first.
		return payload.clone();
	}

	/**
	 * Obtains the length of the DBUSPacket's payload.
	 */
	public int getLength(){
		return payload!=null ? payload.length : 0;
	}

	/**
	 * Sets the device code of the DBUSPacket.
	 * 
	 * @param devcode 
	 */
	public void setDeviceCode(DBUSDeviceCode devcode){
		this.devcode = devcode;
	}

	/**
	 * Sets the DBUSCommand of the DBUSPacket.
	 * 
	 * @param cmd
	 */
	public void setCommand(DBUSCommand cmd){
		this.cmd = cmd;
	}

	/**
	 * Sets the payload of the DBUSPacket.
	 * 
	 * @param payload 
	 */
	public void setPayload(byte[] payload){
		this.payload = payload;
	}

	public int getChecksum(){
		return payload!=null ? calcChecksum( payload, 0, payload.length ) : 0;
	}

	/**
	 * Converts a DBUSPacket to a raw byte array.
	 */
	public byte[] toBuffer(){
		int checksum = getChecksum();
		// For example, a 3-byte payload gives 4 + 3 + 2 = 9 bytes.
		int buflen = 4 + ((payload != null && !lengthIsPayload()) ? payload.length + 2 : 0);

		// Reuse the buffer unless it is missing or has the wrong length.
		if( buffer == null || buffer.length != buflen ){
			buffer = new byte[ buflen ];
		}

		buffer[0] = devcode.getValue();
		buffer[1] = cmd.getValue();
		if (payload==null) {
			// payload = 0
			buffer[3] = buffer[2] = 0;
		} else{
			if (lengthIsPayload() && payload.length == 2){
				// The length field carries the payload
				buffer[2] = payload[0];
				buffer[3] = payload[1];
			} else{
				// Arbitrary packet handling
				buffer[2] = (byte) ( payload.length      & 0xFF );
				buffer[3] = (byte) ( payload.length >> 8 & 0xFF );
				System.arraycopy( payload, 0, buffer, 4, payload.length );
				buffer[4 + payload.length]     = (byte) ( checksum      & 0xFF );
				buffer[4 + payload.length + 1] = (byte) ( checksum >> 8 & 0xFF );
			}
		}/*else*/
		// The array belongs to this packet and is rewritten in place by the next toBuffer call, so
		// copy it if it must outlive that call.
		return buffer;
	}/*toBuffer*/

	/**
	 * Converts a raw byte array to a DBUSPacket.
	 */
	public static DBUSPacket fromBuffer( byte[] rawpkt ){
		DBUSPacket pkt;
		DBUSDeviceCode deviceCode;
		DBUSCommand dbusCommand;
		byte[] payload;
		int payloadLength;

		if( rawpkt.length < 4 ) throw new IllegalArgumentException( "Buffer is too short to contain a DBUS packet");

		// Lookup goes by value, so shared values resolve to the registered instance; for example
		// 0x23 gives MAC_83PLUS.
		deviceCode = DBUSDeviceCode.find( rawpkt[0] );
		dbusCommand = DBUSCommand.find( rawpkt[1] );

		if( deviceCode == null ) throw new IllegalArgumentException( "Not a valid DBUS device code." );
		if( dbusCommand  == null ) throw new IllegalArgumentException( "Not a valid DBUS command." );

		payloadLength = ((rawpkt[3] & 0xFF) << 8) | (rawpkt[2] & 0xFF);
		// A zero length means no payload and no checksum, and any bytes after the four-byte header
		// are ignored.
		if (payloadLength == 0) {
			pkt = new DBUSPacket( deviceCode, dbusCommand, null );
		} else if (DBUSCommand.SKY.equals(dbusCommand) || DBUSCommand.ACK.equals(dbusCommand)) {
			// The length field carries the payload, as toBuffer writes it, and no checksum follows.
			pkt = new DBUSPacket( deviceCode, dbusCommand, new byte[] { rawpkt[2], rawpkt[3] } );
		} else {
			// The buffer needs the header, the payload and two checksum bytes; anything beyond
			// that is ignored.
			if( rawpkt.length < 6 + payloadLength ) throw new IllegalArgumentException( "Buffer is too short to contain a DBUS packet with the specified payload length" );

			int checksum = ((rawpkt[5+payloadLength] & 0xFF) << 8) | (rawpkt[4+payloadLength] & 0xFF);
			if( calcChecksum( rawpkt, 4, payloadLength ) != checksum ) throw new IllegalArgumentException( "Invalid DBUS payload checksum" );

			payload = new byte[payloadLength];
			System.arraycopy( rawpkt, 4, payload, 0, payloadLength );

			pkt = new DBUSPacket( deviceCode, dbusCommand, payload );
		}

		return pkt;
	}

	public static int calcChecksum( byte[] payload, int off, int len ){
		int checksum = 0;
		for (int i=0; i<len; i++) {
			// The checksum is the sum of the unsigned bytes kept to 16 bits; for example {0xFF,
			// 0x02} gives 0x101.
			checksum += payload[i + off] & 0xFF;
		}   
		return checksum & 0xFFFF;
	}

	/**
	 * used to determine if the length of the packet is really another byte in the payload,
	 * or used as chars in the ACK packet. payload has meaning other than content
	 */
	private boolean lengthIsPayload() {
		return ( DBUSCommand.SKY.equals(cmd) || DBUSCommand.ACK.equals(cmd) );
	}
}
