/*
 * Decodes one little-endian calibration payload of 288 bytes: DOR transmit and receive times, a
 * 64-sample DOR waveform, then DOM transmit and receive times and a 64-sample DOM waveform. rapCal
 * pairs two records into a linear map from DOM clock to DOR clock.
 */
package icecube.analysis.fat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * This object wraps an IceCube time calibration record in
 * a data structure
 **/

public class TimeCalibRecord
{
    private String domId;
    private short[] dorwf;
    private short[] domwf;
    private long domRX;
    private long domTX;
    private long dorRX;
    private long dorTX;
    
    /**
     * Constructor for object
     **/
    public TimeCalibRecord(String domId, ByteBuffer buf)
    {
        this.domId = domId;
        // Sets the byte order on the caller's buffer and advances its position past the 288 bytes
        // read.
        buf.order(ByteOrder.LITTLE_ENDIAN);   
        dorTX = buf.getLong();
        dorRX = buf.getLong();
        dorwf = new short[64];
        for (int i = 0; i < 64; i++) dorwf[i] = buf.getShort();
        domTX = buf.getLong();
        domRX = buf.getLong();
        domwf = new short[64];
        for (int i = 0; i < 64; i++) domwf[i] = buf.getShort();
    }
    
    /**
     * Getters
     **/
    public long getDomTXTime()
        { return domTX; }
    
    public long getDomRXTime()
        { return domRX; }
    
    public long getDorTXTime()
        { return dorTX; }
    
    public long getDorRXTime()
        { return dorRX; }
    
    public short[] getDomWaveform()
        { return domwf; }
    
    public short[] getDorWaveform()
        { return dorwf; }
    
    public String getDomId()
        { return domId; }
    
    /**
     * rapCal(rec): this is the RAPCal algorithm for computing the 
     * scaling between two domClock/dorClock counters, given two discrete
     * calibrations (rec and THIS).
     **/
    public TimeTransform rapCal(TimeCalibRecord rec)
    {
        // The midpoint of each round trip serves as a reference point. For example, DOM midpoint
        // 1000 and DOR midpoint 5000 here, with 3000 and 9000 in rec, give rate 2, so timestamp
        // 2000 maps to 7000. The two DOM midpoints must differ.
        final double domMid0 = (domTX + domRX) / 2.0;
        final double dorMid0 = (dorTX + dorRX) / 2.0;
        final double rate = ((rec.dorTX + rec.dorRX) / 2.0 - dorMid0)
            / ((rec.domTX + rec.domRX) / 2.0 - domMid0);
        return new TimeTransform()
        {
            public long transform(long timestamp)
            {
                return Math.round(dorMid0 + (timestamp - domMid0) * rate);
            }
        };
    }

}
