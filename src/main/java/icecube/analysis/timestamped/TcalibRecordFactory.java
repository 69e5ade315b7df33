/*
 * Reads time-calibration records from a byte stream: an 8-byte DOM id, a 2-byte little-endian
 * format code, then a body whose size the code selects. These are packed into one array that
 * Rev1TcalibRecord decodes little-endian. For the GPS format, GPSTcalibRecord then decodes a text
 * day-and-time stamp, a quality byte and a sync time.
 */
package icecube.analysis.timestamped;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A factory for creating TcalibRecord instances.  The primary
 * function is to hide the implementation details of TcalibRecord,
 * allowing for future modifications and improvements in
 * implementation.
 */
public class TcalibRecordFactory implements RecordFactory {

    private InputStream is;
    
    public static TcalibRecordFactory getTcalibRecordFactory(InputStream is) {
	return new TcalibRecordFactory(is);
    }

    public TcalibRecordFactory(InputStream is) {
	this.is = is;
    }
    
    public Record parseRecord() throws IOException, RecordFormatException {
	return parseTcalibRecord();
    }
    
    public TcalibRecord parseTcalibRecord() throws IOException, RecordFormatException {
		
	byte[] domid = new byte[8];
	int dret = is.readNBytes(domid, 0, domid.length);
	
	byte[] calcb = new byte[2];
	int cret = is.readNBytes(calcb, 0, calcb.length);
	ByteBuffer b = ByteBuffer.wrap(calcb);
	b.order(ByteOrder.LITTLE_ENDIAN);
	short calcFormat = b.getShort();
	 
	
	int dlen;
	// Any code other than 0x146 gets the 290-byte layout, so unknown codes are not rejected.
	if(calcFormat == 0x146) dlen = 324; // GPS tcal
	else dlen = 290; // old tcal
	byte[] data = new byte[dlen];
	
	int ret = is.readNBytes(data, 0, data.length);
	// Null is returned whenever the body read yields nothing, even if the id and format were read.
	if (ret==0) return null;
	if (ret < data.length || dret < domid.length || cret < calcb.length) throw new RecordFormatException("Found bad record");

	// Bytes 0-7 hold the id, 8-9 the format, then the body; the non-GPS array is 300 bytes, all of
	// which Rev1TcalibRecord consumes.
	byte[] outdata = new byte[data.length+10];
	for(int i=0; i<8; i++){
	    outdata[i] = domid[i];
	}
	for(int i=0; i<2; i++){
	    outdata[i + 8] = calcb[i];
	}
	if(calcFormat != 0x146){
	    for(int i=0; i<data.length; i++){
		    outdata[i + 10] = data[i];
	    }
	} else {
	    // Drops the first 12 GPS body bytes, moving the rest to bytes 10-321 and leaving the last
	    // 12 zero.
	    for(int i=12; i<data.length; i++){
		    outdata[i - 2] = data[i];
	    }
	}
	
	ByteBuffer lBuf = ByteBuffer.wrap(outdata);

	// Underflow or non-numeric GPS time text ends in a RecordFormatException below.
	try {
	if(calcFormat != 0x146)
	    return new Rev1TcalibRecord(lBuf);
	else
	    return new GPSTcalibRecord(lBuf);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RecordFormatException("Found bad record");
	} 
    }
    /**
     * Reads the GPS fields from where the superclass decode stopped, so the buffer needs at least
     * 322 bytes.
     */
    private class GPSTcalibRecord extends Rev1TcalibRecord {
	private int gpsSeconds;
	private byte gpsQualityByte;
	private long dorGpsSyncTime;
	public GPSTcalibRecord(ByteBuffer bb) {
	    super(bb);
	    int days = 0;
	    int hours = 0;
	    int minutes = 0; 
	    int seconds = 0;
	    bb.get(); // A space char
	    char[] dayCharArray = new char[3];
	    dayCharArray[0] = (char)bb.get();
	    dayCharArray[1] = (char)bb.get();
	    dayCharArray[2] = (char)bb.get();
 	    String daysStr = new String(dayCharArray);
	    days = new Integer(daysStr).intValue();
	    bb.get();
	    char[] hourCharArray = new char[2];
	     hourCharArray[0] = (char)bb.get();
	     hourCharArray[1] = (char)bb.get();
 	    String hoursStr = new String(hourCharArray);
	    hours = new Integer(hoursStr).intValue();
	    bb.get();
	    char[] minuteCharArray = new char[2];
	    minuteCharArray[0] = (char)bb.get();
	    minuteCharArray[1] = (char)bb.get();
	    String minutesStr = new String(minuteCharArray);
	    minutes = new Integer(minutesStr).intValue();
	    bb.get();
	    char[] secondCharArray = new char[2];
	    secondCharArray[0] = (char)bb.get();
	    secondCharArray[1] = (char)bb.get();
 	     String secondsStr = new String(secondCharArray);
	    seconds = new Integer(secondsStr).intValue();
	    
	    // Example: 123, 04, 05, 06 gives 123*86400 + 4*3600 + 5*60 + 6 = 10641906.
	    gpsSeconds = days * 24 * 60 * 60 + hours * 60 * 60 + minutes * 60 + seconds ;
	    gpsQualityByte = bb.get();
	    // Only the sync time is big-endian.
	    bb.order(ByteOrder.BIG_ENDIAN);
	    dorGpsSyncTime = bb.getLong();
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	}
	public int getGpsSeconds() {
	    return gpsSeconds;
	}
	public byte getGpsQualityByte() {
	    return gpsQualityByte;
	}
	public long getDorGpsSyncTime() {
	    return dorGpsSyncTime;
	}
    }
    
