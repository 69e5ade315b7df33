/*
 * Prints the transit time at the voltage that gives a gain of 10^7 for each DOM whose calibration
 * is found in the directory containing the file named by the first argument. DOMs without gain or
 * transit-time data are reported and skipped, so one missing calibration does not stop the rest.
 */
package icecube.analysis.ezplot;

import icecube.daq.domcal.Calibrator;
import icecube.daq.domcal.DOMCalibrationException;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

public class TransitTimeDump
{
    public static void main(String[] args) throws Exception
    {
        Hashtable calTable = new Hashtable();
        CalUtil.getCalibrators(calTable,
                               new File(args[0]).getParent()); 

        Iterator it = calTable.keySet().iterator();
        while (it.hasNext()) {
            String domId = (String) it.next();
            Calibrator cur = (Calibrator) calTable.get(domId);
            double tt;
            double nomV = 0.0;
            try {
                nomV = cur.calcVoltageFromGain(1.0e7);
            } catch (DOMCalibrationException e) {
                System.out.println("No HV gain data for DOM " + domId);
                continue;
            }
            try {
                tt = cur.getTransitTime(nomV);
            } catch (DOMCalibrationException e) {
                System.out.println("No transit time data for DOM " + domId);
                continue;
            }
            System.out.println("DOM: " + domId + " TransitTime @ 10^7: " + tt);

        }

        
    }
}
