/*
 * Finds groups of hits that fall within a time window and prints each group with a calibrated
 * threshold-crossing time per hit. main opens the hit stream, which is a plain file or the last
 * .hit entry of a zip, and builds a Coincidence. Its run loop parses records into per-DOM ordered
 * buffers, moves records up to the earliest latest time across DOMs into one sorted buffer, and
 * scans that buffer with doCoincidenceScan. The first instance fills the static calibration table
 * read by getDiscCrossing and the other timing methods. getDiscCrossing also counts crossing bins
 * in disc, which run prints when it ends.
 */
package icecube.analysis.coincidence;

import icecube.analysis.geometry.ArrayPosition;
import icecube.analysis.geometry.SimpleY1PositionTable;
import icecube.analysis.geometryana.LinearFit;
import icecube.analysis.timestamped.HitRecord;
import icecube.analysis.timestamped.HitRecordFactory;
import icecube.analysis.timestamped.OrderedTimeStampedBuffer;
import icecube.analysis.timestamped.RecordFormatException;
import icecube.analysis.timestamped.TimeStamped;
import icecube.analysis.timestamped.TimeStampedBuffer;
import icecube.analysis.timestamped.TimeStampedImpl;
import icecube.daq.domcal.Calibrator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Scans hit records for coincidences among DOMs and prints each event
 * with the discriminator crossing times of its hits.
 */

public class Coincidence {
    /**
     * A coincidence needs at least this many records in its window; main uses it when no fourth
     * argument is given.
     */
    public static final int DEFAULT_NUM_HITS_REQUIRED = 2;
    /**
     * Window width in picoseconds, used when no third argument is given; doCoincidenceScan divides
     * it by TIME_RESOLUTION_PSECS, so 5000 becomes 50 units of record time.
     */
    public static final int DEFAULT_TIME_WINDOW_PSECS = 5000;
    /**
     * Picoseconds per unit of record numerical time, as used in that division.
     */
    public static final int TIME_RESOLUTION_PSECS = 100;
    /**
     * Most records parsed in one pass of run before the per-DOM buffers are drained and scanned.
     */
    public static final int BUFFER_SIZE = 10000;
    public static final double DISC = 0.002074;

    private InputStream is;
    private int timeWindow;
    private int numberOfHits;
    /**
     * Histogram of the waveform bin at which getDiscCrossing found its crossing, one count per
     * crossing, printed at the end of run.
     */
    private int[] disc = new int[128];
    /**
     * Static, so every instance shares it; only the first constructor fills it, mapping each DOM
     * id to its Calibrator.
     */
    private static Hashtable calTable = null;
    /**
     * Maps each DOM id to that DOM's OrderedTimeStampedBuffer and grows as run discovers DOMs.
     */
    private Hashtable domTable;
    private PrintWriter out;

