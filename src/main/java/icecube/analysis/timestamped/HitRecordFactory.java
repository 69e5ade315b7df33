package icecube.analysis.timestamped;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Provides parsing capability for HitRecords, both bare records with a
 * short length header and wrapped records with an int length header.
 */
public class HitRecordFactory implements RecordFactory {

    private InputStream is;

    public static HitRecordFactory getHitRecordFactory(InputStream is) {
	return new HitRecordFactory(is);
    }

    public HitRecordFactory(InputStream is) {
	this.is = is;
    }

    /**
     *  Extract the next record from the current stream and return a data structure
     *  containing all data from that hit
     */
    public Record parseRecord() throws IOException, RecordFormatException {
	return this.parseHitRecord();
    }

    /**
     *  Extract the next record from the current stream and return a data structure
     *  containing all data from that hit
     */
    public HitRecord parseHitRecord() throws IOException, RecordFormatException {

	ByteBuffer lBuf;
	int length;
	// The first two bytes are a short length for a bare record; if they are zero, all four form an
	// int length for a wrapped record.
	byte[] len = new byte[4];

	int ret = is.readNBytes(len, 0, len.length);
	if (ret == 0)
	    return null;

	lBuf = ByteBuffer.wrap(len);
	// Big-endian signed short, so values above 32767 read as negative and are rejected.
	length = lBuf.getShort();

	// Bare records need at least 16 bytes, the size of the fixed header read in parseRecord.
	if ((length >= 16 || length == 0) && (ret >= 4)) {
	    // no format error was returned

	    if (length != 0) {
		// bare record: short length header
		lBuf = ByteBuffer.wrap(len);
		ByteBuffer recordBuffer = ByteBuffer.allocateDirect(length);
		byte[] rem = new byte[length-4];

		// The count is not checked; a short read leaves the tail zero.
		is.readNBytes(rem, 0, rem.length);

		// okay, recreate a standard buffer and strip out the data
		lBuf.position(0);
		recordBuffer.put(lBuf);
		recordBuffer.put(rem);
		recordBuffer.flip();

		try {
		    return new Rev1HitRecord(recordBuffer, false);
		} catch (Exception e) {
		    throw new RecordFormatException("Found bad record");
		}
	    } else {
		// wrapped record: reinterpret the four header bytes as an int length
		lBuf = ByteBuffer.wrap(len);
		// The upper two bytes were zero, so this lies in 0..65535; e.g. 00 00 01 00 gives 256.
		length = lBuf.getInt();
		if (length >= 48) {
		    // okay, recreate a standard buffer and strip out the data
		    byte[] rem = readUpTo(length-4);
		    ByteBuffer recordBuffer = ByteBuffer.allocateDirect(rem.length + 4);

		    lBuf.position(0);
		    recordBuffer.put(lBuf);
		    recordBuffer.put(rem);
		    recordBuffer.flip();

		    try {
			return new Rev1HitRecord(recordBuffer, true);
		    } catch (Exception e) {
			throw new RecordFormatException("Found bad record");
		    }
		} else {
		    throw new RecordFormatException("Found bad record");
		}
	    }
	} else {
	    // format error was returned
	    throw new RecordFormatException("Found bad record");
	}
    }

    /**
     * Read up to n bytes from the stream, growing the result only as
     * data actually arrives.
     */
    private byte[] readUpTo(int n) throws IOException {
	// Returns fewer than n bytes if the stream ends first.
	byte[] chunk = new byte[Math.min(n, 4096)];
	ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
	int remaining = n;
	while (remaining > 0) {
	    int r = is.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (r == -1) {
		break;
	    }
	    out.write(chunk, 0, r);
	    remaining -= r;
	}
	return out.toByteArray();
    }


    private class Rev1HitRecord implements icecube.analysis.timestamped.HitRecord {
        
        private short[] atwdCh0Data;
        private short[] atwdCh1Data;
        private short[] atwdCh2Data;
        private short[] atwdCh3Data;
	private short[] fadcData;
	private String domId;
	private String domTimestamp;
	private String utcTimestamp;
        private long numericalTime;
	private byte[] binData;

        public Rev1HitRecord(ByteBuffer bb, boolean isWrapped) throws RecordFormatException {
	    // make a copy of the bytebuffer in an array for later use
            binData = new byte[bb.limit()];
            for (int i=0; i<bb.limit(); i++) {
                binData[i] = bb.get(i);
            }

            if (isWrapped) {
                parseWrapper(bb);
            } else {
                // Bare records carry no id or UTC time, and numericalTime stays 0.
                domId = "Unavailable";
                utcTimestamp = "Unavailable";
            }
            parseRecord(bb);
        }

        public short[] getATWDCh0Data() {
            return atwdCh0Data;
        }

        public short[] getATWDCh1Data() {
            return atwdCh1Data;
        }

        public short[] getATWDCh2Data() {
            return atwdCh2Data;
        }

        public short[] getATWDCh3Data() {
            return atwdCh3Data;
        }

	public short[] getFADCData() {
            return fadcData;
        }

	/**
	 * Complete serialized dom ID from the stream.
	 */
        public String getDomId() {
            return domId;
        }

        public String getDOMTimeStamp() {
            return domTimestamp;
        }

        public String getUTCTimeStamp() {
            return utcTimestamp;
        }

        public long getNumericalTime() {
            return numericalTime;
        }

	public byte[] getBinaryRepresentation() {
	    return binData;
	}

