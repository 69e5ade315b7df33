/*
 * Reads configuration fields from a monitor record buffer at fixed byte offsets, using absolute
 * gets that leave the buffer position unchanged.
 */
package icecube.analysis.fat;

import java.nio.ByteBuffer;

public class DOMConfigMonitor extends DOMMonitor
{
    public DOMConfigMonitor(String domId, long utc, ByteBuffer buf)
    {
        super(domId, utc, buf);
    }

    public DOMConfigMonitor(String domId, ByteBuffer buf) { super(domId, buf); }
    public DOMConfigMonitor(ByteBuffer buf) { super(buf); }

    public byte getVersion() { return buf.get(10); }

    public long getMainboardID() 
    { 
        long mbId = 0L;
        // Bytes 14 to 19 are joined most significant first; the 0xFFL mask stops negative bytes
        // from sign-extending, so 0x80 adds 128, not -128.
        for (int i = 14; i<20; i++) 
            mbId = (mbId << 8) | (buf.get(i) & 0xFFL);
        return mbId; 
    }

    public long getHVControlID()
    {
        long hvId = 0L;
        for (int i = 22; i<28; i++) 
            hvId = (hvId << 8) | (buf.get(i) & 0xFFL);
        return hvId; 
    }

    public long getFPGABuild() 
    {
        return buf.getShort(30); 
    }

}
