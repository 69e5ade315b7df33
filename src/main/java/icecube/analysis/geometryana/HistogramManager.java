/*
 * Wraps an XYHistogram with equal-width bins over minVal to maxVal, maps double values to bin
 * indices, and renders the counts through Grapher.
 */
package icecube.analysis.geometryana;

public class HistogramManager {

    private double minVal;
    private double maxVal;
    
    private XYHistogram backingHist;
    
    public HistogramManager(double minVal, double maxVal, int bins)
    {
        this.minVal = minVal;
        this.maxVal = maxVal;
        
        double[] xData = new double[bins];
        
        for(int i = 0; i < bins; i++)
        {
            // Lower edge of bin i; e.g. 0 to 1000 with 50 bins gives 0, 20, 40 and so on.
            xData[i] = minVal + (maxVal - minVal)*i/bins;
        }
        
        this.backingHist = new XYHistogram(bins, xData);
    }
    
    public void increment(double data)
    {
        if(data < minVal || data > maxVal) throw new IllegalArgumentException("data out of range!");
        
        // Index = (int)((data - min)/(max - min)*bins), clamped so that data equal to maxVal goes
        // to the last bin; e.g. 1000 gives 50, which is stored in bin 49.
        this.backingHist.increment(Math.min((int)((data - minVal)/(maxVal - minVal)*this.backingHist.getNumBins()), this.backingHist.getNumBins() - 1));
    }
    
    public String toString()
    {
        return "Min: " + this.minVal + " Max: " + this.maxVal + "\n" + this.backingHist.toString();
    }
    
    public void graph(String path)
    {
        int[] xdata=new int[backingHist.getNumBins()];
        
        for(int i=0;i<xdata.length;i++)
        {
            // Bin edges are truncated to int for the axis labels.
            xdata[i]=(int)backingHist.getXValue(i);
        }
        
        int[] ydata=new int[xdata.length];
        
        for(int i=0;i<xdata.length;i++)
        {
            ydata[i]=backingHist.getValue(i);
        }
        
        Grapher g = new Grapher(xdata,ydata,path);
        
        try
        {
            g.createHistogram();
        }
        catch(Exception e)
        {
            // Drawing or writing failures are printed, not thrown, so callers never see them.
            e.printStackTrace();
        }
    }
}
