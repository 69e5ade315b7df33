/*
 * Checks HistogramMath on counts 1, 0, 2, 0, 1 at bins 0 to 4: the mean is (0 + 4 + 4) / 4 = 2,
 * and the rms about it is √((4 + 0 + 4) / 4) = √2.
 */
package icecube.analysis.viewer;

import junit.framework.TestCase;

public class HistogramMathTest extends TestCase
{
    public void testMeanAndRms()
    {
        Histogram hist = Histogram.wrap(new int[] { 1, 0, 2, 0, 1 });
        assertEquals(2.0, HistogramMath.mean(hist), 1e-12);
        assertEquals(Math.sqrt(2.0), HistogramMath.rms(hist), 1e-12);
    }
}
