package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;
import com.ti.eps.calc.dbus.exceptions.TimeoutException;
import com.ti.eps.calc.dbus.exceptions.UnexpectedPacketException;

import java.io.IOException;

/**
 * Defines the methods for communicating over DBUS with the calculator.  All device specific commands are
 * included since most functionality is the same.
 *
 */
public interface DBUSController {
	
	public static final int TWO_SECOND_TIMEOUT = 2 * 1000;
	public static final int SIX_SECOND_TIMEOUT = 10000;
	/**
	 * 6 * 60 * 1000 = 360000, which is six minutes when read as milliseconds.
	 */
	public static final int SIX_MINUTE_TIMEOUT = 6 * 60 * 1000;
	
	/**
	 * Same as getDeviceCode(DBUSProgressListener) with no listener, so no progress events are
	 * fired.
	 */
	public DBUSDeviceCode getDeviceCode() throws IOException, RtsOrSendTooBigException, DBUSException;
	
	/**
	 * Retrieves the device code performing a device configuration packet request if necessary.
	 * @return The device code.
	 * @throws IOException If some IO error occurs.
	 * @throws RtsOrSendTooBigException If the packet is too large.
	 */
	public DBUSDeviceCode getDeviceCode(DBUSProgressListener l) throws RtsOrSendTooBigException, IOException, DBUSException;
	
	/**
	 * Sends a Device Configuration packet to request the device configuration.
	 * @return The device configuration.
	 * @throws IOException If some IO error occurs.
	 * @throws RtsOrSendTooBigException If the packet is too large.
	 */
    public DeviceConfiguration requestDeviceConfiguration() throws IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Requests the device configuration from the device.
     * @param l The progress listener to update.  Some events will have a step.
     * @return The device configuration.
     * @throws IOException If some IO error occurs.
     * @throws RtsOrSendTooBigException If the packet is too large.
     */
    public DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
	 * Send an empty device information packet.  Returns the device information packet sent by the device.
	 * @return The information received from the device.
	 * @throws RtsOrSendTooBigException If the packet is too big.
	 * @throws IOException If some IO error occurs.
	 */
    public DeviceInformation requestDeviceInformation() throws RtsOrSendTooBigException, IOException, DBUSException;

