/*
 * Reads every monitor record from a test archive, turns each hardware monitor's SPE scaler into a
 * noise rate and collects the rates per DOM ID in domTable. After the stream ends it averages each
 * DOM's rates, files the mean into one of two histograms by the DOM's position, prints one line
 * per DOM and writes both histograms as image files. doAnalysis relies on the base constructor
 * having already opened the archive's streams.
 */
package icecube.analysis.fat;

import icecube.analysis.geometry.ArrayPosition;
import icecube.analysis.geometry.SimpleY1PositionTable;
import icecube.analysis.geometryana.HistogramManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class DarkNoiseAnalysisEx extends FatAnalysis
{

    /** DOM Noise rate table **/
    public Hashtable domTable;
    
    /** Creates new instance **/
    public DarkNoiseAnalysisEx(String zFile) throws IOException,
        DataQualityException
    {
        super(zFile);
        domTable = new Hashtable();
    }

    public void doAnalysis() throws DataQualityException
    {
        try
        {
            DOMMonitor mon = nextMonitor();
            while (mon != null)
            {
                if (mon instanceof DOMHardwareMonitor)
                {
                    DOMHardwareMonitor hwMon = (DOMHardwareMonitor) mon;
                    // The scaler is multiplied by 1.11 and truncated, so a reading of 900 gives
                    // 999.
                    int noiseRate = (int)(hwMon.getSPEScaler() * 1.11);
                    // Each list is created together with its first entry, so no list in domTable
                    // is ever empty and intMean never divides by zero here.
                    if (domTable.containsKey(hwMon.getDOMId())) {
                        ((ArrayList)domTable.get(hwMon.getDOMId())).add(new Integer(noiseRate));
                    }
                    else
                    {
                        domTable.put(hwMon.getDOMId(),new ArrayList());
                        ((ArrayList)domTable.get(hwMon.getDOMId())).add(new Integer(noiseRate));
                    }
                }
               mon = nextMonitor();
            }
        }
        catch (IOException e)
        {
            // Any read error ends the analysis; the cause's text is appended to the message.
            throw new DataQualityException("mon stream parse failed" + e);
        }
        
        HistogramManager inIce = new HistogramManager(0.0,1400.0,48);
        HistogramManager iceTop = new HistogramManager(1000.0,3000.0,40);

        Iterator it = domTable.keySet().iterator();
        while (it.hasNext()) {
            String domId = (String) it.next();
            ArrayList speData = (ArrayList) domTable.get(domId);
            double mean = intMean(speData);
            ArrayPosition pos = SimpleY1PositionTable.getPosition(domId);
            // Positions up to 60 go to the in-ice histogram, higher ones to the IceTop histogram.
            if (pos.pos()<=60) {
                inIce.increment(mean);
            } else {
                iceTop.increment(mean);
            }
            // Hashtable key order is unspecified, so DOMs print in no fixed order.
            System.out.println("DOM " + domId + " Rate: " + mean + " " + pos);
        }
        
        inIce.graph("/home/fatuser/noise_inice.jpeg");
        iceTop.graph("/home/fatuser/noise_icetop.jpeg");
    }
    
    /**
     * Main method
     **/
    public static void main(String[] args)
    {
        // Any argument count other than one prints usage and exits with status 0.
        if (args.length != 1)
        {
            usage();
            System.exit(0);
        }
        
        try
        {
            new DarkNoiseAnalysisEx(args[0]).doAnalysis();
        }
        catch (DataQualityException e)
        {
            logger.fatal("Data quality Failure");
        }
        catch (IOException e)
        {
            logger.fatal("IO Error loading zip file");
        }
    }
    
    private static void usage()
    {
        logger.info(
            "Usage: java icecube.analysis.fat.DarkNoiseAnalysisEx {zip archive}");
    }
    
    /**
     * Arithmetic mean of Integer values; an empty collection gives 0/0, which is NaN.
     */
    private double intMean(Collection set)
    {
      double mean = 0;
      Iterator it = set.iterator();
      while (it.hasNext()) {
        Integer num = (Integer) it.next();
        mean += num.intValue();
      }
      mean = mean / set.size();
      return mean;
    }
    
    /**
     * Returns the population standard deviation, not a variance: the square root of the summed
     * squared deviations divided by n, not n-1, so 2 and 4 give 1.
     */
    private double intVar(Collection set)
    {
      double mean = intMean(set);
      double sSqr = 0;
      
      Iterator it = set.iterator();
      while (it.hasNext()) {
        Integer num = (Integer) it.next();
        sSqr += Math.pow(num.intValue() - mean,2);
      }
      double sd = Math.sqrt(sSqr / set.size());
      return sd;
    }
}
