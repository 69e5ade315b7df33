/*
 * Writes a set of curves that share one x axis to a text file. The file has a header of title,
 * labels and the two sizes, then one row per x point. The caller supplies the arrays and nothing
 * is computed here. toFile can be called again and overwrites the file each time.
 */
package icecube.analysis.viewer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class RootGraph
{
    // ---------------------------------------------------------------------------
    // Static Fields
    // ---------------------------------------------------------------------------

    public static final int LOGX_Y = 0;
    public static final int LOGX = 1;
    public static final int LOGY = 2;
    public static final int STANDARD = 3;

    public static final int MEAN_RMS = 0;
    public static final int MEAN = 1;
    public static final int RMS = 2;
    public static final int NONE = 3;

    // ---------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------

    private String title;
    private String xLabel;
    private String yLabel;
    /**
     * Number of rows written; xdata and every ydata row must hold at least this many values.
     */
    private int nbins;
    private int nlines;
    private double[] xdata;
    /**
     * Indexed by line first and point second, so ydata[j][i] is curve j at xdata[i].
     */
    private double[][] ydata;

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------

    public RootGraph(String title, String xLabel, String yLabel, int nbins,
		     int nlines, double[] xdata, double[][] ydata)
    {
        this.title = title;
        this.xLabel = xLabel;
        this.yLabel = yLabel;
	this.nbins = nbins;
	this.nlines = nlines;
	this.xdata = xdata;
	this.ydata = ydata;
    }

    // ---------------------------------------------------------------------------
    // Output
    // ---------------------------------------------------------------------------

    public void toFile(String fName) throws IOException
    {
	PrintWriter out = new PrintWriter(new FileWriter(fName, false),
                                          false);

        // The title fills both of the first two lines, followed by the labels and then the two
        // counts.
        out.println(title);
	out.println(title);
	out.println(xLabel);
	out.println(yLabel);
	out.println(nbins);
	out.println(nlines);

	for (int i = 0; i < nbins; i++)
	{
	    // Each row is space-separated with a trailing space, e.g. with two lines: "0.5 1.0 2.0 ".
	    out.print(xdata[i]+" ");
	    for (int j = 0; j < nlines; j++)
	    {
		out.print(ydata[j][i]+" ");
	    }
	    out.println();
	}

	out.flush();
	out.close();
    }
}
