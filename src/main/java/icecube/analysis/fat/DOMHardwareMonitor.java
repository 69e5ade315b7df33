/*
 * Decodes hardware monitor fields from a record buffer at fixed byte offsets and converts some raw
 * ADC and DAC readings to physical values; several conversions reuse the 5V ADC reading at offset
 * 14.
 */
package icecube.analysis.fat;

import java.nio.ByteBuffer;

public class DOMHardwareMonitor extends DOMMonitor
{
    public DOMHardwareMonitor(String domId, long utc, ByteBuffer buf)
    {
        super(domId, utc, buf);
    }

    public DOMHardwareMonitor(String domId, ByteBuffer buf) { super(domId, buf); }
    public DOMHardwareMonitor(ByteBuffer buf) { super(buf); }

    public byte getVersion() { return buf.get(10); }

    public short getVoltageSum() { return buf.getShort(12); }
  
    public short get5VADC() { return buf.getShort(14); }

    // Converts the raw pressure ADC reading, scaled by the 5V ADC reading.

    public float getPressure() 
    { 
        short pressure_adc = buf.getShort(16);
        // e.g. a raw 857 with a 5V reading of 990 gives (0.8657 + 0.095) / 0.009, about 106.7; a
        // zero 5V reading yields an infinite or NaN float rather than an exception.
        return ((float) pressure_adc/get5VADC() + 0.095f)/0.009f;
    }

    public short getTriggerBiasDAC(int atwd)
    {
        // The two ATWDs' settings sit 8 bytes apart, so ATWD 1 reads offsets 36, 38 and 40.
        if (atwd < 0 | atwd > 1) throw new IllegalArgumentException("Parameter atwd must be 0 or 1");
        return buf.getShort(28 + 8*atwd);
    }
    
    public short getRampTopDAC(int atwd)
    {
        if (atwd < 0 | atwd > 1) throw new IllegalArgumentException("Parameter atwd must be 0 or 1");
        return buf.getShort(30 + 8*atwd);
    }

    public short getRampRateDAC(int atwd)
    {
        if (atwd < 0 | atwd > 1) throw new IllegalArgumentException("Parameter atwd must be 0 or 1");
        return buf.getShort(32 + 8*atwd);
    }

    public short getFrontEndBiasDAC()
    {
        return buf.getShort(42);
    }

    // Converts the SPE discriminator DAC setting to volts.

    public float getSPEDiscVolts()
    {
        return 2.44e-05f * (0.4f * buf.getShort(46) - 0.1f * getFrontEndBiasDAC()) * get5VADC();
    }   

    public float getPMTSetVolts() { return 0.5f * buf.getShort(60); }
    public float getPMTReadbackVolts() { return 0.5f * buf.getShort(62); }

    /**
     * The raw value is divided by 256, so 6880 gives 26.875.
     */
    public double getTemperature() { return buf.getShort(64)/256.0; }

    public int getSPEScaler() { return buf.getInt(66); }
    public int getMPEScaler() { return buf.getInt(70); }

}