    /**
     * Send an empty device information packet and returns the result.
     * @param l The progress listener to update.
	 * @return The information received from the device.
	 * @throws IOException If some IO error occurs.
	 */
    public DeviceInformation requestDeviceInformation(DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;

    /**
	 * Send an empty io address packet and returns the user's IO address.
	 * @return The pointer and checksum.
	 * @throws UnexpectedPacketException - If the expected packet was not received.
	 * @throws RtsOrSendTooBigException - If the packet is too big.
	 * @throws IOException - If some IO error occurs.
	 */
    public byte[] requestIOAddress() throws RtsOrSendTooBigException, IOException, DBUSException;

    /**
	 * Send an empty io address packet and returns the user's IO address.
	 * @param l The progress listener to update.
	 * @return The pointer and checksum.
	 * @throws IOException - If some IO error occurs.
	 * @throws UnexpectedPacketException - If the expected packet was not received.
	 * @throws RtsOrSendTooBigException - If the packet is too big.
	 */
    public byte[] requestIOAddress(DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;

    /**
     * Sets the io address.  The argument should come from requestIOAddress().
     * @param ioaddress The io address.
     * @throws IOException - If an IO error occurs.
     * @throws UnexpectedPacketException - If the expected packet was not received.
     * @throws RtsOrSendTooBigException - If the packet is too big.
     */
    public void setIOAddress(byte[] ioaddress) throws RtsOrSendTooBigException, IOException, DBUSException;

    /**
     * Sets the io address.  The argument should come from requestIOAddress().
     * @param ioaddress The io address.
     * @param l The progress listener to update.
     * @throws UnexpectedPacketException - If the expected packet was not received.
     * @throws RtsOrSendTooBigException - If the packet is too big.
     * @throws IOException - If an IO error occurs.
     */
    public void setIOAddress(byte[] ioaddress, DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Sends a packet requesting the directory and parses the response.
     * @return The device directory.
     * @throws IOException If some IO error occurs.
     * @throws RtsOrSendTooBigException If the packet is too large.
     * @throws UnexpectedPacketException If the response was not a directory.
     */
    public DeviceDirectory getDirectory() throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Sends a packet requesting the directory and parses the response.
     * @param l The progress listener to update.
     * @return The device directory.
     * @throws IOException If some IO error occurs.
     * @throws TimeoutException If the parsing takes too long.
     * @throws RtsOrSendTooBigException If the packet is too large.
     */
    public DeviceDirectory getDirectory(DBUSProgressListener l) throws TimeoutException, IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Sends the specified flash app to the device.
     * @param flashApp The flash app to send.
     * @throws RtsOrSendTooBigException If the packet is too large.
     * @throws IOException If some IO error occurs.
     * @throws OSVersionNotFoundException If the os version could not be determined.
     */
    public void sendFlashApp(FlashFile flashApp) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Sends the specified flash app to the device.
     * @param flashApp The flash app to send.
     * @param l The progress listener to update.
     * @throws TIFlash.TIFlashException If the flash is not supported.
     * @throws IOException If some IO error occurs.
     * @throws OSVersionNotFoundException If the os version could not be determined.
     * @throws RtsOrSendTooBigException If the packet is too large.
     */
    public void sendFlashApp(FlashFile flashApp, DBUSProgressListener l) throws TIFlash.TIFlashException, IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Deletes the specified flash app from the device.
     * @param appName The name of the app to remove.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the transmit size is too big.
     */
    public void deleteFlashApp(DeviceString appName) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Deletes the specified flash app from the device.
     * @param appName The name of the app to remove.
     * @param l The progress listener to update.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the transmit size is too big.
     */
    public void deleteFlashApp(DeviceString appName, DBUSProgressListener l) throws RtsOrSendTooBigException, IOException, DBUSException;
	
    /**
     * Get a flash app from the device.  This does not download the pages of the app.
     * @param appName The name of the app deviceString to save.
	 *@throws RtsOrSendTooBigException If an error occurs sending the data.
	 * @throws IOException If an IO error occurs.
     */
    public FlashFile getFlashApp(DeviceString appName) throws RtsOrSendTooBigException, IOException, DBUSException;    

    /**
     * Get a flash app from the device.  This does not download the pages of the app.  If requested pages will
     * be returned to the progress listener per page.
     * @param appName The name of the app deviceString to save.
     * @param l The progress listener to update.
	 *@throws RtsOrSendTooBigException If an error occurs sending the data.
	 * @throws IOException If an IO error occurs.
     */
    public FlashFile getFlashApp(DeviceString appName, DBUSProgressListener l) throws RtsOrSendTooBigException, IOException, DBUSException;    
    
    /**
     * Sends a reset and the specified base code to reset the calculator.
     * @param baseCode The base code file to send.
     * @throws TIFlash.TIFlashException If the flash is not supported.
     * @throws IOException If any IO error occurs.
     * @throws UnexpectedPacketException If an unexpected packet is received.
     * @throws RtsOrSendTooBigException If an error occurs sending the data.
     */
    public void sendBaseCode(FlashFile baseCode) throws TIFlash.TIFlashException, UnexpectedPacketException, RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Sends a reset and the specified base code to reset the calculator.
     * @param baseCode The base code file to send.
     * @param l The progress listener to update.
     * @throws TIFlash.TIFlashException If the flash is not supported.
     * @throws IOException If any IO error occurs.
     * @throws UnexpectedPacketException If an unexpected packet is received.
     * @throws RtsOrSendTooBigException If an error occurs sending the data.
     */
    public void sendBaseCode(FlashFile baseCode, DBUSProgressListener l) throws TIFlash.TIFlashException, UnexpectedPacketException, IOException, RtsOrSendTooBigException, DBUSException;
	
    /**
     * Executes the program (using send function constant) with the given file.  Returns when the program
     * has completed execution.
     * @param command The command to execute.
     * @throws RtsOrSendTooBigException If an error occurs sending the data.
     * @throws IOException If an IO error occurs.
     * @throws UnexpectedPacketException If an unexpected packet is received.
     * @throws DBUSException If a non-zero error code is returned.
     */
    public void executeProgram(DeviceString command) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Executes the program (using send function constant) with the given file.  Returns when the program
     * has completed execution.
     * @param command The command to execute.
     * @param l The progress listener to update.
     * @throws IOException If an IO error occurs.
     * @throws UnexpectedPacketException If an unexpected packet is received.
     * @throws RtsOrSendTooBigException If an error occurs sending the data.
     * @throws DBUSException If a non-zero error code is returned.
     */
    public void executeProgram(DeviceString command, DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;

    /**
     * Attempts to physically send the keys stored in the array to the calculator.
     * @param keys The keys to send.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the computer is too slow.
     * @throws RequestFailedException If the request fails.
     */
    public void sendKeys(int[] keys) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Attempts to physically send the keys stored in the array to the calculator.
     * @param keys The keys to send.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the computer is too slow.
     * @throws RequestFailedException If the request fails.
     */
    public void sendKeys(int[] keys, DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Deletes the specified variable from the device.
     * @param type The variable type.
     * @param name The name of the variable.
     * @throws RequestFailedException If the request fails.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the message is too large.
     */
    public void deleteVariable(DBUSDataType type, DeviceString name) throws RtsOrSendTooBigException, DBUSException, IOException;
    
    /**
     * Deletes the specified variable from the device.
     * @param type The variable type.
     * @param name The name of the variable.
     * @param l The progress listener to update.
     * @throws RequestFailedException If the request fails.
     * @throws IOException If an IO error occurs.
     * @throws RtsOrSendTooBigException If the message is too large.
     */
    public void deleteVariable(DBUSDataType type, DeviceString name, DBUSProgressListener l) throws RtsOrSendTooBigException, DBUSException, IOException;
 
    /**
	 * Sends the given file object to the machine.
     * @param objectFile The object to send.
	 *@throws RtsOrSendTooBigException If an error occurs sending the data.
	 * @throws IOException If an IO error occurs.
     */
    public void sendDataObject(DeviceFile objectFile) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
	 * Sends the given file object to the machine.
     * @param objectFile The object to send.
     * @param l The progress listener to update.
	 *@throws RtsOrSendTooBigException If an error occurs sending the data.
	 * @throws IOException If an IO error occurs.
     */
    public void sendDataObject(DeviceFile objectFile, DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
    
    /**
     * Retrieves the specified data object and parses it to an InternalFile.  The type may be needed
     * to distinguish between two variables with the same name but different types.
     * @param name The variable deviceString.
     * @param type The variable type.
     * @return The internal file.
     * @throws IOException If any error occurs.
     * @throws RtsOrSendTooBigException If the request is too large.
     * @throws ParseException If the file format is bad.
     */
    public DeviceFile getDataObject(DBUSDataType type, DeviceString name) throws RtsOrSendTooBigException, IOException, DBUSException;
    
    /**
     * Retrieves the specified data object and parses it to an InternalFile.  The type may be needed
     * to distinguish between two variables with the same name but different types.
     * @param name The variable deviceString.
     * @param type The variable type.
     * @param l The progress listener to update.
     * @return The internal file.
     * @throws IOException If any error occurs.
     * @throws RtsOrSendTooBigException If the request is too large.
     * @throws ParseException If the file format is bad.
     */
    public DeviceFile getDataObject(DBUSDataType type, DeviceString name, DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
}
