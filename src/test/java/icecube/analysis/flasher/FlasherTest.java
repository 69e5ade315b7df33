/*
 * Checks the flasher and geometryana tools on a two-event coincidence file. The tests cover
 * CleanEvents filtering with EventFactory reading its output back, DomTime histograms, the
 * OffsetGrabber and LatencyGrabber scatter rows, RunManager.exec on a command with a lot of
 * output, and a full RunManager run from raw hits to plot data. Outputs are compared as text
 * lines, with platform line separators normalised where needed.
 */
package icecube.analysis.flasher;

import icecube.analysis.Fixtures;
import icecube.analysis.event.Event;
import icecube.analysis.event.EventFactory;
import icecube.analysis.geometryana.LatencyGrabber;
import icecube.analysis.geometryana.OffsetGrabber;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class FlasherTest extends TestCase
{
    private static final String[] DOMS = Fixtures.DOMS;

    /**
     * DOMS[1] opens this event; the second event is opened by DOMS[0]. Delta T is in 0.1 ns, so
     * 120, 150 and 90 are 12, 15 and 9 ns.
     */
    private static final String FIRST =
        "Event: Multiplicity: 3\n"
        + "UTC 1000 DOM 1 DOMID " + DOMS[1] + " String: 21 Position: 2 Delta T: 0\n"
        + "UTC 1120 DOM 2 DOMID " + DOMS[0] + " String: 21 Position: 1 Delta T: 120\n"
        + "UTC 1150 DOM 3 DOMID " + DOMS[2] + " String: 21 Position: 3 Delta T: 150\n\n";

    private File dir;
    private File events;

    protected void setUp() throws Exception
    {
        dir = Fixtures.tempDir();
        events = new File(dir, "run.coinc");
        Fixtures.write(events, FIRST + "Event: Multiplicity: 2\n"
                       + "UTC 5000 DOM 4 DOMID " + DOMS[0] + " String: 21 Position: 1 Delta T: 0\n"
                       + "UTC 5090 DOM 5 DOMID " + DOMS[1] + " String: 21 Position: 2 Delta T: 90\n\n");
    }

    private List lines(File f) throws Exception
    {
        return Files.readAllLines(f.toPath());
    }

    public void testCleanEventsKeepsEventsTriggeredByDom() throws Exception
    {
        File clean = new File(dir, "run.clean");
        // Only FIRST is opened by DOMS[1], so the output is that event plus a line counting events
        // in and out.
        CleanEvents.main(new String[] { events.getPath(), clean.getPath(), DOMS[1] });
        String text = new String(Files.readAllBytes(clean.toPath()));
        assertEquals(FIRST + "2 events in, 1 events out.\n", text.replace(System.getProperty("line.separator"), "\n"));

        // The count line does not start with "Event:", so EventFactory skips it and the second
        // parse returns null.
        EventFactory fac = new EventFactory(clean.getPath());
        Event event = fac.parseEvent();
        assertEquals(Arrays.asList(new String[] { DOMS[1], DOMS[0], DOMS[2] }), event.getDomList());
        assertEquals(150, event.getTimeOffset(DOMS[2]));
        assertNull(fac.parseEvent());
    }

    public void testDomTimeHistogramsOffsetsInNs() throws Exception
    {
        File root = new File(dir, "offset.dat");
        // 42 appears only as the title prefix. DOMS[0] is 120 (12.0 ns) behind the first hit in
        // one event and opens the other event (0.0).
        DomTime.main(new String[] { events.getPath(), root.getPath(), DOMS[0], "42" });
        assertEquals(Arrays.asList(new String[] { "42_" + DOMS[0] + "_offset", "42_" + DOMS[0] + "_offset",
            "Delta_T", "Count", "0.0 170.0 170", "1 0 0 1 ", "1 1", "12.0", "0.0" }), lines(root));
    }

    public void testOffsetAndLatencyScatterByPosition() throws Exception
    {
        File scatter = new File(dir, "scatter.dat");
        // Offset rows pair each later hit's order within its event (1 and 2, then 1) with its
        // Delta T in ns. The first hit of each event gives no row.
        OffsetGrabber.main(new String[] { events.getPath(), "Offset", "DOM", "ns", scatter.getPath() });
        assertEquals(Arrays.asList(new String[] { "1.0 12.0", "2.0 15.0", "1.0 9.0" }), lines(scatter).subList(4, 7));

        // The scatter file is overwritten. Latency rows pair every hit's Position with its Delta T
        // in ns, the first hits included, as 2.0 0.0 and 1.0 0.0 show.
        LatencyGrabber.main(new String[] { events.getPath(), "Latency", "DOM", "ns", scatter.getPath() });
        assertEquals(Arrays.asList(new String[] { "2.0 0.0", "1.0 12.0", "3.0 15.0", "1.0 0.0", "2.0 9.0" }),
                     lines(scatter).subList(4, 9));
    }

    public void testExecWaitsOutCommandWithLongOutput() throws Exception
    {
        // The command writes a million bytes. A pipe fills long before that unless exec reads the
        // output, and a full pipe would keep the thread from ending within 10 s.
        Thread run = new Thread() {
                public void run() {
                    try { RunManager.exec("head -c 1000000 /dev/zero", null); } catch (Exception e) { }
                }
            };
        run.start();
        run.join(10000);
        assertFalse(run.isAlive());
    }

    public void testRunManagerWritesEachStepsFiles() throws Exception
    {
        File run = new File(dir, "run_42");
        run.mkdir();
        Fixtures.writeDomcals(run);
        // Two groups of all eight DOMs, 1000000 apart, with hits 10 apart inside a group. DOMS[0]
        // comes first in each group.
        byte[][] hits = new byte[16][];
        for (int k = 0; k < 2; k++)
            for (int j = 0; j < 8; j++)
                hits[8 * k + j] = Fixtures.hit(DOMS[j], 1000000L * k + 10 * j, j);
        Fixtures.write(new File(run, "run_42_flasher.hit"), Fixtures.concat(hits));
        // RunManager takes four list files, each holding one line: the run directory and then
        // three DOM ids.
        String[] lists = { run.getPath(), DOMS[0], DOMS[1], DOMS[2] };
        String[] args = new String[4];
        for (int i = 0; i < 4; i++)
        {
            File list = new File(dir, "list" + i);
            Fixtures.write(list, lists[i] + "\n");
            args[i] = list.getPath();
        }

        String coinc = "run_42_flasher.hit.coinc_10000000_8";
        File coincFile = new File(RunManager.ROOT_DIR + coinc);
        File cleanFile = new File(RunManager.CLEAN_DIR + coinc + ".clean_" + DOMS[0]);
        File plotFile = new File(RunManager.PLOT_DIR + coinc + ".clean_" + DOMS[0] + "_" + DOMS[1] + ".dat");
        File[] made = { coincFile, cleanFile, plotFile };
        // Stale outputs are deleted so the checks reflect this run. Parent directories are created
        // because RunManager writes under its fixed directories.
        for (int i = 0; i < made.length; i++)
        {
            made[i].getParentFile().mkdirs();
            made[i].delete();
        }
        new File(RunManager.PNG_DIR).mkdirs();
        new File(RunManager.SCRIPT_DIR).mkdirs();

        RunManager.main(args);

        // Each group forms one multiplicity-8 event. Both events survive cleaning by DOMS[0],
        // because DOMS[0] opens each one.
        assertEquals(2, new String(Files.readAllBytes(coincFile.toPath())).split("Event: Multiplicity: 8").length - 1);
        assertTrue(new String(Files.readAllBytes(cleanFile.toPath())).endsWith("2 events in, 2 events out.\n"));
        assertTrue(plotFile.exists());
    }
}
