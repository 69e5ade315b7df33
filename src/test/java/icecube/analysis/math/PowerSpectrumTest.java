/*
 * Checks that PowerSpectrum.powerSpectrum, given 64 samples of a sine on a constant offset,
 * returns 33 bins with non-zero values only at DC and at the sine's bin.
 */
package icecube.analysis.math;

import junit.framework.TestCase;

public class PowerSpectrumTest extends TestCase
{
    public void testPeakAtSineFrequency()
    {
        double[] data = new double[64];
        // Five whole cycles in 64 samples put the sine exactly on bin 5, so nothing leaks into the
        // neighbouring bins.
        for (int i = 0; i < data.length; i++) data[i] = 3.0 + Math.sin(2 * Math.PI * 5 * i / 64);
        double[] power = PowerSpectrum.powerSpectrum(data);
        // 64 real samples give 64/2 + 1 = 33 bins, from DC up to the Nyquist bin.
        assertEquals(33, power.length);
        // 192 is the offset summed over the samples, 3 × 64, and 32 at bin 5 is 64/2 for a
        // unit-amplitude sine.
        assertEquals(192.0, power[0], 1e-9);
        assertEquals(32.0, power[5], 1e-9);
        for (int i = 1; i < power.length; i++)
            if (i != 5) assertEquals(0.0, power[i], 1e-9);
    }
}
