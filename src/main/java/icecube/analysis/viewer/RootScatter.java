/*
 * Gathers (x, y) pairs and writes them to a text file as a scatter plot description. The file
 * holds the title twice, the two axis labels, then one "x y" line per pair in the order added. The
 * file goes to PATH unless a path is given. Each toFile call overwrites it with every pair
 * gathered so far.
 */
package icecube.analysis.viewer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class RootScatter
{
    // ------------------------------------------------------------
    // Static Fields
    // ------------------------------------------------------------

    public static final String PATH = "/data/analyst/root/scatter.dat";

    public static final int LOGX_Y = 0;
    public static final int LOGX = 1;
    public static final int LOGY = 2;
    public static final int STANDARD = 3;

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
    private String path;

    /**
     * XY pairs in insertion order; the list is never cleared, so later toFile calls repeat earlier
     * points.
     */
    private LinkedList doubleData;

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------

    public RootScatter(String title, String xLabel, String yLabel)
    {
        this.title = title;
        this.xLabel = xLabel;
        this.yLabel = yLabel;

        doubleData = new LinkedList();

        path = PATH;
    }

    public RootScatter(String title, String xLabel, String yLabel, String path)
    {
        this.title = title;
        this.xLabel = xLabel;
        this.yLabel = yLabel;

        doubleData = new LinkedList();

        this.path = path;
    }

    // ------------------------------------------------------------
    // Put
    // ------------------------------------------------------------

    public void increment(double xdata, double ydata)
    {
        // Stores both values as one XY, so each printed line keeps its x and y together.
        doubleData.add(new XY(xdata, ydata));
    }

    // ------------------------------------------------------------
    // Output
    // ------------------------------------------------------------

    public void toFile() throws IOException
    {
        // FileWriter with append set to false truncates any existing file; the writer is flushed
        // and closed at the end.
        PrintWriter out = new PrintWriter(new FileWriter(path, false),
                                          false);

        out.println(title);
        out.println(title);
        out.println(xLabel);
        out.println(yLabel);

        Iterator it = doubleData.iterator();
        while (it.hasNext())
        {
	    XY cur = (XY) it.next();
            out.println("" + cur.x + " " + cur.y);
        }

        out.flush();
        out.close();
    }

    /**
     * Plain pair of coordinates; as an inner class, each instance also holds a reference to its
     * RootScatter.
     */
    private class XY
    {
	double x;
	double y;

	XY(double x, double y)
	{
	    this.x = x;
	    this.y = y;
	}
    }
}
