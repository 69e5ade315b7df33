package icecube.analysis.timestamped;

/** 
 * Interface for Monitor - Extern records
 */
public interface ExternRecord extends icecube.analysis.timestamped.Record {

    /**
     * Obtain the pulser mode
     * @return pulser mode (value)
     */
    public int getPulserMode();

    /**
     * Obtain the pulser pulse frequency
     * @return pulser frequency
     */
    public int getPulserFrequency();

    /**
     * Obtain the pulser width
     * @return pulser width
     */
    public int getPulserWidth();

    /**
     * Obtain the pulser pulse amplitude
     * @return pulser amplitude
     */
    public int getPulserAmplitude();

    /**
     * Obtain the monochromator wavelength
     * @return monochromator wavelength
     */
    public int getMonochromatorWavelength();

    /**
     * Obtain the filter wheel position
     * @return filter wheel position
     */
    public int getFilterWheelPosition();

    /**
     * Obtain the filter wheel identifier
     * @return filter wheel identifier
     */
    public int getFilterWheelId();

}
