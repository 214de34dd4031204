/*
 * Drives a calculator's link protocol for one family of devices: each public operation writes
 * request packets to the shared packet stream, waits for the matching ACK, RDY, RTS, XDP or DONE
 * replies with fixed or six-minute timeouts, and turns the payloads into configuration, directory,
 * file, flash-app or address objects. Every operation that talks to the device raises the
 * concurrent-call counter on entry and settles it in a finally block through measureQuality, which
 * also rewards success and charges failures by an operation-specific weight. Progress is reported
 * through fireEvent with one shared event object, and most operations end with throttle before
 * being marked successful. Overloads without a listener pass null to the listener versions.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSControllerImpl;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSException;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceDirectory;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileDescriptor;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.dbus.FlashFileSlot;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.dbus.exceptions.DeviceFileInaccessibleException;
import com.ti.eps.calc.dbus.exceptions.DeviceFileIncompatibleWithTarget;
import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;
import com.ti.eps.calc.dbus.exceptions.UnexpectedPacketException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see com.ti.eps.calc.dbus.DBUSController
 */
public class Ti83PlusDBUSController extends DBUSControllerImpl {
	private static final Logger LOGGER = Logger.getLogger("Ti83PlusDBUSController");
	/**
	 * One event instance is created per controller and handed to every fireEvent call, so all
	 * operations of this controller report through the same object.
	 */
	protected final DBUSProgressEvent event = new DBUSProgressEvent("");
	/**
	 * Constructor
	 */
	public Ti83PlusDBUSController(final DBUSPacketIOStream io, final DBUSDeviceHandler device) {
		super(io, device);
	}
	/**
	 * @param success whether or not the call succeeded
	 * Increase quality if successful or reduce it if not
	 */
	private void measureQuality(boolean success) {
		// Failures of the lighter operations cost a weight of 1.
		measureQuality(success, 1);
	}

