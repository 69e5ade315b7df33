/*
 * A Record adding DOM and DOR transmit and receive times and two waveforms.
 */
package icecube.analysis.timestamped;

public interface TcalibRecord extends Record {
    public long getDomTXTime();
    public long getDomRXTime();
    public long getDorTXTime();
    public long getDorRXTime();
    public short[] getDomWaveform();
    public short[] getDorWaveform();
}
