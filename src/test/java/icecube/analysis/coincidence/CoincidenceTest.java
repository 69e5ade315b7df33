/*
 * Runs Coincidence over hits built by Fixtures and checks the printed event text, that each
 * coincidence is reported once over thousands of hits, the edge times of a calibrated pulse, and
 * the image that HVGrabber draws. setUp gives each test a fresh temp directory holding a domcal
 * file for each of the eight DOMs, and that directory is passed as the calibration directory.
 */
package icecube.analysis.coincidence;

import icecube.analysis.Fixtures;
import icecube.analysis.timestamped.TimeStampedImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class CoincidenceTest extends TestCase
{
    private static final String[] DOMS = Fixtures.DOMS;

    private File dir;

    protected void setUp() throws Exception
    {
        dir = Fixtures.tempDir();
        Fixtures.writeDomcals(dir);
    }

    /**
     * Runs Coincidence to completion on the calling thread, with window 5000 and 2 as its last
     * numeric argument, and returns everything it printed.
     */
    private String scan(byte[][] hits)
    {
        StringWriter out = new StringWriter();
        new Coincidence(new ByteArrayInputStream(Fixtures.concat(hits)),
                        new PrintWriter(out), 5000, 2, dir.getPath()).run();
        return out.toString();
    }

    public void testPrintsEachHitWithItsCrossingTime()
    {
        String out = scan(new byte[][] {
            Fixtures.hit(DOMS[0], 1000, 77), Fixtures.hit(DOMS[1], 1010, 78),
            Fixtures.hit(DOMS[2], 900000, 79) });
        // The hit 899000 after the first finds no partner and is left out. Printed UTCs are 550
        // past the written ones, and Delta T is taken from the first hit: 1560 - 1550 = 10.
        assertEquals("Event: Multiplicity: 2\n"
                     + "UTC 1550 DOM 77 DOMID " + DOMS[0] + " String: 21 Position: 1 Delta T: 0\n"
                     + "UTC 1560 DOM 78 DOMID " + DOMS[1] + " String: 21 Position: 2 Delta T: 10\n\n",
                     out.replace(System.getProperty("line.separator"), "\n"));
    }

    public void testReportsEveryCoincidenceOnceAcrossBatches()
    {
        // 3340 groups of three hits, 100000 apart, with hits 10 apart within a group, give 10020
        // hits in total. Each group must become exactly one multiplicity-3 event.
        int groups = 3340;
        byte[][] hits = new byte[3 * groups][];
        for (int k = 0; k < groups; k++)
            for (int j = 0; j < 3; j++)
                hits[3 * k + j] = Fixtures.hit(DOMS[j], 100000L * k + 10 * j, k);
        String out = scan(hits);

        assertEquals(groups, out.split("Event: Multiplicity: 3").length - 1);
        assertEquals(-1, out.indexOf("Multiplicity: 1"));
        HashSet seen = new HashSet();
        // Captures the UTC of each DOMS[0] line. A repeated value makes seen.add return false, so
        // any event printed twice fails the test.
        Matcher m = Pattern.compile("UTC (\\d+) DOM \\d+ DOMID " + DOMS[0]).matcher(out);
        while (m.find())
            assertTrue(seen.add(m.group(1)));
        assertEquals(groups, seen.size());
        assertTrue(seen.contains("" + (100000L * (groups - 1) + 550)));
    }

    public void testEdgeTimesOfCalibratedWaveform()
    {
        // The streams can be null here because only the edge-time methods are called.
        Coincidence c = new Coincidence(null, null, 5000, 2, dir.getPath());
        TimeStampedImpl r = new TimeStampedImpl(DOMS[0], 1000, 0, Fixtures.pulse());
        // The pulse fires at bin 20 and its slope crosses zero at bin 21, yet both methods give
        // 1500 from UTC 1000. A DOM with no domcal file gives -1.
        assertEquals(1500, c.getLeadingEdge(r));
        assertEquals(1500, c.getLargestAscentTime(r));
        assertEquals(-1, c.getLeadingEdge(new TimeStampedImpl("000000000001", 1000, 0, Fixtures.pulse())));
    }

    public void testHVGrabberGraphsHighVoltages() throws Exception
    {
        // HVGrabber writes to this fixed path. The old file is deleted first so that reading it
        // back shows the current run wrote it.
        File jpeg = new File("/home/analyst/hv.jpeg");
        jpeg.getParentFile().mkdirs();
        jpeg.delete();
        HVGrabber.main(new String[] { dir.getPath() });
        assertEquals(350, ImageIO.read(jpeg).getWidth());
    }
}
