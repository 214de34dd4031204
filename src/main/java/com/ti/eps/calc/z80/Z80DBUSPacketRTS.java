/*
 * Lays out a 10-byte RTS payload through a ByteBuffer view in a byte order chosen by the caller.
 * The sector size is a short at offset 0, the data type a byte at 2, the block flag a byte at 5,
 * the page offset a short at 6, and the page number a short at 8. Setters and getters use absolute
 * offsets directly on the payload, so the packet bytes change as soon as a setter runs. Bytes 3
 * and 4 are never written here.
 */
package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketRTS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Z80DBUSPacketRTS extends DBUSPacketRTS
{
   private static final int POS_SECTOR_SIZE = 0;
   private static final int POS_DATA_TYPE = 2;
   private static final int POS_BLOCK_FLAG = 5;
   private static final int POS_PAGE_OFFSET = 6;
   private static final int POS_PAGE_NUM = 8;

   /**
    * The byte order set on this view decides how each short is laid out. Absolute get and put
    * calls leave the view's position unchanged.
    */
   private final ByteBuffer buffer;

   public Z80DBUSPacketRTS( ByteOrder orderParam,
                            DBUSDeviceCode deviceCodeParam )
   {
      super( deviceCodeParam, DBUSCommand.RTS, new byte[10] );
      // this.payload is set by the super call, so the view must be created after it. Writes
      // through buffer land in the packet payload.
      this.buffer = ByteBuffer.wrap( this.payload );
      this.buffer.order( orderParam );
   }

   public Z80DBUSPacketRTS( ByteOrder orderParam,
                            DBUSDeviceCode deviceCodeParam,
                            byte dataTypeParam,
                            short sectorSizeParam,
                            byte pageNumParam,
                            short pageOffsetParam,
                            byte blockFlagParam )
   {
      // The fields do not overlap, so the order of these setters does not change the resulting
      // bytes.
      this( orderParam, deviceCodeParam );
      setSectorSize( sectorSizeParam );
      setDataType( dataTypeParam );
      setBlockFlag( blockFlagParam );
      setPageOffset( pageOffsetParam );
      setPageNum( pageNumParam );
   }
   
   public Z80DBUSPacketRTS( ByteOrder orderParam,
                            DBUSPacket packetParam )
   {
      // No length check is made here. An absolute read or write past the end of a payload shorter
      // than 10 bytes throws IndexOutOfBoundsException.
      super( packetParam.getDeviceCode(), 
             packetParam.getCommand(),
             packetParam.getPayload() );
      this.buffer = ByteBuffer.wrap( this.payload );
      this.buffer.order( orderParam );
   }

   @Override
   public void setDataType( byte dataTypeParam )
   {
      buffer.put( POS_DATA_TYPE, dataTypeParam );
   }

   public byte getDataType()
   {
      return buffer.get( POS_DATA_TYPE );
   }

   @Override
   public void setSectorSize( short sectorSizeParam )
   {
      buffer.putShort( POS_SECTOR_SIZE, sectorSizeParam );
   }

   public short getSectorSize()
   {
      return buffer.getShort( POS_SECTOR_SIZE );
   }

   @Override
   public void setPageNum( byte pageNumParam )
   {
      // Only pages 0 to 32 inclusive are accepted.
      if (pageNumParam<0 || pageNumParam >32 )
      throw(new IllegalArgumentException("page out of range " + pageNumParam));
      // The byte widens to a short that fills bytes 8 and 9. For example page 5 is stored as 05 00
      // in little-endian order and as 00 05 in big-endian order.
      buffer.putShort( POS_PAGE_NUM, pageNumParam);
   }

   public byte getPageNum()
   {
      // The short is read back and only its low 8 bits are kept. That recovers the page in either
      // byte order, since setPageNum stores only values from 0 to 32.
      return (byte) (buffer.getShort( POS_PAGE_NUM )&0xFF);
   }

   @Override
   public void setPageOffset( short pageOffsetParam )
   {
      buffer.putShort( POS_PAGE_OFFSET, pageOffsetParam );
   }

   public short getPageOffset()
   {
      return buffer.getShort( POS_PAGE_OFFSET );
   }

   @Override
   public void setBlockFlag( byte blockFlagParam )
   {
      buffer.put( POS_BLOCK_FLAG, blockFlagParam );
   }

   public byte getBlockFlag()
   {
      return buffer.get( POS_BLOCK_FLAG );
   }



}