    /**
     * Reads exactly 300 bytes: the id, 4 skipped bytes, two DOR times, 64 DOM samples, two DOM
     * times, 64 DOR samples.
     */
    private class Rev1TcalibRecord implements TcalibRecord {
 	private long drt, dmr, dmt, drr;
	private short[] dmw, drw;
	private String domId;
	private byte[] binData;
	
	public Rev1TcalibRecord(ByteBuffer bb) {
	    
	    // Absolute gets leave the position at 0 for the decode below.
	    binData = new byte[bb.limit()];
	    for (int i=0; i<bb.limit(); i++) {
		binData[i] = bb.get(i);
	    }

	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    
	    // Ids longer than 12 hex digits stay unpadded.
	    domId = Long.toHexString(bb.getLong());
	    while(domId.length()<12) {
		domId = "0"+domId;
	    }
	    int numSamples = 64;
	    // Skips the format code and the first two body bytes.
	    bb.getInt();
	    drt = bb.getLong(); // DOR TX time
	    drr = bb.getLong(); // DOR RX time
	    dmw = new short[numSamples];
	    for (int i=0; i<numSamples; i++) {
		dmw[i] = bb.getShort();
	    }	    
	    dmr = bb.getLong(); // DOM RX time
	    dmt = bb.getLong(); // DOM TX time
	    drw = new short[numSamples];
	    for (int i=0; i<numSamples; i++) {
		drw[i] = bb.getShort();
	    }	    
	}

	public long getDorTXTime() {
	    return drt;
	}

	public long getDomRXTime() {
	    return dmr;
	}

	public long getDomTXTime() {
	    return dmt;
	}

	public long getDorRXTime() {
	    return drr;
	}

	public short[] getDorWaveform() {
	    return drw;
	}

	public short[] getDomWaveform() {
	    return dmw;
	}

	public String getDomId() {
	    return domId;
	}

	public long getNumericalTime() {
	    // Example: a DOR transmit time of 1000 gives 500000.
	    return drt * 500;
	}

	public byte[] getBinaryRepresentation() {
	    return binData;
	}	
    }

}