	private void measureQuality(boolean success, int weight) {
		// Success adds 1 to the quality index; failure counts one more failure and subtracts the
		// weight, so a failed directory listing (weight 10) lowers the index by 10. The counter is
		// decremented in both cases, balancing the increment each operation makes on entry.
		if (success) {++qualityIndex;} else {++numFailures; qualityIndex -= weight;} --numConcurrentCalls;
	}

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#requestDeviceConfiguration(com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	@Override
	public DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener listener)throws IOException,RtsOrSendTooBigException,DBUSException {
		boolean successful = false;
		DeviceConfiguration out = null;
		try {
			++numConcurrentCalls;
			// The message embeds io's string form, so the listener sees which link the request is
			// going out on.
			fireEvent(listener,"RDC:RDC -> "+io,0.0f,event);
			io.write(DBUSPacket.RDC_PACKET);
			fireEvent(listener,"RDC:Waiting for device acknowledgement",0.2f,event);
			// The ACK reply itself carries the configuration bytes, which are parsed into the
			// device configuration object.
			final DBUSPacket response = io.expect(unitCode,DBUSCommand.ACK,10000);
			out = new Ti83PlusDeviceConfiguration(response);
			fireEvent(listener,"RDC:"+io+" -> ACK",0.99f,event);
			fireEvent(listener,"RDC:Complete",1.0f,event);
			throttle();
			successful = true;
			return out;
		} finally {
			// Runs even when io throws, so a timeout or unexpected packet is counted as a failure
			// with weight 1.
			measureQuality(successful);
		}
	}//eo requestDeviceConfiguration.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getDirectory()
	 */
	public DeviceDirectory getDirectory() throws RtsOrSendTooBigException, IOException, DBUSException {
		return getDirectory(null);
	}//eo getDirectory.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getDirectory(com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public DeviceDirectory getDirectory(final DBUSProgressListener listener)
	throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		try {
			++numConcurrentCalls;
			fireEvent(listener,"Requesting device directory", 0.0f, event);
			// The listing is a fixed exchange: request, device ACK, memory-statistics XDP, our
			// ACK, then a stream of RTS entries ended by DONE, each answered with an ACK.
			io.write(packetFactory.getGetDirectoryPacket());
			fireEvent(listener,"Waiting for device acknolegement", 0.1f, event);
			// wait for the ACK
			io.expect(unitCode,DBUSCommand.ACK,10000);
			fireEvent(listener,"Waiting for memory statistics", 0.2f, event);
			// receive memory stats
			final DBUSPacket xdpPacket = io.expect(unitCode,DBUSCommand.XDP,10000);
			fireEvent(listener,"Sending acknowledgement", 0.3f, event);
			// send the ACK
			io.write(packetFactory.getAckPacket());
			// loop while the packet is a program entry packet.
			// will end when the DONE packet arrives.
			final List<DeviceFileDescriptor> descriptors = new ArrayList<DeviceFileDescriptor>();
			double prog = 0.0;
			while(true){
				// Progress grows with the logarithm of the entries seen so far, capped at 0.7 once
				// 20 or more entries have arrived. With 2 entries: ln(3)=1.0986, /3 = 0.366, *0.7
				// = 0.256, so the event reports about 0.756.
				prog = Math.min(0.7, (Math.log(descriptors.size()+1)/3)*0.7);
				fireEvent(listener,"Waiting for next directory entry", (float)(0.5d+prog), event);
				//receive the program entry packet
				final DBUSPacket packet = io.read(10000);
				// An RTS packet is one directory entry and is recorded and acknowledged. DONE ends
				// the listing. Any other packet is acknowledged and skipped.
				if(DBUSCommand.RTS.equals(packet.getCommand())){
					descriptors.add(new Ti83PlusFileDescriptor(packet));
					io.write(packetFactory.getAckPacket());
				}else if(DBUSCommand.DONE.equals(packet.getCommand())){
					fireEvent(listener,"Sending DONE acknowledgement", 0.99f, event);
					io.write(packetFactory.getAckPacket());
					fireEvent(listener,"Complete", 1.0f, event);
					// The array and freeRAM are final locals so the anonymous directory below can
					// capture them.
					final DeviceFileDescriptor[] descs = descriptors.toArray(new DeviceFileDescriptor[descriptors.size()]);
					final ByteBuffer buff = ByteBuffer.wrap(xdpPacket.getPayload());
					buff.order(ByteOrder.LITTLE_ENDIAN);
					// The first two payload bytes are read little-endian and masked to an unsigned
					// value in 0..65535; bytes 0x34 0x12 give 0x1234 = 4660, and 0xFF 0xFF gives
					// 65535 instead of -1.
					final int freeRAM = 0x0000FFFF & buff.asShortBuffer().get();
					final DeviceDirectory dir = new DeviceDirectory(){
						public int getFreeRAM() {return freeRAM;}
						public DeviceFileDescriptor[] getFileDescriptors() {return descs;}
					};
					throttle();
					successful = true;
					return dir;
				}else{
					fireEvent(listener,"Sending acknowledgement", (float)(0.5d+prog), event);
					io.write(packetFactory.getAckPacket());
				}
			}
		} finally {
			// A failed listing costs 10 quality points because it is a multi-packet exchange.
			measureQuality(successful, 10);
		}
	}//eo getDirectory.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#deleteVariable(com.ti.eps.calc.dbus.DBUSDataType, com.ti.eps.calc.dbus.DeviceString)
	 */
	public void deleteVariable(DBUSDataType type, DeviceString name) throws RtsOrSendTooBigException, DBUSException, IOException {
		deleteVariable(type,name,null);
	}//eo deleteVariable.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#deleteVariable(com.ti.eps.calc.dbus.DBUSDataType, com.ti.eps.calc.dbus.DeviceString, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void deleteVariable(DBUSDataType type, DeviceString name, DBUSProgressListener listener) throws RtsOrSendTooBigException, DBUSException, IOException {
		boolean successful = false;
		try {
			++numConcurrentCalls;
			fireEvent(listener,"DVL:DVL -> "+io,0.25f,event);
			// Deletion needs two ACKs: one for the request and a second that can take up to six
			// minutes while the device garbage-collects.
			io.write(packetFactory.getDeleteVariablePacket(type,name));
			fireEvent(listener,"DVL:Waiting for device acknowledgement (ACK for DVI)",0.3f,event);
			io.expect(unitCode,DBUSCommand.ACK,10000);
			fireEvent(listener,"DVL:Waiting for device acknowledgement (ACK for Garbage Collect)",0.3f,event);
			io.expect(unitCode,DBUSCommand.ACK,SIX_MINUTE_TIMEOUT);
			successful = true;
		} finally {
			// Failures cost 5 points; deleteFlashApp also comes through here and shares this
			// weight.
			measureQuality(successful, 5);
		}
	}//eo deleteVariable.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#requestDeviceInformation()
	 */
	public DeviceInformation requestDeviceInformation() throws RtsOrSendTooBigException, IOException, DBUSException {
		return requestDeviceInformation(null);
	}//eo requestDeviceInformation.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#requestDeviceInformation(com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public DeviceInformation requestDeviceInformation(DBUSProgressListener listener) throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		DBUSPacket xdpPacket = null;
		try {
			++numConcurrentCalls;
			fireEvent(listener,"RDI:RDI -> "+io,0.1f,event);
			// The device answers the request with an ACK, then waits for our RDY and ACKs it
			// before sending the information XDP; skipping the RDY would leave the device waiting.
			io.write(packetFactory.getRequestDeviceInformationPacket());
			fireEvent(listener,"RDI:Waiting for device acknowledgement (ACK for RDI)",0.2f,event);
			io.expect(unitCode,DBUSCommand.ACK,10000);
			fireEvent(listener,"RDI:"+io+" -> ACK",0.3f,event);
			fireEvent(listener,"RDI:RDY -> "+io,0.4f,event);
			io.write(packetFactory.getReadyPacket());
			fireEvent(listener,"RDI:Waiting for device acknowledgement (ACK for RDY)",0.5f,event);
			io.expect(unitCode,DBUSCommand.ACK,10000);
			fireEvent(listener,"RDI:"+io+" -> ACK",0.7f,event);
			fireEvent(listener,"RDI:Waiting for device information (RDI-XDP)",0.8f,event);
			xdpPacket = io.expect(unitCode,DBUSCommand.XDP,10000);
			fireEvent(listener,"RDI:ACK -> "+io,0.9f,event);
			io.write(packetFactory.getAckPacket());
			fireEvent(listener,"RDI:Complete",1.0f,event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful, 5);
		}
		// Built after the finally block, so parsing happens only when the exchange succeeded; if
		// io threw, the exception propagates before this line.
		return new Ti83PlusDeviceInformation(xdpPacket);
	}//eo requestDeviceInformation.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#requestIOAddress()
	 */
	public byte[] requestIOAddress() throws RtsOrSendTooBigException, IOException, DBUSException {
		return requestIOAddress(null);
	}//eo requestIOAddress.

	/**
	 * @see #requestIOAddress()
	 */
	public byte[] requestIOAddress(DBUSProgressListener listener) throws IOException, RtsOrSendTooBigException, DBUSException  {
		boolean successful = false;
		DBUSPacket ioaPacket = null;
		try {
			++numConcurrentCalls;
			final DBUSPacket packet = packetFactory.getRequestIOAddressPacket();
			fireEvent(listener,"RIOA:RIOA -> "+io,0.0f, event);
			io.write(packet);

			fireEvent(listener,"RIOA:Awaiting IO Address response",0.2f, event);
			// The device answers directly with an SIOA packet instead of an ACK first; its payload
			// is the address.
			ioaPacket = io.expect(unitCode,DBUSCommand.SIOA,10000);

			fireEvent(listener,"RIOA:"+io+" -> ACK",0.7f, event);

			fireEvent(listener,"RIOA:ACK -> "+io ,0.8f, event);
			final DBUSPacket ack = packetFactory.getAckPacket();
			io.write(ack);

			fireEvent(listener,"RIOA:Complete",1.0f, event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
		// The raw payload bytes are returned without interpretation.
		return ioaPacket.getPayload();
	}//eo requestIOAddress.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendFlashApp(com.ti.eps.calc.dbus.FlashFile, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void sendFlashApp(FlashFile file, final DBUSProgressListener listener)
	throws IOException,UnexpectedPacketException,RtsOrSendTooBigException,DBUSException {

		boolean successful = false;
		// Default charge for a failed app transfer; lowered to 0 below when the failure comes from
		// the flash file itself.
		int penalty = 20;
		try {
			++numConcurrentCalls;
			fireEvent(listener,"SFA:Starting",0.0f, event);

			// Starts at the full sector size; the same array is handed to the reusable XDP packet
			// below, so filling it fills the packet payload.
			byte[] payloadBuffer =new byte[Ti83PlusConstants.FLASHAPP_SECTOR_SIZE];
			// Total sector count for the whole file, used only to scale progress events.
			int numSectors = file.getNumSectors(payloadBuffer.length);
			int totalSectorsWritten = 0;

			final int numAppPages=file.getNumSlots();

			int pageOffset;
			int sectorSize;
			byte pageNum;
			byte blockFlag = 0;

			// A single RTS packet is created once and its sector size, page, offset and flag are
			// rewritten before each sector is sent.
			final DBUSPacketRTS rts = packetFactory.getRequestToSendFlashApp((short) payloadBuffer.length,(byte) 0,(short) 16384,blockFlag);
			DBUSPacket transmitDataPacket = packetFactory.getTransmitDataPacket(payloadBuffer);
			for (pageNum=0; pageNum<numAppPages; pageNum++){
				// Each slot of the file is one app page, sent as page number pageNum starting at
				// 0.
				ByteBuffer buff = file.getSlotData(pageNum);

				// app data starts at 0x4000 within each page
				pageOffset = 16384;

				// Offsets advance by the sector length, so a page holding 2.5 sectors of size S is
				// sent at 0x4000, 0x4000+S and 0x4000+2S, the last sector being S/2 bytes.
				for(;buff.remaining()>0;pageOffset+=payloadBuffer.length){
					sectorSize=Math.min(Ti83PlusConstants.FLASHAPP_SECTOR_SIZE, buff.remaining());
					// buff.get(payloadBuffer) reads exactly the array length, so a short final
					// sector needs a smaller array, or the read would underflow. Once shrunk, the
					// array is replaced again whenever a later sector has a different size.
					if(payloadBuffer.length!=sectorSize){
						payloadBuffer = new byte[sectorSize];
						transmitDataPacket.setPayload(payloadBuffer);
					}

					rts.setSectorSize((short)sectorSize);
					rts.setPageNum(pageNum);
					rts.setPageOffset((short)pageOffset);
					rts.setBlockFlag(blockFlag);

					buff.get(payloadBuffer);

					// Per-sector handshake: RTS, device ACK, device RDY (up to six minutes), our
					// ACK, then the XDP data.
					io.write(rts);

					io.expect(unitCode,DBUSCommand.ACK,10000);
					io.expect(unitCode,DBUSCommand.RDY,SIX_MINUTE_TIMEOUT);
					io.write(packetFactory.getAckPacket());

					io.write(transmitDataPacket);

					// Only the first sector of the first page triggers this NaN-progress event,
					// since the reply to it can take long while the device makes room.
					if(pageNum==0 && pageOffset==16384){
						fireEvent(listener,"Garbage Collecting...", Float.NaN, event);
					}

					// The reply may be an ACK, or an EOR carrying an error code in its third
					// payload byte.
					final DBUSPacket packet = io.read(SIX_MINUTE_TIMEOUT);
					if(DBUSCommand.EOR.equals(packet.getCommand())){

						// Both ACKs are written before the error code is examined, whatever the
						// code turns out to be.
						io.write(packetFactory.getAckPacket());
						io.write(packetFactory.getAckPacket());

						final byte[] data = packet.getPayload();
						// The code is the third payload byte read as unsigned (0..255), or -1 when
						// the payload has fewer than 3 bytes.
						final int code = data.length<3?-1:(0x000000FF&data[2]);
						final DBUSException.DBUS_ERROR_CODE dbusCode = DBUSException.DBUS_ERROR_CODE.get(code);
						// A duplicate name is not fatal: after one more ACK from the device the
						// transfer goes on to the next sector. Every other code, mapped or not, is
						// raised as an exception.
						if(dbusCode!=null && dbusCode.equals(DBUSException.DBUS_ERROR_CODE.DUPLICATE_NAME)){
							io.expect(unitCode,DBUSCommand.ACK,SIX_MINUTE_TIMEOUT);
						}else{
							if(dbusCode==null && LOGGER.isLoggable(Level.SEVERE)) LOGGER.log(Level.SEVERE,"Failed to map "+code+" to a dbus error!");
							DBUSException.throwException(code);//<-- I sense a penalty.
						}

					}else if(!DBUSCommand.ACK.equals(packet.getCommand())){
						throw new UnexpectedPacketException("Unexpected packet "+packet);
					}//eo if EOR else if ACK else

					// Progress is sectors sent over total sectors, held at most 0.99 so 1.0 is
					// reported only on completion; e.g. 3 of 8 sectors gives 0.375.
					fireEvent(listener,"SFA:Sent sector",Math.min(0.99f, (((float)(++totalSectorsWritten))/((float)numSectors))), event);

					// No throttle after the very first sector (page 0, offset 0x4000); every later
					// sector is throttled.
					if(pageNum!=0 || pageOffset!=16384){
						throttle();
					}
				}//eo foreach sector in a slot.

			}//eo for each slot in a flash file.

			// After all pages, DONE is sent and the device must answer with an ACK or an EOR.
			io.write(packetFactory.getDonePacket());

			final DBUSPacket packet = io.expect(unitCode,DBUSCommand.ACK,SIX_MINUTE_TIMEOUT);
			if(DBUSCommand.EOR.equals(packet.getCommand())){
				//if EOR, then throw exception based on return code.

				io.write(packetFactory.getAckPacket());
				// An EOR whose payload is 3 or 5 bytes long is raised by its third byte; any other
				// length counts as an unexpected packet.
				if(packet.getPayload().length==3||packet.getPayload().length==5){
					DBUSException.throwException(packet.getPayload()[2]);
				}else{
					throw new UnexpectedPacketException("Unexpected packet "+packet);
				}

			}
			fireEvent(listener,"Complete",1.0f, event);
			successful = true;
		} catch(TIFlash.TIFlashException x){
			//If it isn't a legit flash app... don't punish for it!
			penalty = 0;
			throw x;
		} finally {
			measureQuality(successful, penalty);
		}
	}//eo sendFlashApp.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSControllerImpl#sendBaseCode(com.ti.eps.calc.dbus.FlashFile, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void sendBaseCode(final FlashFile file, final DBUSProgressListener listener)
	throws IOException, RtsOrSendTooBigException, DBUSException {

		int penalty = 20;
		boolean successful = false;
		try {
			++numConcurrentCalls;
			float prog = 0f;
			fireEvent(listener,"SOS:Starting",prog, event);

			// Unlike sendFlashApp, this array keeps its full size; short final sectors are padded
			// instead of shrinking the buffer.
			byte[] payloadBuffer =new byte[Ti83PlusConstants.BASECODE_SECTOR_SIZE];
			final int numSectors = file.getNumSectors(payloadBuffer.length);
			int totalSectorsWritten = 0;
			// Slots are taken from the iterator, so page numbers come from each slot rather than
			// from a running counter.
			Iterator<FlashFileSlot> iter = file.getSlotIterator();

			int pageOffset;
			int sectorSize;
			byte pageNum;
			byte blockFlag = 0;

			final DBUSPacketRTS rts = packetFactory.getRequestToSendBaseCode((short) payloadBuffer.length,(byte) 0,(short) 0,blockFlag);
			final DBUSPacket transmitDataPacket = packetFactory.getTransmitDataPacket(payloadBuffer);
			final String ioName = io.toString();

			while(iter.hasNext()){
				final FlashFileSlot slot = iter.next();
				pageNum=slot.getSlotNum();
				final ByteBuffer buff = slot.getData();
				// The pre- and post-data slots are sent as page 0 starting at offset 0 with block
				// flag 0x80; all other slots keep their own page number and start at 0x4000.
				final boolean boot = pageNum==FlashFile.POST_DATA_SLOT||pageNum==FlashFile.PRE_DATA_SLOT;
				final int pageOffsetStart = boot? 0 : 16384;
				final int mask = boot?0x80:0x0;
				pageNum = boot? 0 : pageNum;
				pageOffset=pageOffsetStart;

				for(;buff.remaining()>0;pageOffset+=payloadBuffer.length){
					sectorSize=Math.min(payloadBuffer.length, buff.remaining());
					final int diff = payloadBuffer.length - sectorSize;
					// On a short final sector the whole buffer is zeroed before the copy, so the
					// padding after sectorSize bytes is zeros rather than leftover data from the
					// previous sector.
					if(diff > 0 && diff < payloadBuffer.length) Arrays.fill(payloadBuffer,(byte)0);

					// The RTS always announces the full buffer length, even when fewer data bytes
					// remain.
					rts.setSectorSize((short)payloadBuffer.length);
					rts.setPageNum(pageNum);
					rts.setPageOffset((short)pageOffset);
					rts.setBlockFlag((byte)mask);

					// Copies only the remaining bytes; the rest of the buffer keeps the zero
					// padding.
					buff.get(payloadBuffer,0,sectorSize);
					transmitDataPacket.setPayload(payloadBuffer);

					io.write(rts);

					io.expect(unitCode,DBUSCommand.ACK,10000);
					io.expect(unitCode,DBUSCommand.RDY,SIX_MINUTE_TIMEOUT);
					io.write(packetFactory.getAckPacket());

					io.write(transmitDataPacket);

					// Unlike sendFlashApp, this reply is awaited for only 10 seconds.
					final DBUSPacket packet = io.read(10000);
					if(DBUSCommand.EOR.equals(packet.getCommand())){

						fireEvent(listener,"SOS:"+ioName+" -> EOR", prog, event);
						fireEvent(listener,"SOS:DONE -> "+ioName, prog, event);
						// On EOR the transfer is closed with DONE, then the third payload byte
						// (unsigned, or -1 if the payload is shorter) is raised as an exception.
						io.write(packetFactory.getDonePacket());
						final byte[] data = packet.getPayload();
						final int code = data.length<3?-1:(0x000000FF&data[2]);
						DBUSException.throwException(code);//<-- I sense a penalty.
					}else if(!DBUSCommand.ACK.equals(packet.getCommand())){
						fireEvent(listener,"SOS:"+ioName+" -> "+packet.getCommand(), prog, event);

						throw new UnexpectedPacketException(packet.toString());
					}//eo if EOR else if ACK else

					// The assignment keeps prog current so later EOR, DONE and ACK events report
					// the last reached value.
					fireEvent(listener,"SOS:Sent sector",
							(prog = Math.min(0.99f, (((float)(++totalSectorsWritten))/((float)numSectors)))),
							event);

					// Skips the throttle after sector 0x4000 of page 0; boot slots start at offset
					// 0, so their first sector is throttled.
					if(pageNum!=0||pageOffset!=16384) throttle();
				}//eo foreach sector in a slot.
			}//eo for each slot in a flash file.
			fireEvent(listener,"SOS:DONE -> "+ioName, prog, event);
			io.write(packetFactory.getDonePacket());
			io.expect(unitCode,DBUSCommand.ACK,SIX_MINUTE_TIMEOUT);
			fireEvent(listener,"SOS:"+ioName+" -> ACK", prog, event);

			// A longer pause than the plain throttle is taken after the final ACK before
			// completion is reported.
			throttle(5000);
			fireEvent(listener,"SOS:Complete",1.0f, event);
			successful = true;
		} catch(TIFlash.TIFlashException x){
			//If it isn't a garbage collect/base os send... don't punish for it!
			penalty = 0;
			throw x;
		} finally {
			measureQuality(successful, penalty);
		}
	}//eo sendBaseCode.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendFlashApp(com.ti.eps.calc.dbus.FlashFile)
	 */
	public void sendFlashApp(FlashFile flashApp) throws RtsOrSendTooBigException, IOException, DBUSException {
		sendFlashApp(flashApp,null);
	}//eo sendFlashApp.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendBaseCode(com.ti.eps.calc.dbus.FlashFile)
	 */
	public void sendBaseCode(FlashFile file) throws RtsOrSendTooBigException, IOException, DBUSException {
		sendBaseCode(file,null);
	}//eo sendBaseCode.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#setIOAddress(byte[])
	 */
	public void setIOAddress(final byte[] data, DBUSProgressListener listener) throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		try {
			++numConcurrentCalls;
			// One SIOA packet carrying the given bytes, acknowledged once by the device.
			final DBUSPacket sioa = packetFactory.getSetIOAddressPacket(data);
			io.write(sioa);
			io.expect(unitCode,DBUSCommand.ACK,10000);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
	}//eo setIOAddress.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#setIOAddress(byte[])
	 */
	public void setIOAddress(byte[] data) throws RtsOrSendTooBigException, IOException, DBUSException {
		setIOAddress(data,null);
	}//eo setIOAddress.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#executeProgram(com.ti.eps.calc.dbus.DeviceString, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void executeProgram(DeviceString programName, DBUSProgressListener listener) throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		try {
			++numConcurrentCalls;
			if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Entering executeProgram("+programName+", "+listener+")");
			DBUSDataType dataType;
			// Both string kinds map to the same PROGRAM data type; any other kind is rejected
			// inside the try, so the rejection is still counted as a failure of weight 1.
			if(programName instanceof TokenString){
				dataType = DBUSDataType.find(unitCode,DBUSDataType.PROGRAM);
			}else if(programName instanceof FontString){
				dataType = DBUSDataType.find(unitCode,DBUSDataType.PROGRAM);
			}else{
				throw new IllegalArgumentException("programName must be a token or font string");
			}

			final DBUSPacket epl = packetFactory.getExecuteProgramLinkPacket(dataType,programName);
			fireEvent(listener,"Sending execute program command (EPL)", 0f, event);
			io.write(epl);
			fireEvent(listener,"Waiting for device acknowledgment (ACK for EPL)", 0f, event);
			io.expect(unitCode,DBUSCommand.ACK,10000);
			// Only for this exact unit code does the device send a second ACK once the program has
			// run; other unit codes end after the first ACK.
			if(unitCode.equals(Ti83PlusConstants.UNIT_CODE)){
				fireEvent(listener,"Waiting for device to acknowledge program was executed (ACK for execute)", 0f, event);
				io.expect(unitCode,DBUSCommand.ACK,10000);
			}
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
	}//eo executeProgram.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#executeProgram(com.ti.eps.calc.dbus.DeviceString)
	 */
	public void executeProgram(DeviceString programName) throws RtsOrSendTooBigException, IOException, DBUSException {
		executeProgram(programName,null);
	}//eo executeProgram.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendKeys(int[], com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void sendKeys(final int[] keyCodes, DBUSProgressListener listener)
	throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		try {
			++numConcurrentCalls;
			// An empty array sends nothing, but still fires Complete, throttles and counts as
			// success.
			final int len = keyCodes.length;
			for(int i=0;i<len; ++i){
				final int key = keyCodes[i];
				// Only the low 8 bits of each key code are sent; 0x105 is sent as 0x05.
				final DBUSPacket packet = packetFactory.getSendKeyPacket((byte)key);
				// Progress is the step's fraction scaled by key position; with 4 keys, key 2
				// reports 0.1, 0.325 and 0.425.
				fireEvent(listener,"Sending key", 0.2f / len * i, event);
				io.write(packet);

				fireEvent(listener,"Waiting for device acknowledgement of receipt.", 0.65f / len * i, event);
				// Each key needs two ACKs: one for receipt and one after the device has displayed
				// the result.
				io.expect(unitCode,DBUSCommand.ACK,10000);

				fireEvent(listener,"Waiting for device acknowledgement of display.", 0.85f / len * i, event);
				io.expect(unitCode,DBUSCommand.ACK,10000);
			}//eo for each key.

			fireEvent(listener,"Complete", 1f, event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
	}//eo sendKeys.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendKeys(int[])
	 */
	public void sendKeys(int[] keyCodes) throws RtsOrSendTooBigException, IOException, DBUSException {
		sendKeys(keyCodes,null);
	}//eo sendKeys.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendDataObject(com.ti.eps.calc.dbus.DeviceFile)
	 */
	public void sendDataObject(DeviceFile file) throws RtsOrSendTooBigException, IOException, DBUSException {
		sendDataObject(file,null);
	}//eo sendDataObject.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#sendDataObject(com.ti.eps.calc.dbus.DeviceFile, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void sendDataObject(DeviceFile file,DBUSProgressListener listener)
	throws IOException, RtsOrSendTooBigException, DBUSException {
		// Checked before the try, so a wrong file type throws without touching the call counter or
		// quality index.
		if(!(file instanceof Ti83PlusDeviceFile)) throw new IllegalArgumentException("file must be a TI-83Plus family data file");
		boolean successful = false;
		final Ti83PlusDeviceFile destFile = (Ti83PlusDeviceFile)file;
		try {
			++numConcurrentCalls;
			fireEvent(listener,"Sending request to send file (SEND)", 0.1f, event);
			io.write(packetFactory.getSendDataObjectPacket(destFile));

			fireEvent(listener,"Waiting for device acknowledgment (ACK for SEND)", 0.2f, event);
			io.expect(unitCode,DBUSCommand.ACK,10000);

			// The inner finally sends DONE whenever the SEND request was acknowledged, even if the
			// RDY wait, the data send or its ACK fails, so the device leaves the transfer before
			// the exception propagates.
			try {
				fireEvent(listener,"Waiting for the device to be ready to receive the file (RDY)", 0.5f, event);
				final DBUSPacket packet = io.expect(unitCode,DBUSCommand.RDY,10000);
				// The reply is checked for EOR, which means the device refused the file; that is
				// raised as incompatible with the target.
				if(DBUSCommand.EOR.equals(packet.getCommand())){
					//if EOR, the device rejected the file.
					throw new DeviceFileIncompatibleWithTarget(packet.toString());
				}

				fireEvent(listener,"Sending acknowledgment (ACK for RDY)", 0.55f, event);
				io.write(packetFactory.getAckPacket());

				fireEvent(listener,"Sending file contents (XDP)", 0.6f, event);
				// The whole data block goes in a single XDP; no splitting into sectors is done
				// here.
				io.write(packetFactory.getTransmitDataPacket(destFile.getDatablock()));

				fireEvent(listener,"Waiting for device acknowledgment (ACK for XDP)", 0.8f, event);
				io.expect(unitCode,DBUSCommand.ACK,10000);
			} finally {
				fireEvent(listener,"Waiting for send file completion (DONE)", 0.9f, event);
				io.write(packetFactory.getDonePacket());
			}

			fireEvent(listener,"Complete", 1f, event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
	}//eo sendDataObject.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getDataObject(com.ti.eps.calc.dbus.DBUSDataType, com.ti.eps.calc.dbus.DeviceString)
	 */
	public DeviceFile getDataObject(final DBUSDataType dataType, final DeviceString name)
	throws RtsOrSendTooBigException, IOException, DBUSException {
		return getDataObject(dataType,name,null);
	}//eo getDataObject.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getDataObject(com.ti.eps.calc.dbus.DBUSDataType, com.ti.eps.calc.dbus.DeviceString, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public DeviceFile getDataObject(DBUSDataType dataType, DeviceString name,final DBUSProgressListener listener)
	throws IOException, RtsOrSendTooBigException, DBUSException {
		boolean successful = false;
		DeviceFile file = null;
		try {
			++numConcurrentCalls;

			fireEvent(listener,"Sending request for file (GET)", 0.05f, event);
			io.write(packetFactory.getGetDataObjectPacket(dataType,name));

			fireEvent(listener,"Waiting for device acknowledgment (ACK for GET)", 0.10f, event);
			io.expect(unitCode,DBUSCommand.ACK,10000);

			fireEvent(listener,"Waiting for file information (RTS)", 0.20f, event);
			DBUSPacket packet = io.expect(unitCode,DBUSCommand.RTS,10000);
			// An EOR in place of the RTS means the object cannot be read; the exchange is closed
			// with DONE before the exception is thrown.
			if(DBUSCommand.EOR.equals(packet.getCommand())){
				fireEvent(listener,"Sending ACK after EOR", 0.90f, event);
				io.write(packetFactory.getDonePacket());
				fireEvent(listener,"Getting complete with EOR", 1.0f, event);
				throw new DeviceFileInaccessibleException(packet.toString());
			}
			// The RTS header supplies the archived flag, name and version applied to the file
			// built below.
			final Ti83PlusFileDescriptor descriptor = new Ti83PlusFileDescriptor(packet);

			fireEvent(listener,"Sending acknowledgement of file information (ACK for RTS)", 0.30f, event);
			io.write(packetFactory.getAckPacket());

			fireEvent(listener,"Sending ready for file (RDY)", 0.40f, event);
			io.write(packetFactory.getReadyPacket());

			fireEvent(listener,"Waiting for device acknowledgment (ACK for RDY)", 0.50f, event);
			io.expect(unitCode,DBUSCommand.ACK,10000);

			fireEvent(listener,"Waiting for file data (XDP)", 0.60f, event);
			// The single XDP payload is the complete data block of the object.
			packet = io.expect(unitCode,DBUSCommand.XDP,10000);

			file = new Ti83PlusDeviceFile(dataType);
			file.setArchived(descriptor.isArchived());
			file.setDatablock(packet.getPayload());
			file.setName(descriptor.getName());
			file.setVersion(descriptor.getVersion());


			fireEvent(listener,"Sending acknowledgment for file data (ACK for XDP)", 0.90f, event);
			io.write(packetFactory.getAckPacket());

			fireEvent(listener,"Complete", 1.0f, event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
		return file;
	}//eo getDataObject.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#deleteFlashApp(com.ti.eps.calc.dbus.DeviceString)
	 */
	public void deleteFlashApp(DeviceString name)
	throws RtsOrSendTooBigException, DBUSException, IOException {
		deleteFlashApp(name,null);
	}//eo deleteFlashApp.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#deleteFlashApp(com.ti.eps.calc.dbus.DeviceString, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public void deleteFlashApp(DeviceString name, final DBUSProgressListener listener)
	throws RtsOrSendTooBigException, DBUSException, IOException {
		// Deleting an app is a variable deletion with the internal flash-app data type, so it uses
		// the same two-ACK exchange and failure weight 5.
		deleteVariable(Ti83PlusConstants.DATA_TYPE_FLASHAPP_INTERNAL,name,listener);
	}//eo deleteFlashApp.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getFlashApp(com.ti.eps.calc.dbus.DeviceString)
	 */
	public FlashFile getFlashApp(final DeviceString appName)
	throws RtsOrSendTooBigException, DBUSException, IOException {
		return getFlashApp(appName,null);
	}//eo getFlashApp.

	/**
	 * @see com.ti.eps.calc.dbus.DBUSController#getFlashApp(com.ti.eps.calc.dbus.DeviceString, com.ti.eps.calc.dbus.DBUSProgressListener)
	 */
	public FlashFile getFlashApp(final DeviceString appName, final DBUSProgressListener listener)
	throws RtsOrSendTooBigException, DBUSException, IOException {
		boolean successful = false;
		FlashFile flashFile = null;
		final List<FlashFileSlot> pages = new ArrayList<FlashFileSlot>();

		// Tracks the page of the slot being filled; the first sector always creates a slot because
		// page starts as null.
		byte appPage = 0x00;
		FlashFileSlot page = null;
		try {
			++numConcurrentCalls;

			fireEvent(listener,"Sending request for app (GET)", 0.05f, event);
			io.write(packetFactory.getGetFlashObjectPacket(Ti83PlusConstants.DATA_TYPE_FLASHAPP, appName));

			fireEvent(listener,"Waiting for device acknowledgment (ACK for GET)", 0.10f, event);
			io.expect(unitCode,DBUSCommand.ACK,10000);

			fireEvent(listener,"Waiting for file information (RTS)", 0.20f, event);
			DBUSPacket packet = io.expect(unitCode,DBUSCommand.RTS,10000);

			byte pageNum;
			short pageOffset;
			byte flag;
			short sectorSize;

			boolean done;
			do{
				// Every RTS describes one sector: its page, offset within the page, block flag and
				// size.
				Ti83PlusDBUSPacketRTS rts = new Ti83PlusDBUSPacketRTS(packet);
				pageNum = rts.getPageNum();
				pageOffset = rts.getPageOffset();
				flag = rts.getBlockFlag();
				sectorSize = rts.getSectorSize();

				fireEvent(listener,"Sending acknowledgement of file information (ACK for RTS)", 0.30f, event);
				io.write(packetFactory.getAckPacket());

				fireEvent(listener,"Sending ready for file (RDY)", 0.40f, event);
				io.write(packetFactory.getReadyPacket());

				fireEvent(listener,"Waiting for device acknowledgment (ACK for RDY)", 0.50f, event);
				io.expect(unitCode,DBUSCommand.ACK,10000);

				fireEvent(listener,"Waiting for file data (XDP)", 0.60f, event);
				// Each sector needs: our ACK for the RTS, our RDY, the device ACK, then the XDP
				// data, which we acknowledge.
				packet = io.expect(unitCode,DBUSCommand.XDP,10000);

				final byte[] payload = packet.getPayload();

				if(LOGGER.isLoggable(Level.FINE)){LOGGER.fine("Received page="+pageNum+" offset="+pageOffset+" offset=0x"+Integer.toHexString(pageOffset & 0xFFFF)+" flag="+flag+" size="+sectorSize+" length="+packet.getLength());}

				fireEvent(listener,"Sending acknowledgment for file data (ACK for XDP)", 0.90f, event);
				io.write(packetFactory.getAckPacket());

				// The packet after each sector decides the loop: another RTS starts the next
				// sector, anything else ends it.
				packet = io.read(10000);
				done = packet.getCommand() != DBUSCommand.RTS;

				// Consecutive sectors with the same page share one slot; a change of page starts a
				// new slot whose start address is that sector's offset. Sectors on page 0 at
				// 0x4000 and 0x4000+n, then page 1 at 0x4000, give two slots, both starting at
				// 0x4000.
				if(pageNum!=appPage){
					appPage = pageNum;
					page = null;
				}//eo end of that page.
				if(page==null){
					page = new FlashFileSlot(appPage);
					page.setStartAddress(pageOffset);
					pages.add(page);
				}
				page.append(payload);
			} while (!done);

			// The packet ending the loop must be DONE; anything else means sectors are missing and
			// the final ACK is not sent.
			if(done && packet.getCommand()!=DBUSCommand.DONE){
				throw new DBUSException("Did not receive the entire app");
			}

			io.write(packetFactory.getAckPacket());

			if(LOGGER.isLoggable(Level.FINE)){
				LOGGER.fine("Received app "+appName.toAscii()+" with "+pages.size()+" page(s)");
			}
			// Each slot is completed only after all its payloads have been appended, before the
			// pages are wrapped in the flash file.
			for(FlashFileSlot p : pages){
				p.complete();
				if(LOGGER.isLoggable(Level.FINE)){
					LOGGER.fine("Page "+p.getSlotNum()+" starts at address "+p.getStartAddress()+" or 0x"+Integer.toHexString(p.getStartAddress()));
				}
			}

			flashFile = new FlashFile(appName, pages);

			fireEvent(listener,"Complete", 1.0f, event);
			throttle();
			successful = true;
		} finally {
			measureQuality(successful);
		}
		return flashFile;
	}//eo getFlashApp.

}//eo class
