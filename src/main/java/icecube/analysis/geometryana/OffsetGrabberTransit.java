/*
 * Reads events from the file named by the first argument and, for each DOM, takes its time offset
 * minus ten times its calibrated transit time, keyed by string position. Starting at the DOM whose
 * offset is zero, it walks outward both ways. Each adjacent pair whose difference lies strictly
 * between 0 and 2000 fills the scatter plot at the lower position, with the difference divided by
 * 10. Calibrators load once into a static table, and the plot is written after the last event.
 */
package icecube.analysis.geometryana;

import icecube.analysis.event.Event;
import icecube.analysis.event.EventFactory;
import icecube.analysis.ezplot.CalUtil;
import icecube.analysis.geometry.SimpleY1PositionTable;
import icecube.analysis.viewer.RootScatter;
import icecube.daq.domcal.Calibrator;
import icecube.daq.domcal.DOMCalibrationException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class OffsetGrabberTransit {

    /**
     * Maps hardware id to Calibrator; stays null until main fills it.
     */
    static Hashtable calTable = null;

    public static void main(String[] args) throws Exception {

	if (calTable == null) {
	    calTable = new Hashtable();
	    CalUtil.getCalibrators(calTable, "/home/analyst/domcal-5.6");
	}

	RootScatter hist = new RootScatter(args[1],
					   args[2],
					   args[3],
					   args[4]);
	EventFactory fac = new EventFactory(args[0]);

	Event event = fac.parseEvent();

	while (event != null) {
	    List domList = event.getDomList();
	    int initPos = 0;
	    int minPos = 99;
	    int maxPos = 0;
	    Hashtable timeTable = new Hashtable();
	    Iterator it = domList.iterator();
	    while (it.hasNext()) {
		String hwid = (String)it.next();
		int pos = SimpleY1PositionTable.getPosition(hwid).pos();
		Calibrator cal = (Calibrator)calTable.get(hwid);
		double tt;
		try {
		    // A DOM with no calibrator leaves cal null, so the NullPointerException branch skips
		    // it.
		    tt = cal.getTransitTime(cal.calcVoltageFromGain(1.0e7));
		} catch (DOMCalibrationException e) {
		    System.out.println("DOM "+pos+" doesn't have transit time data -- skipping");
		    continue;
		} catch (NullPointerException e) {
		    System.out.println("DOM "+pos+" doesn't have transit time data (npe) -- skipping");
		    continue;
		} 
		if (pos < 61) {
		    int time = (int)event.getTimeOffset(hwid);
		    // If several DOMs have offset zero, the last one seen becomes the start.
		    if (time == 0) {
			initPos = pos;
		    }
		    if (pos < minPos) {
			minPos = pos;
		    }
		    if (pos > maxPos) {
			maxPos = pos;
		    }
		    double realTime = time - 10.0*tt;
		    timeTable.put(new Integer(pos), new Double(realTime));
		}
	    }
	    if (initPos == 0) {
		System.out.println("Failed finding initial time");
	    } else {
		// initPos is at time 0
		if (minPos != maxPos) {
		    // Downward walk uses dt = t(i) - t(i+1): t(5)=300, t(6)=120 with initPos 6 gives dt
		    // 180, adding 18.0 at bin 5.
		    for (int i=initPos-1; i>=minPos; i--) {
			if (timeTable.containsKey(new Integer(i)) &&
			    timeTable.containsKey(new Integer(i+1))) {
			    double dt = ((Double)timeTable.get(new Integer(i))).doubleValue() -
				((Double)timeTable.get(new Integer(i+1))).doubleValue();
			    if (dt < 2000.0 && dt > 0.0) {
				hist.increment(i,
					       dt/10.0);
			    }
			}
		    }
		    // Upward pairs are stored at i-1, so both walks index the lower position of the pair.
		    for (int i=initPos+1; i<=maxPos; i++) {
			if (timeTable.containsKey(new Integer(i)) &&
			    timeTable.containsKey(new Integer(i-1))) {
			    double dt = ((Double)timeTable.get(new Integer(i))).doubleValue() -
				((Double)timeTable.get(new Integer(i-1))).doubleValue();
			    if (dt < 2000.0 && dt > 0.0) {
				hist.increment(i-1,
					       dt/10.0);
			    }
			}
		    }
		}
	    }

	    event = fac.parseEvent();
	}

	hist.toFile();

    }

}
