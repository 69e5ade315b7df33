package icecube.analysis.math;

/**
 * Takes in an array of doubles belonging to a real valued function and
 * returns the amplitude as a function of frequency.
 */
public class PowerSpectrum {

    private static final double TWO_PI = 2 * Math.PI;

    /**
     * Calculate the one-sided power spectrum of a real valued function
     * using the Discrete Fourier Transform.  Typically:
     * <pre>
     * For the one-sided power spectrum there are 1 + N/2 elements.
     * The first element (index 0) represents the DC component at
     * frequency 0.  The last element (index N/2) represents the
     * Nyquist frequency.
     * </pre>
     * @param realData double array containing "real data".
     * @return POSITIVE_FREQUENCY one-sided power spectrum information
     * from 0 (n=0) to the Nyquist (n=N/2).  If the length of the
     * input is N, the length of the output is N/2 + 1.
     */
    public static double[] powerSpectrum(double[] realData) {
	// Integer division: N of 7 gives 4 bins, and empty input gives one bin holding 0.0.
	double[] out = new double[realData.length/2 + 1];

	for (int i=0; i<out.length; i++) {
	    double outr = 0.0;
	    double outc = 0.0;
	    // Direct O(N²) sum using the negative-exponent sign convention.
	    double arg = TWO_PI*i*(-1.0)/realData.length;
	    for (int j=0; j<realData.length; j++) {
		outr += realData[j]*Math.cos(arg*j);
		outc += realData[j]*Math.sin(arg*j);
	    }
	    // Unnormalised magnitude, not its square; e.g. four samples of 1 give 4 at index 0.
	    out[i] = Math.sqrt(outr*outr+outc*outc);
	}

	return out;
    }
}
