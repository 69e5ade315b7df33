/*
 * A histogram whose bins also carry x values, which toString prints beside each bin's content.
 */
package icecube.analysis.geometryana;

import icecube.analysis.viewer.Histogram;

/**
 * A 1D histogram with x-axis values.
 *
 */
public class XYHistogram extends Histogram {

    private double[] xdata;

    /**
     * xdata is kept by reference, not copied, and needs at least as many entries as bins, or the x
     * lookups throw.
     */
    public XYHistogram(int bins,
		       double[] xdata) {
	super(bins);
	this.xdata = xdata;
    }

    public double getXValue(int bin) {
	return this.xdata[bin];
    }

    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("Histogram #Bins: "+this.getNumBins()+" #Entries: "+this.getNumEntries()+"\n");
        for (int i=0; i < this.getNumBins(); i++) {
            out.append("Bin "+i+": "+xdata[i]+" "+this.getValue(i)+"\n");
        }
        return out.toString();
    }
    
}
