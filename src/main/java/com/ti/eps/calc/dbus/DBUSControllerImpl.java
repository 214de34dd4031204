package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.RtsOrSendTooBigException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains implementations for many of the DBUSController requests.
 *
 */
public abstract class DBUSControllerImpl implements DBUSController {
	
	private static final Logger LOGGER = Logger.getLogger("DBUSCommander");
	
	protected static final int THROTTLE_FACTOR = 0;
	protected static final int MIN_THROTTLE_VALUE = 4;
	protected static final int MIN_THROTTLE_TIME = 25;
	/**
	 * These counters are static, so every controller in the JVM shares them, and resetThrottle
	 * clears them for all of them at once.
	 */
	protected static int numConcurrentCalls = 0;
	protected static int numFailures = 0;
	protected static int qualityIndex = 0;
	protected final DBUSDeviceCode unitCode;
	protected static int lastSleepTime = 0;
	
	protected DBUSPacketIOStream io;
	protected DBUSPacketFactory packetFactory;
 
	/**
	 * The packet factory and device code are taken from the handler once and never change
	 * afterwards.
	 */
	public DBUSControllerImpl(final DBUSPacketIOStream io, final DBUSDeviceHandler deviceHandler){
		this.io = io;
		packetFactory = deviceHandler.getPacketFactory();
		this.unitCode = deviceHandler.getDeviceCode();
	}

    /**
     * Resets the throttle timer so that it won't sleep for the first request.
     */
    public static void resetThrottle(){
        numConcurrentCalls = 0;
        numFailures = 0;
        qualityIndex = 0;
        lastSleepTime = 0;
    }
	
	//Many subclasses can use this, but if they don't, they will override it
	@Override
    public DeviceConfiguration requestDeviceConfiguration() throws IOException, RtsOrSendTooBigException, DBUSException{
        // A null listener means the request runs without firing any progress events.
        return requestDeviceConfiguration(null);
    }
	
	@Override
    public abstract DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException;
	
	@Override
    public DBUSDeviceCode getDeviceCode() throws IOException, RtsOrSendTooBigException, DBUSException{
        return getDeviceCode(null);
    }
	
	@Override
    public DBUSDeviceCode getDeviceCode(final DBUSProgressListener l) throws IOException, RtsOrSendTooBigException, DBUSException{
        // The configuration reply is discarded; the value returned is always the code fixed at
        // construction, so this call is made only for its side effects on the device.
        requestDeviceConfiguration(l);
        return unitCode;
    }

	/**
	 * Assists in firing DBUSProgressEvents.
	 * @param l The listener to fire events to.
	 * @param description The description.
	 * @param value The value
	 * @return The specified event.
	 */
	protected static final DBUSProgressEvent fireEvent(final DBUSProgressListener l, final String description, final float value, DBUSProgressEvent event){
		// Logging happens even when there is no listener.
		if (LOGGER.isLoggable(Level.FINE)) {
	        LOGGER.fine(description);
	    }
		if (l != null) {
	        // Passing back the event from an earlier call reuses one object for a whole operation;
	        // the range is always reset to 0 to 1, so value is a fraction.
	        if (event == null) {
	            event = new DBUSProgressEvent(description, 0, 1, value);
	        }else {
	            event.setDescription(description);
	            event.setMin(0);
	            event.setMax(1);
	            event.setValue(value);
	        }
	        l.dbusProgressChanged(event);
	    }
		// With no listener, no event is created, and the incoming event, possibly null, is
		// returned unchanged.
		return event;
	}
	
	/**
	 * Throttle hook; currently applies no delay.
	 */
	protected static final void throttle(){
		throttle(0);
	}
	
	/**
	 * Throttle hook; currently applies no delay and only resets the last sleep time.
	 * @param elapsedTime The time already taken for the task.
	 */
	protected static final void throttle(final int elapsedTime){
		lastSleepTime = 0;
	}
	
	public static final int getLastSleepTime() {
		return lastSleepTime;
	}
	
	public static final int getNumConcurrentCalls() {
		return numConcurrentCalls;
	}
	
	public static final int getNumFailures() {
		return numFailures;
	}
	
	public static int getQualityIndex() {
		return qualityIndex;
	}
}
