package icecube.analysis.fat;

import java.nio.ByteBuffer;

/**
 * Wraps one raw monitor record; factory() chooses the subclass from the type code at byte 2.
 */
public class DOMMonitor implements Timestamped
{
    protected String domId;
    protected long   utc;
    protected ByteBuffer buf;
    
    /** Constructor **/
    protected DOMMonitor(String domId, long utc, ByteBuffer buf)
    {
        this.domId = domId;
        this.utc   = utc;
        this.buf   = buf;
    }
    
    /** Constructor **/
    protected DOMMonitor(String domId, ByteBuffer buf)
        { this(domId, 0L, buf); }
    
    /** Constructor **/
    protected DOMMonitor(ByteBuffer buf)
        { this(null, 0L, buf); }
    
    /**
     * Get DOM ID of monitored DOM
     **/
    public String getDOMId()
        { return domId; }
    
    /**
     * Get the 48-bit DOM clock stored at offset 4 of the monitor buffer
     **/
    public long getDOMClock()
    {
        long domClock = 0L;
        // Uses an absolute position and reads six big-endian bytes, leaving the position at 10.
        // Example: bytes 00 00 00 00 01 02 give 258.
        buf.position(4);
        for (int ibyte = 0; ibyte < 6; ibyte++)
            domClock = (domClock << 8) | (0xFFL & buf.get());
        return domClock;
    }
    
    /**
     * Get detailed DOM monitor buffer
     **/
    public ByteBuffer getBuffer()
        { return buf; }
    
    /**
     * Return the appropriate monitor object
     **/
    public static DOMMonitor factory(String domId, long utc, ByteBuffer buf)
    {
        // Absolute read, so the buffer position is not moved before the subclass reads.
        short monitorType = buf.getShort(2);
        
        switch (monitorType)
        {
            case 200:
                return new DOMHardwareMonitor(domId, utc, buf);
            case 201:
                return new DOMConfigMonitor(domId, utc, buf);
            // Unknown type codes still give a plain DOMMonitor, never null.
            default:
            return new DOMMonitor(domId, utc, buf);
        }
    }
}
