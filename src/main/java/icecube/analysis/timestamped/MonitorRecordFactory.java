/*
 * Reads monitor records from a byte stream one at a time. The first two bytes, read big-endian,
 * pick the layout: a nonzero value is the whole record length, and zero marks a wrapped record
 * whose four-byte int gives the length. The record is copied whole into a buffer and decoded by
 * MinimalMonitorRecord, which also keeps the raw bytes.
 */
package icecube.analysis.timestamped;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A factory for creating MonitorRecord instances.  The primary
 * function is to hide the implementation details of MonitorRecord,
 * allowing for future modifications and improvements in
 * implementation.
 */
public class MonitorRecordFactory implements RecordFactory {

    private InputStream is;
    
    public static MonitorRecordFactory getMonitorRecordFactory(InputStream is) {
	return new MonitorRecordFactory(is);
    }

    public MonitorRecordFactory(InputStream is) {
	this.is = is;
    }
    
    public Record parseRecord() throws IOException, RecordFormatException {
	return parseMonitorRecord();
    }
    
    public MonitorRecord parseMonitorRecord() throws IOException, RecordFormatException {
		
	byte[] len = new byte[4];
	int ret = is.readNBytes(len, 0, len.length);
	// Returns null when the stream ends before any header byte is read.
	if (ret==0) return null;
	ByteBuffer lBuf = ByteBuffer.wrap(len);
	// Bytes 01 2C give 300; a set high bit gives a negative short, which the next check rejects.
	int length = lBuf.getShort();
	if ((length<10 && length != 0) || ret < 4) throw new RecordFormatException("Found bad record");
	
	if (length!=0) { // New monitor record
	    lBuf = ByteBuffer.wrap(len);
	    ByteBuffer recordBuffer = ByteBuffer.allocateDirect(length);
	    byte[] rem = new byte[length - 4];
	    is.readNBytes(rem, 0, rem.length);
	    lBuf.position(0);
	    recordBuffer.put(lBuf);
	    recordBuffer.put(rem);
	    recordBuffer.flip();
	    // Parse errors, such as reading past the buffer, become RecordFormatException.
	    try {
		return new MinimalMonitorRecord(recordBuffer, false);
	    } catch (Exception e){
		throw new RecordFormatException("Found bad record");		
	    }
	} else { // Old monitor record

	    lBuf = ByteBuffer.wrap(len);
	    
	    // The first two bytes are zero here, so bytes 00 00 00 40 give 64.
	    length = lBuf.getInt();
	    if (length < 10) throw new RecordFormatException("Found bad record");
	    ByteBuffer recordBuffer = ByteBuffer.allocateDirect(length);
	    byte[] rem = new byte[length - 4];
	    is.readNBytes(rem, 0, rem.length);
	    lBuf.position(0);
	    recordBuffer.put(lBuf);
	    recordBuffer.put(rem);
	    recordBuffer.flip();
	    try {
		return new MinimalMonitorRecord(recordBuffer, true);
	    } catch (Exception e){
		e.printStackTrace();
		throw new RecordFormatException("Found bad record");		
	    }
	}
	
    }
    
    private class MinimalMonitorRecord implements MonitorRecord {
	private String domId;
	private long numericalTime;
	private String utcTimeStamp;
	private String domTimeStamp;
	private byte[] binData;
	private int type;
	
	public MinimalMonitorRecord(ByteBuffer bb, boolean isWrapped) {
	    binData = new byte[bb.limit()];
	    for (int i=0; i<bb.limit(); i++) {
		binData[i] = bb.get(i);
	    }
   // Unwrapped records have no DOM id or UTC time, and getNumericalTime stays 0 for them.
   if (isWrapped) {
	parseWrapper(bb);
   } else {
	domId = "Unavailable";
	utcTimeStamp = "Unavailable";
   }
	parseMonRecord(bb);  
}	
public long getNumericalTime() {
    return numericalTime;
}
public String getDomId() {
    return domId;
}
public String getUTCTimeStamp() {
    return utcTimeStamp;
}

public String getDomTimeStamp() {
    return domTimeStamp;
}
public int getType() {
    return type;
}
public byte[] getBinaryRepresentation() {
    return binData;
}
    // Private helpers
private void parseWrapper(ByteBuffer bb) {
    // Skips two ints, then takes the low 48 bits of a long as the DOM id, zero-padded to 12 hex
    // digits.
    bb.getInt();
    bb.getInt();
    domId = Long.toHexString(bb.getLong()&0xFFFFFFFFFFFFL);
    while(domId.length()<12) {
	domId = "0"+domId;
    }
    bb.getLong();
    numericalTime = bb.getLong();
    utcTimeStamp = "" + numericalTime;
}

private void parseMonRecord(ByteBuffer bb) {
    bb.getShort();
    // The type is read without advancing, so the next long spans the type and six more bytes; the
    // 48-bit mask drops the type.
    type = bb.getShort(bb.position());
    domTimeStamp = ""+(bb.getLong()&0xFFFFFFFFFFFFL);
}
    }

}
