package icecube.analysis.timestamped;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Provides parsing capability for Extern records
 */
public class ExternRecordFactory implements icecube.analysis.timestamped.RecordFactory {

    private InputStream is;

    public static ExternRecordFactory getExternRecordFactory(InputStream is) {
	return new ExternRecordFactory(is);
    }

    public ExternRecordFactory(InputStream is) {
	this.is = is;
    }

    /**
     *  Extract the next record from the current stream and return a data structure
     *  containing all data from that hit
     */
    public icecube.analysis.timestamped.Record parseRecord() throws IOException, RecordFormatException {
	return this.parseExternRecord();
    }

    /**
     *  Extract the next record from the current stream and return a data structure
     *  containing all data from that hit
     */
    public ExternRecord parseExternRecord() throws IOException, RecordFormatException {

	ByteBuffer lBuf;
	int length;
	byte[] len = new byte[2];

	// readNBytes returns 0 only at end of stream, which ends parsing with null.
	int ret = is.readNBytes(len, 0, len.length);
	if (ret == 0)
	    return null;

	lBuf = ByteBuffer.wrap(len);
	// Big-endian signed short; only 40 passes, and a lone trailing byte (ret 1) is also rejected.
	length = lBuf.getShort();

	if ((length != 40) || (ret < 2))
	    // format error was returned
	    throw new RecordFormatException("Found bad record");

	lBuf = ByteBuffer.wrap(len);
	// Holds the two length bytes plus the 38 read next.
	ByteBuffer recordBuffer = ByteBuffer.allocateDirect(length);
	byte[] rem = new byte[length-2];

	// The count is not checked; if the stream ends early the tail of rem stays zero.
	is.readNBytes(rem, 0, rem.length);

	// okay, recreate a standard buffer and strip out the data
	lBuf.position(0);
	recordBuffer.put(lBuf);
	recordBuffer.put(rem);
	recordBuffer.flip();

	try {
	    return new MinimalExternRecord(recordBuffer);
	} catch (Exception e) {
	    throw new RecordFormatException("Found bad record");
	}
    }


    private class MinimalExternRecord implements icecube.analysis.timestamped.ExternRecord {
        
        private long timeStamp;
	private String id;
        private int pulserMode;
	private int pulserFreq;
        private int pulserWidth;
	private int pulserAmplitude;
        private int monochromatorWavelength;
	private int filterWheelPosition;
	private int filterWheelId;
	private byte[] binData;

        public MinimalExternRecord(ByteBuffer bb) {
	    // make a copy of the bytebuffer in an array for later use
            binData = new byte[bb.limit()];
            // Absolute get(i) leaves the position at 0, so the field reads below start at the
            // front.
            for (int i=0; i<bb.limit(); i++) {
                binData[i] = bb.get(i);
            }

            // skip the length field
            bb.getInt();

	    // Layout: a 4-byte int, an 8-byte time stamp, then seven ints, 40 bytes in all.
	    timeStamp = bb.getLong();

	    id = "External Monitor";

	    pulserMode = bb.getInt();

	    pulserFreq = bb.getInt();

	    pulserWidth = bb.getInt();

	    pulserAmplitude = bb.getInt();

	    // Filter wheel fields precede the wavelength in the stream, unlike the interface order.
	    filterWheelPosition = bb.getInt();

	    filterWheelId = bb.getInt();

	    monochromatorWavelength = bb.getInt();

	}

        public long getNumericalTime() {
            return timeStamp;
        }

        public String getDomId() {
            return id;
        }

	public int getPulserMode() {
	    return pulserMode;
	}

	public int getPulserFrequency() {
	    return pulserFreq;
	}

	public int getPulserWidth() {
	    return pulserWidth;
	}

	public int getPulserAmplitude() {
	    return pulserAmplitude;
	}

	public int getFilterWheelPosition() {
	    return filterWheelPosition;
	}

	public int getFilterWheelId() {
	    return filterWheelId;
	}

	public int getMonochromatorWavelength() {
	    return monochromatorWavelength;
	}

	public byte[] getBinaryRepresentation() {
	    return binData;
	}
        
    }

}
