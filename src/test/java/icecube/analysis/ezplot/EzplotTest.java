/*
 * Checks ezplot: RecordReader streams over hit files and zips, PlotPanel drawing, TransitTimeDump
 * output, and the p-value and sort helpers of Processor and Stacking. RecordReader streams fill in
 * the background, so reads poll available() instead of blocking. Calls that could block run on
 * their own thread with a join timeout, so a hang turns into a failure instead of stalling the
 * suite.
 */
package icecube.analysis.ezplot;

import icecube.analysis.Fixtures;
import icecube.analysis.timestamped.HitRecord;
import icecube.analysis.timestamped.HitRecordStream;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class EzplotTest extends TestCase
{
    private static final String[] DOMS = Fixtures.DOMS;

    private File dir;

    protected void setUp() throws Exception
    {
        dir = Fixtures.tempDir();
    }

    /** Hits of DOMs 0 to doms-1 in turn, at UTC 10, 20, 30, ... **/
    private byte[] hits(int count, int doms)
    {
        // Hits take the DOMs in turn: with doms = 3, hit i goes to DOMS[i % 3] at UTC 10 * (i + 1)
        // with DOM clock i.
        byte[][] hits = new byte[count][];
        for (int i = 0; i < count; i++)
            hits[i] = Fixtures.hit(DOMS[i % doms], 10 * (i + 1), i);
        return Fixtures.concat(hits);
    }

    /** Reads records until count have come or none has come for a second **/
    private List read(HitRecordStream s, int count) throws Exception
    {
        List records = new ArrayList();
        // idle counts consecutive empty 10 ms polls and resets on each record, so the loop gives
        // up after about one second of silence. Asking for one more record than expected, such as
        // 11 for 10, checks that no extra record arrives.
        for (int idle = 0; records.size() < count && idle < 100; idle++)
        {
            if (s.available() > 0)
            {
                records.add(s.read());
                idle = 0;
            }
            else Thread.sleep(10);
        }
        return records;
    }

    private void assertOneDom(List records, String domId, int count)
    {
        assertEquals(count, records.size());
        // Times must rise strictly. Starting from 0 works because the first hit UTC is 10.
        long last = 0;
        for (int i = 0; i < records.size(); i++)
        {
            HitRecord r = (HitRecord) records.get(i);
            assertEquals(domId, r.getDomId());
            assertTrue(r.getNumericalTime() > last);
            last = r.getNumericalTime();
        }
    }

    public void testPlotPanelDrawsFirstRecordOfHitFile() throws Exception
    {
        File hit = new File(dir, "run.hit");
        Fixtures.write(hit, hits(3, 2));
        HitRecord r = (HitRecord) read(RecordReader.readHit(hit.getPath()), 1).get(0);

        // The expected pixels put sample i at x = 10 * i and a value v at y = 1024 - v. For
        // example, bin 19 (612) lands at (190, 412), the baseline of 100 lands at y 924, and the
        // last bin lands at x 310.
        PlotPanel panel = new PlotPanel(311, 1025, 1024);
        panel.setSize(311, 1025);
        panel.setData(r.getATWDCh0Data());
        BufferedImage image = new BufferedImage(311, 1025, BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());

        int black = Color.BLACK.getRGB();
        assertEquals(black, image.getRGB(0, 1024 - 100));
        assertEquals(black, image.getRGB(190, 1024 - 612));
        assertEquals(black, image.getRGB(200, 1024 - 356));
        assertEquals(black, image.getRGB(310, 1024 - 100));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(100, 100));
    }

    public void testReadZipGivesSelectedDomOnly() throws Exception
    {
        // 30 hits over three DOMs give 10 hits per DOM, and readZip must pass only the 10 hits of
        // DOMS[1].
        File zip = Fixtures.zip(new File(dir, "run.zip"), new Object[] { "run.hit", hits(30, 3) });
        HitRecordStream s = RecordReader.readZip(zip.getPath(), DOMS[1]);
        assertOneDom(read(s, 11), DOMS[1], 10);
    }

    public void testReadAtEndOfFileGivesNull() throws Exception
    {
        File hit = new File(dir, "run.hit");
        Fixtures.write(hit, hits(2, 2));
        final HitRecordStream s = RecordReader.readHit(hit.getPath());
        assertEquals(2, read(s, 2).size());
        // last starts as a non-null marker, so a read that never returns is told apart from one
        // that returns null at end of file.
        final Object[] last = { "none" };
        Thread reader = new Thread() {
                public void run() {
                    try { last[0] = s.read(); } catch (Exception e) { last[0] = e; }
                }
            };
        reader.start();
        reader.join(2000);
        assertFalse(reader.isAlive());
        assertNull(last[0]);
    }

    public void testSelectDomKeepsBufferedRecordsOfThatDom() throws Exception
    {
        File hit = new File(dir, "run.hit");
        Fixtures.write(hit, hits(300, 3));
        final HitRecordStream s = RecordReader.readHit(hit.getPath());
        // Waits up to about a second for all 300 records to be buffered, so selectDOM has to
        // filter records already held. 100 of them belong to DOMS[2].
        for (int i = 0; i < 100 && s.available() < 300; i++) Thread.sleep(10);

        // selectDOM runs on its own thread, so if it blocks, the test fails through isAlive
        // instead of hanging.
        Thread select = new Thread() {
                public void run() { s.selectDOM(DOMS[2]); }
            };
        select.start();
        select.join(2000);
        assertFalse(select.isAlive());
        assertOneDom(read(s, 101), DOMS[2], 100);
    }

    public void testTransitTimeDumpAtGain1e7() throws Exception
    {
        Fixtures.writeDomcals(dir);
        Fixtures.capture();
        TransitTimeDump.main(new String[] { new File(dir, "domcal_" + DOMS[3] + ".xml").getPath() });
        String out = Fixtures.printed();
        // Only one file is named, yet eight matching lines are expected, one for each domcal file
        // that writeDomcals put in the directory. All of those files share the same calibration
        // values.
        assertEquals(8, out.split("TransitTime @ 10\\^7: 133.65").length - 1);
        assertTrue(out.contains("DOM: " + DOMS[3] + " TransitTime"));
    }

    public void testProcessorAndStackingPValues() throws Exception
    {
        File mc = new File(dir, "random.dat");
        File sig = new File(dir, "doublet.dat");
        Fixtures.write(mc, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n");
        Fixtures.write(sig, "5\n");
        // Counts this process's open descriptors through /proc/self/fd, a Linux path. A reader
        // left open by getPv would raise the count.
        int open = new File("/proc/self/fd").list().length;
        // The expected values equal the share of the ten values above the signal: 6 to 10 against
        // 5 gives 0.5, and 8, 9 and 10 against 7.5 give 0.3.
        assertEquals(0.5, Processor.getPv(mc, sig), 0.0);
        assertTrue(new File("/proc/self/fd").list().length <= open);
        Fixtures.write(sig, "7.5\n");
        assertEquals(0.3, Stacking.getPv(mc, sig), 1e-12);

        double[] sorted = { 0.1, 0.3, 0.5 };
        // Both sort helpers must return the values in ascending order.
        assertTrue(java.util.Arrays.equals(sorted, Processor.sort(new double[] { 0.5, 0.1, 0.3 })));
        assertTrue(java.util.Arrays.equals(sorted, Stacking.sort(new double[] { 0.3, 0.5, 0.1 })));
    }
}
