package icecube.analysis.timestamped;

/**
 * Interface for hit records.
 * 
 */
public interface HitRecord extends icecube.analysis.timestamped.Record {

    /**
     * Obtain the ATWD data for channel 0.
     */
    public short[] getATWDCh0Data();

    /**
     * Obtain the ATWD data for channel 1.
     */
    public short[] getATWDCh1Data();

    /**
     * Obtain the ATWD data for channel 2.
     */
    public short[] getATWDCh2Data();

    /**
     * Obtain the ATWD data for channel 3.
     */
    public short[] getATWDCh3Data();

    /**
     * Obtain the FADC data.
     */
    public short[] getFADCData();

    /**
     * Obtain the DOMTimeStamp ID of the record.
     */
    public String getDOMTimeStamp();

    /**
     * Obtain the UTC (GPS) time stamp ID of the record.
     */
    public String getUTCTimeStamp();

    /**
     * Obtain the data array of the specified
     * ATWD system.
     */
    public short[] getData(int channel);

}
