/*
 * Counts integer entries in a fixed number of bins indexed from zero, and keeps a running total of
 * all counts next to the per-bin array. A histogram is either created empty with a bin count or
 * built by wrap around an existing array. increment and setValue each update a bin and the total
 * together, so getNumEntries matches the changes made through them.
 */
package icecube.analysis.viewer;

public class Histogram
{
    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private int[] data;
    /**
     * Sum of all bin values; HistogramMath divides by it.
     */
    private int entries;

    // ------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------

    public Histogram(int bins)
    {
        data = new int[bins];
        entries = 0;
    }

    /**
     * Leaves the histogram without an array; only wrap uses it, and it fills data straight after.
     */
    private Histogram()
    {
        data = null;
        entries = 0;
    }

    public static Histogram wrap(int[] data)
    {
        Histogram out = new Histogram();
        out.data = data;

        // Rejects any negative count and sums the rest, e.g. {2,0,5} gives 7 entries; the caller's
        // array is kept as the bins, not copied.
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] < 0)
            {
                throw new IllegalArgumentException();
            }
            out.entries += data[i];
        }

        return out;
    }

    // ------------------------------------------------------------
    // Put
    // ------------------------------------------------------------

    public int getNumBins()
    {
        return data.length;
    }

    public int getNumEntries()
    {
        return entries;
    }

    public int getValue(int bin)
    {
        return data[bin];
    }

    public void increment(int bin, int val)
    {
        if (bin < 0 || bin >= data.length)
        {
            throw new IndexOutOfBoundsException();
        }

        data[bin] += val;
        entries += val;
    }

    public void setValue(int bin, int val)
    {
        if (bin < 0 || bin >= data.length)
        {
            throw new IndexOutOfBoundsException();
        }

        if (val < 0)
        {
            throw new IllegalArgumentException();
        }

        // Shifts the total by the change, e.g. a bin holding 3 set to 5 adds 2 to entries.
        entries += val - data[bin];
        data[bin] = val;
    }

    public void increment(int bin)
    {
        increment(bin, 1);
    }

    // ------------------------------------------------------------
    // output
    // ------------------------------------------------------------

    public String toString()
    {
        StringBuffer out = new StringBuffer();

        out.append("Histogram #Bins: "+data.length+" #Entries: "+entries+"\n");
        for (int i = 0; i < data.length; i++)
        {
            out.append("Bin "+i+": "+data[i]+"\n");
        }

        return out.toString();
    }
}
