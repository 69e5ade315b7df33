/*
 * Mean and RMS of a Histogram, with each bin index taken as the x value and weighted by its count.
 */
package icecube.analysis.viewer;

public class HistogramMath
{
    public static double mean(Histogram hist)
    {
        double mean = 0.0;
        for (int i = 0; i < hist.getNumBins(); i++)
        {
            mean += i*hist.getValue(i);
        }
        // With counts {1,0,3} the weighted sum 0+0+6 over 4 entries gives 1.5.
        return mean/hist.getNumEntries();
    }

    public static double rms(Histogram hist)
    {
        double ss = 0.0;
        double mean = mean(hist);
        for (int i = 0; i < hist.getNumBins(); i++)
        {
            ss += hist.getValue(i) * Math.pow((mean - i), 2);
        }
        // Spread about the mean: {1,0,3} gives sqrt((2.25+0.75)/4) ≈ 0.87.
        return Math.sqrt(ss / hist.getNumEntries());
    }
}
