package icecube.analysis.fat;

import java.nio.ByteBuffer;

/**
 * Wrapper for FAT external monitoring record type
 * NB: external monitoring is addressed by ut time, not by
 * domClock.
 */
public class ExternRecord {

    private int  monWvl;
    private int  wheelPos;
    private int  filterId;
    private int  pulserMode;
    private int  pulserFrq;
    private int  pulserWidth;
    private int  pulserAmplitude;
    private long ut;
    
    /**
     * Constructor for the external monitor record.
     * The data is read as seven consecutive ints: pulser mode,
     * frequency, width, amplitude, wheel position, filter id and
     * monochromator wavelength.
     **/
    public ExternRecord(long ut, ByteBuffer bb)
    {
        // Reads 28 bytes, big-endian, from the current position; this read order differs from the
        // field order and must stay as it is.
        this.ut = ut;
        pulserMode      = bb.getInt();
        pulserFrq       = bb.getInt();
        pulserWidth     = bb.getInt();
        pulserAmplitude = bb.getInt();
        wheelPos        = bb.getInt();
        filterId        = bb.getInt();
        monWvl          = bb.getInt();
    }
    
    public int getPulserMode()
        { return pulserMode; }
    
    public int getPulserFrequency()
        { return pulserFrq; }
    
    public int getPulserWidth()
        { return pulserWidth; }
    
    public int getPulserAmplitude()
        { return pulserAmplitude; }
    
    public int getWheelPosition()
        { return wheelPos; }
    
    public int getFilterId()
        { return filterId; }
    
    public int getMonochromatorWavelength()
        { return monWvl; }
    
    /**
     * Returns the ut given to the constructor, which is not a DOM clock count.
     */
    public long getDOMClock()
        { return ut; }
}
