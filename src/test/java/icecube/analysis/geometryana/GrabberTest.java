/*
 * Checks the geometryana tools: OccupancyGrabber, MultiplicityGrabber, GeoHistogrammer,
 * ChargeSpectrum, DistanceGrabberTransit and LinearFit. The histogram tools take the ten-argument
 * layout built by args(), whose last entry is the output file that histogram() reads back. Some
 * tools read from or write to fixed directories outside the temp directory, and tests create those
 * directories first.
 */
package icecube.analysis.geometryana;

import icecube.analysis.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class GrabberTest extends TestCase
{
    private static final String[] DOMS = Fixtures.DOMS;

    private File dir;

    protected void setUp() throws Exception
    {
        dir = Fixtures.tempDir();
    }

    private List histogram(String[] args) throws Exception
    {
        return Files.readAllLines(new File(args[9]).toPath());
    }

    private String[] args(String in, String title)
    {
        // "1", "61" and "60" come back as the histogram's "1.0 61.0 60" line. "2" and "3" are
        // passed through unchanged.
        return new String[] { in, title, "DOM", "Count", "1", "61", "60", "2", "3",
                              new File(dir, "out.dat").getPath() };
    }

    public void testOccupancyCountsHitsByPosition() throws Exception
    {
        File hits = new File(dir, "run.hit");
        // DOMS[0] is hit twice and DOMS[2] once. The id with no known position adds nothing, so
        // the expected values are the positions 1, 3 and 1 in hit order.
        Fixtures.write(hits, Fixtures.concat(new byte[][] {
            Fixtures.hit(DOMS[0], 10, 1), Fixtures.hit(DOMS[2], 20, 2),
            Fixtures.hit("000000000001", 30, 3), Fixtures.hit(DOMS[0], 40, 4) }));
        String[] args = args(hits.getPath(), "Occupancy");
        OccupancyGrabber.main(args);
        assertEquals(Arrays.asList(new String[] {
            "Occupancy", "Occupancy", "DOM", "Count", "1.0 61.0 60", "1 0 0 1 ", "0 0",
            "1.0", "3.0", "1.0" }), histogram(args));
    }

    public void testMultiplicityCountsHitsPerEvent() throws Exception
    {
        File coinc = new File(dir, "run.coinc");
        // The first event has one hit line and the second has none, so the expected 3.0 and 8.0
        // come from the header numbers, not from counted lines.
        Fixtures.write(coinc, "Event: Multiplicity: 3\nUTC 1\n\nEvent: Multiplicity: 8\n\n");
        String[] args = args(coinc.getPath(), "Multiplicity");
        MultiplicityGrabber.main(args);
        assertEquals(Arrays.asList(new String[] { "3.0", "8.0" }), histogram(args).subList(7, 9));
    }

    public void testGeoHistogrammerTakesPairedLines() throws Exception
    {
        File in = new File(dir, "geo.txt");
        // The "--" line is followed by a T line and a P line, and together they yield the single
        // value 25.0. The output always goes to the fixed current.dat below.
        Fixtures.write(in, "-- header\nT: 100 T: 50\nP 350 P 3000\n");
        new File("/data/analyst/root").mkdirs();
        GeoHistogrammer.main(new String[] { in.getPath(), "Geo", "ns", "Count", "0", "170", "170", "3", "0" });
        List lines = Files.readAllLines(new File("/data/analyst/root/current.dat").toPath());
        assertEquals(Arrays.asList(new String[] { "Geo", "Geo", "ns", "Count", "0.0 170.0 170", "1 0 0 0 ", "1 1", "25.0" }), lines);
    }

    public void testChargeSpectrumSumsCalibratedCharge() throws Exception
    {
        Fixtures.writeDomcals(dir);
        File hits = new File(dir, "run.hit");
        Fixtures.write(hits, Fixtures.concat(new byte[][] {
            Fixtures.hit(DOMS[1], 10, 1), Fixtures.hit(DOMS[0], 20, 2) }));
        // Only DOMS[0]'s hit is counted. The output shows channel 0 and the charge 5.859375, and
        // the chart goes to a fixed path under /home/analyst.
        new File("/home/analyst").mkdirs();
        Fixtures.capture();
        ChargeSpectrum.main(new String[] { hits.getPath(), DOMS[0], dir.getPath() });
        String out = Fixtures.printed();
        assertEquals("Ch is: 0\n5.859375\n", out.replace(System.getProperty("line.separator"), "\n"));
        assertTrue(new File("/home/analyst/chargespec.jpeg").exists());
    }

    public void testChargeSpectrumGoesOnPastUncalibratedChannel() throws Exception
    {
        Fixtures.writeDomcals(dir);
        // Raising bin 19 to 1000 pushes the first hit to channel 1. The fixture domcal has entries
        // for channel 0 only, so an error is printed and the next hit is still processed on
        // channel 0.
        short[] high = Fixtures.pulse();
        high[19] = 1000;
        File hits = new File(dir, "run.hit");
        Fixtures.write(hits, Fixtures.concat(new byte[][] {
            Fixtures.wrapped(DOMS[0], 10, Fixtures.bareHit(1, high, true)), Fixtures.hit(DOMS[0], 20, 2) }));
        Fixtures.capture();
        // finally restores standard output even when main throws, so later tests print normally.
        try
        {
            ChargeSpectrum.main(new String[] { hits.getPath(), DOMS[0], dir.getPath() });
        }
        finally
        {
            String out = Fixtures.printed();
            assertEquals("Ch is: 1\nError retrieving calibration data\nCh is: 0\n5.859375\n",
                         out.replace(System.getProperty("line.separator"), "\n"));
        }
    }

    public void testDistanceTakesSpacingBelowTopmostFirstHit() throws Exception
    {
        // calTable is a static field. Clearing it makes the calibrations load from this fixed
        // directory instead of reusing a table from an earlier test.
        File domcals = new File("/home/analyst/domcal-5.6");
        domcals.mkdirs();
        Fixtures.writeDomcals(domcals);
        DistanceGrabberTransit.calTable = null;
        File coinc = new File(dir, "run.coinc");
        Fixtures.write(coinc, "Event: Multiplicity: 2\n"
                       + "UTC 5000 DOM 4 DOMID " + DOMS[0] + " String: 21 Position: 1 Delta T: 0\n"
                       + "UTC 5090 DOM 5 DOMID " + DOMS[1] + " String: 21 Position: 2 Delta T: 90\n\n");
        File out = new File(dir, "spacing.dat");
        DistanceGrabberTransit.main(new String[] { coinc.getPath(), "Spacing", "DOM", "m", out.getPath() });
        // DOMS[1] at Position 2 is 90 units, or 9 ns, behind the topmost first hit at Position 1.
        // The expected value is that time divided by ICE_F.
        assertEquals(Arrays.asList(new String[] { "1.0 " + 90 / (DistanceGrabberTransit.ICE_F * 10) }),
                     Files.readAllLines(out.toPath()).subList(4, 5));
    }

    public void testLinearFit() throws Exception
    {
        // (1, 5), (2, 7) and (3, 9) lie on y = 2x + 3.
        LinearFit fit = LinearFit.fit(new double[] { 1, 2, 3 }, new double[] { 5, 7, 9 });
        assertEquals(2.0, fit.getSlope(), 1e-12);
        assertEquals(3.0, fit.getYIntercept(), 1e-12);
        // The cases are a single point, x and y of different lengths, and all x equal. Each must
        // throw FitException; fail() throws a different error, which escapes the catch and fails
        // the test.
        double[][][] bad = { { { 1 }, { 1 } }, { { 1, 2 }, { 1 } }, { { 4, 4 }, { 1, 2 } } };
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                LinearFit.fit(bad[i][0], bad[i][1]);
                fail("fit of case " + i);
            }
            catch (LinearFit.FitException e) { }
        }
    }
}