        public short[] getData(int channel) {
            if (channel >= 0 && channel <= 3) {
                if (channel == 0) {
                    return atwdCh0Data;
                } else if (channel == 1) {
                    return atwdCh1Data;
                } else if (channel == 2) {
                    return atwdCh2Data;
                } else {
                    return atwdCh3Data;
                }
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        private void parseWrapper(ByteBuffer bb) {
	    // The wrapper is 32 bytes: two skipped ints, an 8-byte id, a skipped long and the 8-byte
	    // time. With the 16-byte header this is the 48 minimum.
	    bb.getInt();
	    bb.getInt();
	    // Keeps the low 48 bits as 12 hex digits, zero-padded; e.g. 0x1234 becomes "000000001234".
	    domId = Long.toHexString(bb.getLong() & 0xffffffffffffL);
	    while (domId.length() < 12) {
		domId = "0" + domId;
	    }
	    bb.getLong();
	    numericalTime = bb.getLong();
	    utcTimestamp = "" + numericalTime;
        }

        private void parseRecord(ByteBuffer bb) throws RecordFormatException {
            // Header: a skipped int and byte, the FADC count, two ATWD format bytes and an 8-byte
            // time, 16 bytes.
            bb.getInt();
	    bb.get();
            int numFADC = bb.get();
	    // Java bytes are signed; adding 256 maps e.g. -56 back to 200.
	    if (numFADC < 0) {
		numFADC += 256;
	    }
	    int atwd01Byte = bb.get();
	    if (atwd01Byte < 0) {
		atwd01Byte += 256;
	    }
	    int atwd23Byte = bb.get();
	    if (atwd23Byte < 0) {
		atwd23Byte += 256;
	    }
	    domTimestamp = "" + (bb.getLong() & 0xffffffffffffL);
	    // Order matters: FADC samples come first, then ATWD channels 0 to 3.
	    parseFADCData(numFADC, bb);
	    // The low nibble describes channels 0 and 2 and the high nibble 1 and 3; e.g. 0x35 gives 5
	    // for channel 0 and 3 for channel 1.
	    parseATWDData(getNum(atwd01Byte & 0x0f), 
			  getSize(atwd01Byte & 0x0f), bb, 0);
	    parseATWDData(getNum((atwd01Byte & 0xf0) / 16), 
			  getSize((atwd01Byte & 0xf0) / 16), bb, 1);
            parseATWDData(getNum(atwd23Byte & 0x0f), 
			  getSize(atwd23Byte & 0x0f), bb, 2);
	    parseATWDData(getNum((atwd23Byte & 0xf0) / 16), 
			  getSize((atwd23Byte & 0xf0) / 16), bb, 3);
        }

	private void parseFADCData(int num, ByteBuffer bb) throws RecordFormatException {
            fadcData = new short[num];
            for (int i=0; i<num; i++) {
		fadcData[i] = bb.getShort();
		if (fadcData[i] < 0) {
		    throw new RecordFormatException("FADC data out of range!");
		}
            }
        }

	/**
	 * Bit 0 enables the channel and bit 1 then selects two-byte samples; e.g. nibble 0x7 means 64
	 * two-byte samples, 128 bytes.
	 */
	private int getSize(int atwdByte) {
	    if ((atwdByte & 0x00001) != 0x0000) {
		if ((atwdByte & 0x00002) != 0x0000) {
		    // double word atwd
		    return 2;
		} else {
		    // single word atwd
		    return 1;
		}
	    } else {
		// atwd disabled
		return 0;
	    }
	}

	/**
	 * Bits 3 and 2: 00 gives 32, 01 gives 64, 10 gives 16, 11 gives 128.
	 */
	private int getNum(int atwdByte) {
	    if ((atwdByte & 0x00001) != 0x0000) {
		if ((atwdByte & 0x00008) == 0x0000 && (atwdByte & 0x00004) == 0x0000) {
		    // 32 sample atwd
		    return 32;
		} else if ((atwdByte & 0x00008) == 0x0000 && (atwdByte & 0x00004) != 0x0000) {
		    // 64 sample atwd
		    return 64;
		} else if ((atwdByte & 0x00008) != 0x0000 && (atwdByte & 0x00004) == 0x0000) {
		    // 16 sample atwd
		    return 16;
		} else {
		    // 128 sample atwd
		    return 128;
		}
	    } else {
		// atwd disabled
		return 0;
	    }
	}

	private void parseATWDData(int num, int size, ByteBuffer bb, int atwdChannel) throws RecordFormatException {
	    // A disabled channel gets an empty array, not null.
	    short[] data = new short[num];
	    // Single-byte samples map to 0..255; two-byte samples must be non-negative, as with FADC.
	    if (size == 1) {
		for (int i=0; i<num; i++) {
		    data[i] = (short)bb.get();
		    if (data[i] < 0) {
			data[i] += 256;
		    }
		}
	    } else {
		for (int i=0; i<num; i++) {
		    data[i] = bb.getShort();
		    if (data[i] < 0) {
			throw new RecordFormatException("ATWD ch" + 
							atwdChannel + " data out of range!");
		    }
		}
	    }
	    switch(atwdChannel) {
	    case 0:
		atwdCh0Data = data;
		break;
	    case 1:
		atwdCh1Data = data;
		break;
	    case 2:
		atwdCh2Data = data;
		break;
	    case 3:
		atwdCh3Data = data;
		break;
	    }
        }

    }

}
