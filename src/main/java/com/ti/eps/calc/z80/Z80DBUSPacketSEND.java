package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Z80 SEND packet, carrying the data type, the object size and the name.
 * <UL>
 * <LI>data type: 1 byte</LI>
 * <LI>object size: 2 bytes</LI>
 * <LI>name: 8 bytes</LI>
 * <LI>Total: 11 bytes</LI>
 * </UL>
 * The payload length can be increased above 11 where a larger payload is needed.
 */
public abstract class Z80DBUSPacketSEND extends DBUSPacket
{

   /**
    * Layout: object size at 0-1, data type at 2, and name at 3-10; any bytes past 10 are left to
    * subclasses.
    */
   private static final int POS_SIZE = 0;
   private static final int POS_DATA_TYPE = 2;
   private static final int POS_NAME = 3;
   private static final int MAX_NAME_LENGTH = 8;
   /** Array copied into the name portion of the buffer before every set. */
   private static final byte[] CLEAR_NAME = new byte[MAX_NAME_LENGTH];
   /** total payload length must be no less than this many bytes. */
   private static final int MIN_PAYLOAD_LENGTH =
      POS_NAME + MAX_NAME_LENGTH;

   protected final ByteBuffer buffer;

   /**
    * Creates a new SEND Packet
    * 
    * @param orderParam ByteOrder used for writing values
    * @param device the {@link DBUSDeviceCode device} this packet will be sent to
    * @param payloadLengthParam length of payload, must be no less than {@link #MIN_PAYLOAD_LENGTH MIN_PAYLOAD_LENGTH}
    *           bytes
    */
   public Z80DBUSPacketSEND( ByteOrder orderParam, DBUSDeviceCode device,
                             int payloadLengthParam )
   {
      // The array is allocated before the check, so a negative length throws
      // NegativeArraySizeException instead of IllegalArgumentException.
      super( device, DBUSCommand.SEND, new byte[payloadLengthParam] );
      if (payloadLengthParam < MIN_PAYLOAD_LENGTH )
         throw( new IllegalArgumentException( "payloadLength cannot be less than " +
            MIN_PAYLOAD_LENGTH ) );
      this.buffer = ByteBuffer.wrap( payload );
      buffer.order( orderParam );
   }

   /**
    * Creates a new SEND Packet with the values of the given file
    * 
    * @param orderParam ByteOrder used for writing values
    * @param device the {@link DBUSDeviceCode device} this packet will be sent to
    * @param payloadLengthParam length of payload, must be no less than {@link #MIN_PAYLOAD_LENGTH MIN_PAYLOAD_LENGTH}
    *           bytes
    * @param f8xParam file to copy values from
    */
   public Z80DBUSPacketSEND( ByteOrder orderParam, DBUSDeviceCode device,
                             int payloadLengthParam, Z80DeviceFile f8xParam )
   {
      this( orderParam, device, payloadLengthParam );
      setFile( f8xParam );
   }

   /**
    * Convenience method, sets the value of the data type, the object size, and the name
    * 
    * @param f8xParam the file to copy values from
    */
   public void setFile( DeviceFile f8xParam )
   {
      setDataType( f8xParam.getDataType() );
      // The size is cast to 16 bits: 40000 reads back as -25536, and 70000 is truncated to 4464.
      setObjectSize( (short) f8xParam.getDatablockSize() );
      setName( f8xParam.getName() );
   }

   public void setDataType( DBUSDataType dataTypeParam )
   {
      buffer.put( POS_DATA_TYPE, dataTypeParam.getValue() );
   }

   /**
    * Set the size of the object being sent.
    * 
    * @param objectSizeParam object size
    */
   public void setObjectSize( short objectSizeParam )
   {
      buffer.putShort( POS_SIZE, objectSizeParam );
   }

   public void setName( DeviceString nameParam )
   {
      byte[] bytes = nameParam.toBytes();
      // Relative puts move the buffer position. The other fields use absolute puts, so they are
      // unaffected.
      buffer.position( POS_NAME );
      // Zeroes the eight name bytes first, so a shorter name leaves no bytes from a previous name.
      // Names longer than eight bytes are cut to eight.
      buffer.put( CLEAR_NAME );
      buffer.position( POS_NAME );
      buffer.put( bytes, 0, Math.min( MAX_NAME_LENGTH, bytes.length ) );
   }



}
