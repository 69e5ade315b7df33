/*
 * Loads a Calibrator from each domcal*.xml file in a directory into a caller-supplied Hashtable,
 * keyed by the DOM id that the calibration reports.
 */
package icecube.analysis.ezplot;

import icecube.daq.domcal.Calibrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Hashtable;

public class CalUtil
{
    /**
     * Puts a Calibrator for every domcal*.xml file in dir into table,
     * under its DOM id.
     */
    public static void getCalibrators(Hashtable table, String dir)
    {
        File[] subFiles = new File(dir).listFiles(new FilenameFilter() {
                public boolean accept(File d, String name) {
                    return name.startsWith("domcal") && name.endsWith(".xml");
                }
            });
        // listFiles gives null when dir is missing or is not a directory, and the table is then
        // left unchanged.
        if (subFiles == null) return;
        for (int i = 0; i < subFiles.length; i++) {
            // The stream closes even when parsing fails, and a bad file is reported and skipped; a
            // later file with the same DOM id replaces the earlier entry.
            try (FileInputStream in = new FileInputStream(subFiles[i])) {
                Calibrator cal = new Calibrator(in);
                table.put(cal.getDOMId(), cal);
            } catch (Exception e) {
                System.out.println("Cannot read calibration file " + subFiles[i]);
            }
        }
    }
}
