/*
 * Collects raw double samples and writes them to a text file. The file's header describes a
 * histogram to be drawn from them: title, axis labels, range and bin count, then flag lines for
 * log axes and for showing mean and RMS. No binning happens here; min, max and bins are only
 * written out. Samples are kept in arrival order, and toFile rewrites the whole file from all
 * samples gathered so far, at PATH unless a path is passed to the constructor.
 */
package icecube.analysis.viewer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class RootHistogram
{
    // ------------------------------------------------------------
    // Static Fields
    // ------------------------------------------------------------

    public static final String PATH = "/data/analyst/root/current.dat";

    /**
     * Choices for optLog; toFile turns each into a four-number line whose last two numbers flag
     * log x and log y.
     */
    public static final int LOGX_Y = 0;
    public static final int LOGX = 1;
    public static final int LOGY = 2;
    public static final int STANDARD = 3;

    /**
     * Choices for opt; toFile writes each as two flags, mean first, then RMS.
     */
    public static final int MEAN_RMS = 0;
    public static final int MEAN = 1;
    public static final int RMS = 2;
    public static final int NONE = 3;

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private String title;
    private String xLabel;
    private String yLabel;
    private double min;
    private double max;
    private int bins;
    private int optLog;
    private int opt;
    private String path;

    /**
     * Boxed Double samples in the order increment received them; the list is never cleared, so
     * repeated toFile calls include earlier samples.
     */
    private LinkedList doubleData;

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------

    public RootHistogram(String title, String xLabel, String yLabel, 
                         double min, double max, int bins, int optLog,
                         int opt)
    {
        this.title = title;
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        this.min = min;
        this.max = max;
        this.bins = bins;
        this.optLog = optLog;
        this.opt = opt;

        doubleData = new LinkedList();

        path = PATH;
    }

    public RootHistogram(String title, String xLabel, String yLabel, 
                         double min, double max, int bins, int optLog,
                         int opt, String path)
    {
        this.title = title;
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        this.min = min;
        this.max = max;
        this.bins = bins;
        this.optLog = optLog;
        this.opt = opt;

        doubleData = new LinkedList();

        this.path = path;
    }

    // ------------------------------------------------------------
    // Put
    // ------------------------------------------------------------

    public void increment(double data)
    {
        doubleData.add(new Double(data));
    }

    // ------------------------------------------------------------
    // Output
    // ------------------------------------------------------------

    public void toFile() throws IOException
    {
        PrintWriter out = new PrintWriter(new FileWriter(path, false),
                                          false);

        out.println(title);
        out.println(title);
        out.println(xLabel);
        out.println(yLabel);
        // Range and bin count share one line, e.g. "0.0 100.0 50".
        out.println(""+ min + " " + max + " " + bins);

        // A value outside the four constants matches no case and leaves this line out, which moves
        // every later line up by one.
        switch (optLog)
        {
            case LOGX_Y:  out.println("1 0 1 1 "); break;
            case LOGX:   out.println("1 0 1 0 "); break;
            case LOGY:   out.println("1 0 0 1 "); break;
            case STANDARD:  out.println("1 0 0 0 "); break;
        }
        switch (opt)
        {
            case MEAN_RMS: out.println("1 1"); break;
            case MEAN:  out.println("1 0"); break;
            case RMS:  out.println("0 1"); break;
            case NONE:  out.println("0 0"); break;
        }

        Iterator it = doubleData.iterator();
        while (it.hasNext())
        {
            // One sample per line after the header, in insertion order.
            out.println(((Double) it.next()).doubleValue());
        }

        out.flush();
        out.close();
    }
}
