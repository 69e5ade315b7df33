/*
 * Replacement for the IceCube DAQ's icecube.daq.domcal.DOMCalibrationException:
 * raised when a DOM calibration file lacks what a call needs.
 */
package icecube.daq.domcal;

public class DOMCalibrationException extends Exception
{
    public DOMCalibrationException(String message)
    {
        super(message);
    }
}
