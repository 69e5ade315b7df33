/*
 * Builds one zip with hit, monitor, tcal and extern entries and checks that a FatAnalysis, made as
 * DarkNoiseAnalysisEx, serves each record kind in file order through nextHit, nextMonitor,
 * nextTcal and nextExtern, returning null once an entry is used up. It also checks the rate line
 * and chart that DarkNoiseAnalysisEx.main produces, and TimeCalibAlmanac against a resource tcal
 * file.
 */
package icecube.analysis.fat;

import icecube.analysis.Fixtures;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.TestCase;

public class FatAnalysisTest extends TestCase
{
    private static final String[] DOMS = Fixtures.DOMS;

    private static final int EXTERNS = 3000;

    private String zip;

    protected void setUp() throws Exception
    {
        // Samples for a byte-wide hit, zero except sample 3. As a byte, 200 is 0xC8, so getting
        // 200 back shows the samples are read as unsigned.
        short[] bytes = new short[32];
        bytes[3] = 200;
        byte[][] externs = new byte[EXTERNS][];
        // 3000 records of 40 bytes make a 120000-byte extern entry, which ZipOutputStream deflates
        // by default.
        for (int i = 0; i < EXTERNS; i++) externs[i] = Fixtures.extern(i, 7 * i);
        // One configuration monitor comes first at UT 1. Four hardware monitors follow at UT 2 to
        // 5 and DOM clocks 11 to 14, carrying these scaler readings.
        int[] scalers = { 451, 451, 451, 721 };
        byte[][] monitors = new byte[5][];
        monitors[0] = Fixtures.wrapped(DOMS[0], 1, Fixtures.monitor(201, 10, 0));
        for (int i = 0; i < 4; i++)
            monitors[i + 1] = Fixtures.wrapped(DOMS[0], 2 + i, Fixtures.monitor(200, 11 + i, scalers[i]));

        zip = Fixtures.zip(new File(Fixtures.tempDir(), "fat.zip"), new Object[] {
            "run.hit", Fixtures.concat(new byte[][] {
                Fixtures.wrapped(DOMS[0], 5, Fixtures.bareHit(77, bytes, false)), Fixtures.hit(DOMS[1], 6, 78) }),
            "run.mon", Fixtures.concat(monitors),
            "run.tcal", Fixtures.tcal(DOMS[0], new long[] { 1, 2, 3, 4 }),
            "run.extern", Fixtures.concat(externs) }).getPath();
    }

    public void testServesHitsMonitorsAndTcals() throws Exception
    {
        FatAnalysis fat = new DarkNoiseAnalysisEx(zip);

        // The first hit is the byte-wide DOMS[0] hit with clock 77. The second is the word-wide
        // DOMS[1] pulse at UT 6, whose bin 19 holds 612.
        DOMHit hit = fat.nextHit();
        assertEquals(DOMS[0], hit.getId());
        assertEquals(77, hit.getDOMClock());
        assertEquals(200, hit.getAtwd(0)[3]);
        hit = fat.nextHit();
        assertEquals(6, hit.getUT());
        assertEquals(612, hit.getAtwd(0)[19]);
        assertNull(fat.nextHit());

        DOMConfigMonitor config = (DOMConfigMonitor) fat.nextMonitor();
        // Fixtures.monitor puts 0x123456789abc shifted left 16 bits at offset 14, so this value
        // comes back as the mainboard ID.
        assertEquals(0x123456789abcL, config.getMainboardID());
        DOMHardwareMonitor hw = (DOMHardwareMonitor) fat.nextMonitor();
        assertEquals(451, hw.getSPEScaler());
        assertEquals(11, hw.getDOMClock());

        TimeCalibRecord tcal = fat.nextTcal();
        assertEquals(DOMS[0], tcal.getDomId());
        // The tcal fixture holds the readings 1, 2, 3 and 4 in file order. The DOR transmit time
        // is the first and the DOM receive time the last.
        assertEquals(1, tcal.getDorTXTime());
        assertEquals(4, tcal.getDomRXTime());
        assertNull(fat.nextTcal());
    }

    public void testReadsEveryExternalMonitorRecordOfDeflatedEntry() throws Exception
    {
        FatAnalysis fat = new DarkNoiseAnalysisEx(zip);
        // Each extern record holds UT i and seven ints from 7 * i upward. The pulser mode is the
        // first of these and the wavelength the seventh.
        for (int i = 0; i < EXTERNS; i++)
        {
            ExternRecord r = fat.nextExtern();
            assertEquals(i, r.getDOMClock());
            assertEquals(7 * i, r.getPulserMode());
            assertEquals(7 * i + 6, r.getMonochromatorWavelength());
        }
        assertNull(fat.nextExtern());
    }

    public void testDarkNoiseRateIsMeanOfEveryReading() throws Exception
    {
        // main writes its chart into this fixed directory, so the directory is created beforehand.
        new File("/home/fatuser").mkdirs();
        Fixtures.capture();
        DarkNoiseAnalysisEx.main(new String[] { zip });
        String out = Fixtures.printed();
        assertTrue(out, out.contains("DOM " + DOMS[0] + " Rate: 575.0 String: 21 Position: 1"));
        assertTrue(new File("/home/fatuser/noise_inice.jpeg").exists());
    }

    public void testTimeCalibrateFollowsDorClock() throws Exception
    {
        TimeCalibAlmanac almanac = new TimeCalibAlmanac(new FileInputStream("resources/test/timeres.tcal"));
        long[] clocks = { 100, 600, 2500000, 3000500, 7000500, 9000000 };
        // Each expected time is half the DOM clock, after integer division, plus 7000. For
        // example, 600 gives 7300 and 100 gives 7050.
        for (int i = 0; i < clocks.length; i++)
            assertEquals(clocks[i] / 2 + 7000, almanac.timeCalibrate(DOMS[0], clocks[i]));
    }
}
