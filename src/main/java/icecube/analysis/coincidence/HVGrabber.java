/*
 * Loads every domcal .xml calibration in the directory given as the first argument, keyed by DOM
 * id. It asks each Calibrator for the voltage that gives a gain of 1e7 and adds those voltages to
 * a HistogramManager built with 1000, 2000 and 40, then graphs it to a fixed JPEG path. DOMs whose
 * voltage cannot be calculated are reported and left out.
 */
package icecube.analysis.coincidence;

import icecube.analysis.geometryana.HistogramManager;
import icecube.daq.domcal.Calibrator;
import icecube.daq.domcal.DOMCalibrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Iterator;

public class HVGrabber {
    public static void main(String[] args) {
        Hashtable calTable = new Hashtable();
        File dFile = new File(args[0]);
        // A missing or unreadable directory leaves the table empty, so the graph is still written
        // but has no entries.
        if (dFile.exists() && dFile.isDirectory() && dFile.canRead()) {
            File[] subFiles = dFile.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("domcal") && name.endsWith(".xml");
                }
            });
            for (int i=0; i < subFiles.length; i++) {
                Calibrator cal = null;
                try (FileInputStream in = new FileInputStream(subFiles[i])) {
                    cal = new Calibrator(in);
                } catch (Exception e) {
                    System.out.println("Cannot read calibration file " + subFiles[i]);
                }
                if (cal != null) {
                    calTable.put(cal.getDOMId(), cal);
                    System.out.println("Loaded calibration file for " + cal.getDOMId());
                }
            }
        }
        HistogramManager m = new HistogramManager(1000.,2000.,40);
        Iterator it = calTable.keySet().iterator(); 
        while (it.hasNext()) {
            String domId = (String) it.next();
            Calibrator cal = (Calibrator) calTable.get(domId);
            try {
                m.increment(cal.calcVoltageFromGain(1.e+7));
            } catch (DOMCalibrationException e) {
                System.out.println("HV for " + domId + " unavailable");
            }
        }
        m.graph("/home/analyst/hv.jpeg");
    }
}
