/*
 * Builds a charge histogram for one DOM. It loads that DOM's calibration file from a directory,
 * then reads hit records from a file and keeps only the records whose ID matches. For each kept
 * record it calibrates one chosen ATWD channel, sums the result into a charge value and counts it,
 * then writes a JPEG histogram. The hex DOM ID argument drives both the calibration file name and
 * the record filter.
 */
package icecube.analysis.geometryana;

import icecube.analysis.timestamped.HitRecord;
import icecube.analysis.timestamped.HitRecordFactory;
import icecube.analysis.timestamped.RecordFormatException;
import icecube.daq.domcal.Calibrator;
import icecube.daq.domcal.DOMCalibrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class ChargeSpectrum 
{
    /**
     * Static so the anonymous FilenameFilter below can read it.
     */
    private static String domId;

    public static void main(String[] args) 
    {
        if(args.length < 3)
        {
            System.out.println("Usage: ChargeSpectrum <hitFile> <domId> <calfile location>");
            return;
        }
        
        File dFile = new File(args[2]);
        ChargeSpectrum.domId = args[1];
        Calibrator cal = null;
        
        if(dFile.exists() && dFile.isDirectory() && dFile.canRead())
        {
            // ok. assume this is the directory containing the
            // file we want... right?
            File[] subFiles = dFile.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name) 
                {
                    // Exact, case-sensitive match, so the ID argument must be spelled as in the
                    // calibration file name.
                    return name.equals("domcal_" + ChargeSpectrum.domId + ".xml");
                }
            });
            
            if(subFiles.length == 0)
            {
                System.out.println("Calibrator for " + ChargeSpectrum.domId + " not found");
                return;
            }
            
            cal = null;
            
            try (FileInputStream in = new FileInputStream(subFiles[0]))
            {
                cal = new Calibrator(in);
            }
            catch(Exception e)
            {
                System.out.println("Unable to parse calibrator for " + ChargeSpectrum.domId);
            }
            
        }
        
        // Also reached when args[2] is not a readable directory, in which case the program ends
        // without a message.
        if(cal == null) return;
        
        // Records are compared numerically, so hex case and leading zeros in record IDs do not
        // matter; a non-hex argument throws NumberFormatException here.
        long hwId = Long.parseLong(args[1], 16);
        
		String hitFile = args[0];
        HitRecordFactory fac = null;
        FileInputStream in = null;
        
		try 
        {
			in = new FileInputStream(hitFile);
			fac = new HitRecordFactory(in);
		} 
        catch (IOException e) 
        {
			System.out.println("Error reading " + hitFile);
			return;
		}
        
		if(fac == null) return;
        
		HitRecord r = null;
		
        try
        {
            // If the first record fails to parse, r stays null and the loop never runs, so an
            // empty histogram is graphed.
            r = fac.parseHitRecord();
        }
        catch(RecordFormatException e)
        {
            System.out.println("Format error processing hit record");
        }
        catch(IOException e)
        {
            System.out.println("IO error processing hit record");
        }

        HistogramManager m = new HistogramManager(0.0, 1000.0, 50);
        
		// ts is the reciprocal of the calibrator's ATWD frequency times 2E7 and serves as the
		// per-sample time step; each calibrated sample contributes data[i]*ts/50/c to the sum.
		double ts = 1/(cal.calcAtwdFreq(850, 0)*2E7), c = 1.6e-12;
        
		while(r != null)
		{
			if(Long.parseLong(r.getDomId(), 16) == hwId)
			{
				int ch = 0;
                
                // move to the next channel while the current one has a sample at or above 1000
                for(short[] data = r.getData(ch); data != null && ch < 3; data = r.getData(ch))
                {
                    boolean found = false;
                    
                    for(int i = 0; i < data.length; i++)
                    {
                        if(data[i] >= 1000)
                        {
                            ch ++;
                            found = true;
                            break;
                        }
                    }
                    
                    // A channel with no sample of 1000 or more ends the search and is the one
                    // used.
                    if(!found) break;
                }
				
				// Steps back while the chosen channel has more samples than the one below it, but
				// never below channel 1; e.g. channel 2 with 128 samples over channel 1 with 64
				// gives channel 1.
				for(; ch > 1 && r.getData(ch).length > r.getData(ch - 1).length; ch--);
				
				double[] data = null;

				System.out.println("Ch is: " + ch);
				
				try
				{
					data = cal.atwdCalibrateToPmtSig(r.getData(ch), ch, 0, 2130);
				}
				catch (DOMCalibrationException e) 
				{
					System.out.println("Error retrieving calibration data");
				}
				
				if(data != null)
				{
					double sum = 0;
                
					for(int i = 0; i < data.length; i++) sum += data[i]*ts/50/c;
				
					System.out.println(sum);
				
					// Only sums strictly between 0 and 100 are counted, so only the first five of
					// the 50 bins over 0 to 1000 can fill; e.g. 37.5 goes to bin
					// (int)(37.5/1000*50) = 1.
					if(sum > 0 && sum < 100)
					{
						m.increment(sum);
					}
				}
			}
            
			// Cleared first, so a failed parse ends the loop instead of reprocessing the previous
			// record.
			r = null;
			
			try
			{                
				r = fac.parseHitRecord();
			}
			catch(RecordFormatException e)
			{
				System.out.println("Format error processing hit record");
			}
			catch(IOException e)
			{
				System.out.println("IO error processing hit record");
			}
		}
        
		try
		{
			in.close();
		}
		catch(IOException e)
		{
		}
        
        m.graph("/home/analyst/chargespec.jpeg");
	}

}