    public static void main(String args[]) {
        try {
            // Arguments are the input file and output file, then an optional window in
            // picoseconds, required hit count and calibration directory; a non-numeric value makes
            // parseInt throw, which ends with status 1.
            int tWindow = (args.length < 3) ? DEFAULT_TIME_WINDOW_PSECS : Integer.parseInt(args[2]);
            int numC = (args.length < 4) ? DEFAULT_NUM_HITS_REQUIRED : Integer.parseInt(args[3]);
            BufferedInputStream hitStream;
            if (! args[0].endsWith(".zip")) {
                hitStream = new BufferedInputStream(new FileInputStream(args[0]));
            } else {
                ZipFile zFile = new ZipFile(args[0]);
                ZipEntry hitEntry = null;
                Enumeration en = zFile.entries();
                while (en.hasMoreElements()) {
                    ZipEntry currentEntry = (ZipEntry) en.nextElement();
                    // Each match replaces the previous one, so the last .hit entry in the
                    // archive's order is the one read.
                    if (currentEntry.getName().endsWith(".hit")) {
                        hitEntry = currentEntry;
                    }
                }
                if (hitEntry == null) {
                    throw new IOException("No hit entry found in zip file");
                }
                hitStream = new BufferedInputStream(zFile.getInputStream(hitEntry));
            }
            File outf = new File(args[1]);
            // Checks the parent directory of the absolute path; if it is not writable, the program
            // prints a message and returns without writing anything.
            if (! outf.getAbsoluteFile().getParentFile().canWrite()) {
                System.out.println("Cannot write to " + outf);
                return;
            }
            PrintWriter out =
                new PrintWriter(
                    new FileWriter(args[1], false),
                    false);
            String domcalPath = null;
            // Without a fifth argument no calibrations load, so every hit's crossing is -1 and
            // events print with their headers only.
            if (args.length > 4) {
                domcalPath = args[4];
            }
            // run catches its own exceptions and exits with status 0, so this catch only sees
            // setup errors.
            new Coincidence(hitStream, out, tWindow, numC, domcalPath).run();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Keeps the stream, writer and scan settings; domcalPath is read only while the static table
     * is still unset, so later instances reuse the first table whatever path they are given.
     */
    public Coincidence(
        InputStream is,
        PrintWriter out,
        int timeWindow,
        int numHits,
        String domcalPath) {
        this.is = is;
        this.out = out;
        this.timeWindow = timeWindow;
        this.numberOfHits = numHits;
        domTable = new Hashtable();

        if (calTable == null) {
            // Load all calibration files
            calTable = new Hashtable();
            if (domcalPath != null) {
                File dFile = new File(domcalPath);
                if (dFile.exists() && dFile.isDirectory() && dFile.canRead()) {
                    // Only names starting with domcal and ending with .xml are parsed; an
                    // unreadable file is reported and skipped.
                    File[] subFiles = dFile.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.startsWith("domcal") && name.endsWith(".xml");
                        }
                    });
                    for (int i = 0; i < subFiles.length; i++) {
                        Calibrator cal = null;
                        try (FileInputStream in = new FileInputStream(subFiles[i])) {
                            cal = new Calibrator(in);
                        } catch (Exception e) {
                            System.out.println("Cannot read calibration file " + subFiles[i]);
                        }
                        if (cal != null) {
                            // A second file for the same DOM id replaces the first one.
                            calTable.put(cal.getDOMId(), cal);
                            System.out.println("Loaded calibration file for " + cal.getDOMId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Alternates between reading batches of up to BUFFER_SIZE records and draining, scanning and
     * printing, until the stream reports no bytes available. It then scans everything left with
     * skip 0, so the last open group is reported too.
     */
    public void run() {
        try {
            LinkedHashSet coincidences = new LinkedHashSet();

            HitRecordFactory hFac = new HitRecordFactory(is);
            // Other code synchronized on the same stream object waits until the whole read and
            // scan finish.
            synchronized (is) {
                TimeStampedBuffer tBuf = new TimeStampedBuffer(200000);
                int count = 0;
                while (is.available() != 0) {
                    for (int i=0; is.available() != 0 && i < BUFFER_SIZE; i++) {
                        try {
                            // Counts attempts, so failed parses are included in the printed total.
                            count++;
                            HitRecord r = hFac.parseHitRecord();
                            if (r != null) {
                                // Records with numerical time -1 are dropped here and never reach
                                // any buffer.
                                if (r.getNumericalTime() != -1) {
                                    String domId = r.getDomId();
                                    if (domTable.containsKey(domId)) {
                                        OrderedTimeStampedBuffer buf = (OrderedTimeStampedBuffer) domTable.get(domId);
                                        buf.buffer().put(new TimeStampedImpl(r.getDomId(), r.getNumericalTime(),
                                                Long.parseLong(r.getDOMTimeStamp()),r.getATWDCh0Data()));

                                        // Check for a full buffer:
                                        if (buf.buffer().limit() == buf.buffer().position()) {
                                            // Delete the first 5,000 records
                                            System.out.println("Buffer for " + domId + " full -- deleting " + 5000 + " records. ");
                                            System.out.println("Is DOR synchronization working properly?");
                                            // The time of record index 5000 becomes the cut, and
                                            // records before it are disposed of, freeing room in
                                            // the 50000-slot buffer.
                                            long time = buf.buffer().get(5000).getNumericalTime();
                                            buf.disposeRecordsBefore(time);

                                        }
                                    } else {
                                        System.out.println("Discovered new DOM:  " + domId);
                                        // A new DOM gets its own 50000-slot buffer holding its
                                        // first record; the full-buffer check applies only from
                                        // its second record on.
                                        OrderedTimeStampedBuffer b = new OrderedTimeStampedBuffer(50000);
                                        b.buffer().put(new TimeStampedImpl(r.getDomId(), r.getNumericalTime(),
                                                Long.parseLong(r.getDOMTimeStamp()), r.getATWDCh0Data()));
                                        domTable.put(domId,b);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            System.out.println("Caught IOException " + e);
                        } catch (RecordFormatException e) {
                            System.out.println("Found bad record or reached EOF");
                        }
                    }
                    System.out.println(count + " records read");

                    // Check to see what the latest time is represented in each buffer,
                    // and pick the earliest:
                    long earliestLatestTime = Long.MAX_VALUE;
                    long latestTime;
                    // Example: DOMs whose latest times are 900, 750 and 820 give a cut at 750, and
                    // records after 750 stay in their DOM buffers for the next pass.
                    Iterator it = domTable.keySet().iterator();
                    while (it.hasNext()) {
                        latestTime = ((OrderedTimeStampedBuffer)domTable.get(it.next())).getLatestRecordTime();
                        if (latestTime < earliestLatestTime) earliestLatestTime = latestTime;
                    }
                    // Feed the timestamped buffer every record up to that time,
                    // then delete those records from each DOM buffer:
                    Iterator it1 = domTable.keySet().iterator();
                    while (it1.hasNext()) {
                        OrderedTimeStampedBuffer b = (OrderedTimeStampedBuffer)domTable.get(it1.next());
                        // Copies records up to the cut into the shared buffer before disposing of
                        // them from the DOM buffer; reversing these two calls would lose them.
                        tBuf.put(b.getRecordsBetween(0,earliestLatestTime));
                        b.disposeRecordsBefore(earliestLatestTime);
                        b.disposeRecordsBefore(0);
                    }

                    // Sort the records taken from the OrderedTimeStampedBuffers in chronological
                    // order, and prepare for reading:
                    tBuf.sort();
                    tBuf.flip();

                    // Now we can do the scan
                    LinkedHashSet newCoincidences = doCoincidenceScan(tBuf,domTable.keySet().size());

                    // Account for new coincidences
                    Iterator it2 = newCoincidences.iterator();
                    while (it2.hasNext()) {
                        coincidences.add(it2.next());
                    }

                    // Shift back the unprocessed data, ready for the next set of data
                    tBuf.compact();
                    tBuf.position(tBuf.limit());
                    tBuf.limit(tBuf.capacity());

                    // Prints this pass's events and then clears them, so each event is written
                    // once.
                    Iterator it3 = coincidences.iterator();
                    while (it3.hasNext()) {
                        HashSet h = (HashSet) it3.next();
                        out.println("Event: Multiplicity: " + h.size());
                        long t0 = -1;
                        long t0p = -1;
                        Iterator iu = h.iterator();
                        while (iu.hasNext()) {
                            TimeStampedImpl r = (TimeStampedImpl) iu.next();
                            // Calculate the threshold crossing
                            long utc = getDiscCrossing(r);
                            // Hits with no calibration or no crossing are left out of the listing
                            // but still count toward the printed multiplicity.
                            if (utc != -1) {
                                out.print("UTC " + utc + " ");
                                out.print("DOM " + r.getDomTime() + " ");
                                out.print("DOMID " + r.getDomId() + " ");
                                ArrayPosition pos = SimpleY1PositionTable.getPosition(r.getDomId());
                                if (pos != null) {
                                    out.print(pos);
                                }
                                // Delta T is measured from the first printed hit in the order the
                                // scan added hits, which follows record numerical time after the
                                // sort, not crossing time.
                                if (t0 == -1) {
                                    t0 = utc;
                                }
                                if (t0p == -1) {
                                    t0p = r.getNumericalTime();
                                }
                                out.print(" Delta T: " + (utc - t0));
                                out.print("\n");
                            }
                        }
                        out.print("\n");
                    }
                    coincidences.clear();
                }
                // Feed the timestamped buffer the records still held for each DOM:
                Iterator it0 = domTable.values().iterator();
                while (it0.hasNext()) {
                    tBuf.put(((OrderedTimeStampedBuffer) it0.next()).getRecordsBetween(0, Long.MAX_VALUE));
                }
                tBuf.sort();
                tBuf.flip();
                // Get the coincidences one last time:
                coincidences.addAll(doCoincidenceScan(tBuf,0));
                // Print out the last ones!
                Iterator it = coincidences.iterator();
                while (it.hasNext()) {
                    HashSet h = (HashSet) it.next();
                    out.println("Event: Multiplicity: " + h.size());
                    long t0 = -1;
                    long t0p = -1;
                    Iterator iu = h.iterator();
                    while (iu.hasNext()) {
                        TimeStampedImpl r = (TimeStampedImpl) iu.next();
                        // Calculate the threshold crossing
                        long utc = getDiscCrossing(r);
                        if (utc != -1) {
                            out.print("UTC " + utc + " ");
                            out.print("DOM " + r.getDomTime() + " ");
                            out.print("DOMID " + r.getDomId() + " ");
                            ArrayPosition pos = SimpleY1PositionTable.getPosition(r.getDomId());
                            if (pos != null) {
                                out.print(pos);
                            }
                            if (t0 == -1) {
                                t0 = utc;
                            }
                            if (t0p == -1) {
                                t0p = r.getNumericalTime();
                            }
                            out.print(" Delta T: " + (utc - t0));
                            out.print("\n");
                        }
                    }
                    out.print("\n");
                }
                // Bin counts come only from the getDiscCrossing calls made while printing.
                for (int i = 0; i < disc.length; i++) {
                    System.out.println("Bin: " + i + " " + disc[i]);
                }
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the program with status 0 after the stack trace, the same status as
            // a normal finish.
            System.exit(0);
        }
    }

    /* doCoincidenceScan groups records lying within the time window into coincidences of at least
     * numberOfHits records, and leaves the buffer positioned at the first record that a later scan
     * may still need. */

    public LinkedHashSet doCoincidenceScan(TimeStampedBuffer tBuf, int skip) {
        // With the defaults the first threshold is -10000 + 50 = -9950, so any record later than
        // that opens the first group.
        long currentTime = - 2*timeWindow;
        LinkedHashSet records = new LinkedHashSet();
        LinkedHashSet coincHashSets = new LinkedHashSet();
        // An empty remaining range returns no sets and leaves the position untouched.
        if (tBuf.position() == tBuf.limit()) return coincHashSets;
        // This is the default resume point, skip records before the limit; for example, limit 100
        // and skip 3 give 97.
        int mark = tBuf.limit() - skip;
        int start = 0;
        while (tBuf.position() < tBuf.limit()) {
            TimeStamped r = tBuf.get();
            if (r.getNumericalTime() != -1) { 
                // Each group is anchored on its first record: with the default 50-unit window, a
                // group opened at time 1000 takes records up to 1050, and 1051 opens the next
                // group.
                if (r.getNumericalTime() <= currentTime + timeWindow/TIME_RESOLUTION_PSECS) {
                    records.add(r);
                    // Records after the mark are still part of an open coincidence, so keep them.
                    if (tBuf.position() > mark) mark = tBuf.position();
                } else {
                    if (records.size() >= numberOfHits) {
                        // The set is copied because records is cleared and reused for the next
                        // group; groups smaller than numberOfHits are dropped.
                        coincHashSets.add(records.clone());
                    }
                    records.clear();
                    currentTime = r.getNumericalTime();
                    records.add(r);
                    // Subtracts one because get has already moved past the record that opened the
                    // group.
                    start = tBuf.position() - 1;
                }
            }
        }

        // The last coincidence is reported by the final scan, and kept whole for the next one otherwise
        if (skip == 0) {
            if (records.size() >= numberOfHits) coincHashSets.add(records.clone());
        } else if (mark > start) {
            mark = start;
        }

        // Covers skip exceeding the record count, such as limit 2 with skip 5, which would give
        // -3.
        if (mark < 0) mark = 0;
        tBuf.position(mark);
        return coincHashSets;
    }


    /**
     * Returns the record time plus the delay to the last bin above 0.003574 in the calibrated
     * channel 0 waveform. It returns -1 for an empty waveform, a DOM with no calibration, a failed
     * calibration or a waveform with no bin above the threshold.
     */
    public long getDiscCrossing(TimeStampedImpl r) {
        Calibrator cal = (Calibrator) calTable.get(r.getDomId());
        if (r.getCh0Data().length == 0 || cal == null) {
            return -1;
        }

        double[] vdat = null;
        try {
            // If this call throws, vdat stays null and the check below reports it.
            vdat = cal.atwdCalibrateToPmtSig(r.getCh0Data(), 0, 128 - r.getCh0Data().length, 2130);
        } catch (Exception e) {
        }
        if (vdat == null) {
            System.out.println("Calibrated data is null");
            return -1;
        }

        // Scans from the last bin backwards, so the crossing found is the one with the highest
        // index and the smallest offset.
        for (int i = vdat.length - 1; i >= 0; i--) {
            if (vdat[i] > 0.003574) {
                // Each bin adds 1e10 / (20e6 * frequency value); with a frequency value of 300
                // that is about 1.67 per bin, so a crossing 10 bins before the end adds 16 after
                // truncation.
                long offset = (long) (1.e+10/ (20.e+6 * cal.calcAtwdFreq(850, 0)) * (vdat.length - 1 - i));
                // Counts the crossing bin; i must stay below 128, the size of disc.
                disc[i]++;
                return r.getNumericalTime() + offset;
            }
        }

        return -1;
    }

    /* Finds the last bin above 0.025 and fits a line through it and the preceding bin.  If the preceding
     * bin is missing or saturated (1000 ADC counts or more), the following bin is used instead, provided
     * it is above 0.005.  Returns the time at which the fitted line crosses zero.
     */

    public long getLeadingEdge(TimeStampedImpl r) {
        Calibrator cal = (Calibrator) calTable.get(r.getDomId());
        if (r.getCh0Data().length == 0 || cal == null) {
            return -1;
        }
        double[] vdat = null;
        try {
            vdat = cal.atwdCalibrateToPmtSig(r.getCh0Data(), 0, 128 - r.getCh0Data().length, 2130);
        } catch (Exception e) {
        }
        if (vdat == null) {
            System.out.println("Calibrated data is null");
            return -1;
        }
        int pbin;
        for (pbin=vdat.length-1; pbin >= 0; pbin--) {
            if (vdat[pbin] > 0.025) {
                break;
            } 
        }
        if (pbin < 0) return -1;
        // Saturation is judged on the raw ADC counts of the preceding bin, not on calibrated
        // values.
        if (pbin - 1 >= 0 && r.getCh0Data()[pbin - 1] < 1000) {
            ;
        } else if (pbin + 1 < r.getCh0Data().length && vdat[pbin + 1] > .005) {
            pbin++;
        } else {
            return -1;
        }
        // Example: vdat of 0.01 at bin 9 and 0.03 at bin 10 give slope 0.02 and y-intercept -0.17,
        // so the line reaches zero at bin 8.5.
        double[] xdat = {pbin - 1, pbin};
        double[] ydat = {vdat[pbin - 1],vdat[pbin]};
        LinearFit fit = null;
        try {
            fit = LinearFit.fit(xdat,ydat);
        } catch (LinearFit.FitException e) { System.out.println("Got fit exception: " + e); }
        if (fit == null) {
            System.out.println("Linear fit failed");
            return -1;
        }
        double intercept = (-1 * fit.getYIntercept())/fit.getSlope();
        // A fractional crossing bin is kept here; truncation to long happens only after scaling by
        // the per-bin delay.
        long offset = (long) (1.e+10/ (20.e+6 * cal.calcAtwdFreq(850, 0)) * (vdat.length - 1 - intercept));
        return r.getNumericalTime() + offset;

    }

    /* Finds the largest ascent of the waveform, moves past saturated bins (more than 1000 ADC counts) at
     * its top, and fits a line over the following falling bins that stay above 0.005.  Returns the time
     * at which the fitted line reaches the baseline, taken as the mean of the last three bins.
     * Waveforms shorter than 16 bins are rejected.
     */

    public long getLargestAscentTime(TimeStampedImpl r) {
        Calibrator cal = (Calibrator) calTable.get(r.getDomId());
        if (r.getCh0Data().length == 0 || cal == null) {
            return -1;
        }
        double[] vdat = null;
        try {
            vdat = cal.atwdCalibrateToPmtSig(r.getCh0Data(), 0, 128 - r.getCh0Data().length, 2130);
        } catch (Exception e) {
        }
        if (vdat == null) {
            System.out.println("Calibrated data is null");
            return -1;
        }
        if (vdat.length < 16) return -1;
        double base = (vdat[vdat.length-1]+vdat[vdat.length-2]+vdat[vdat.length-3])/3.0d;
        int ascentTop = -1;
        double ascV = 0.0d;
        double currentV = 0.0d;
        // Walks from the third-last bin toward bin 0 and sums the rises between neighbours; when a
        // rise ends, its total is compared with the best so far. Example: bins 5 down to 2 holding
        // 0.0, 0.1, 0.3 and 0.2 make a rise of 0.3 that ends at bin 2, so bin 3 becomes the top.
        for (int i=vdat.length - 3; i >= 0; i--) {
            if (vdat[i] > vdat[i+1]) {
                currentV += vdat[i]-vdat[i+1];
            } else {
                if (currentV > ascV) {
                    ascV = currentV;
                    ascentTop = i + 1;
                }
                currentV = 0.0d;
            }
        }
        // A rise still going on when bin 0 is reached is compared here, and bin 0 becomes the top
        // if that rise beats the best.
        if (currentV > ascV) ascentTop = 0;
        if (ascentTop == -1) return -1;
        // Stops at the third-last bin, so the baseline bins are never taken as the top.
        while (r.getCh0Data()[ascentTop] > 1000 && ascentTop < vdat.length - 3) {
            ascentTop++;
        }
        int c = ascentTop + 1;
        int cnt = 1;
        // cnt counts the top plus each following bin that stays above 0.005 and keeps falling, and
        // the loop stops before the baseline bins.
        while (vdat[c] > .005d && vdat[c] < vdat[c-1] && c < vdat.length-3) {
            cnt++;
            c++;
        }
        double[] xdat = new double[cnt];
        double[] ydat = new double[cnt];
        if (cnt < 1) return -1;
        // With no falling bin after the top there is nothing to fit, so the bin after the top is
        // used directly as the crossing.
        if (cnt == 1) {
            double intercept = ascentTop + 1;
            long offset = (long) (1.e+10/ (20.e+6 * cal.calcAtwdFreq(850, 0)) * (vdat.length - 1 - intercept));
            return r.getNumericalTime() + offset;
        }
        for (int i=ascentTop; i < ascentTop + cnt; i++) {
            xdat[i-ascentTop] = i;
            ydat[i-ascentTop] = vdat[i];
        }
        LinearFit fit = null;
        try {
            fit = LinearFit.fit(xdat,ydat);
        } catch (LinearFit.FitException e) { System.out.println("Got fit exception: " + e); }
        if (fit == null) {
            System.out.println("Linear fit failed");
            return -1;
        }
        // Solves slope * x + intercept = base; for example, base 0.001, y-intercept 0.5 and slope
        // -0.05 give x = 9.98.
        double intercept = (base-fit.getYIntercept())/fit.getSlope();
        long offset = (long) (1.e+10/ (20.e+6 * cal.calcAtwdFreq(850, 0)) * (vdat.length - 1 - intercept));
        return r.getNumericalTime() + offset;

    }
}
