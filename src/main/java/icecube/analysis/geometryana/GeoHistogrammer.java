/*
 * Histograms differences taken between pairs of lines in a text file. Each line that does not
 * start with "--" is read together with the line after it, and the space-separated tokens of the
 * two lines are walked in step.
 */
package icecube.analysis.geometryana;

import icecube.analysis.viewer.RootHistogram;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class GeoHistogrammer 
{
    public static void main(String[] args) throws Exception
    {
        BufferedReader br = new BufferedReader(new FileReader(args[0]));
        RootHistogram hist = new RootHistogram(args[1], args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), Integer.parseInt(args[8]));
        String currentLine = br.readLine();
        
        while(currentLine != null)
        {
            if(!currentLine.startsWith("--"))
            {
                StringTokenizer st = new StringTokenizer(currentLine, " "), su = new StringTokenizer(br.readLine(), " ");
                
                while(st.hasMoreTokens() && su.hasMoreTokens())
                {
                    // A token other than "T:" also advances the second line's tokenizer, keeping
                    // the two lines aligned.
                    if(!st.nextToken().equals("T:"))
                    {
                        su.nextToken(); // pos token
                        continue;
                    }
                    
                    su.nextToken(); // pos value
                    
                    // The second line's number minus the number after "T:" on the first line; e.g.
                    // T: 500 paired with 620 gives 120.
                    int val = Integer.parseInt(su.nextToken()) - Integer.parseInt(st.nextToken());
                    
                    // Only values from 0 to 1700 are kept, and each is entered divided by 10, so
                    // 120 becomes 12.0.
                    if(val < 1701 && val >= 0) // not too too far off -- we might have a history out of place
                    {
                        hist.increment(val/10.0);
                    }
                }
            }
            
            currentLine = br.readLine();
        }
        br.close();
        
        hist.toFile();
    }
}
