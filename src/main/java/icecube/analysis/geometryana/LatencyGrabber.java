/*
 * Plots position against latency parsed from a text report, skipping lines that start with
 * "Event", and writes the scatter plot once the whole file has been read.
 */
package icecube.analysis.geometryana;

import icecube.analysis.viewer.RootScatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class LatencyGrabber 
{
    public static void main(String[] args) throws Exception
    {
        BufferedReader br = new BufferedReader(new FileReader(args[0]));
        RootScatter hist = new RootScatter(args[1], args[2], args[3], args[4]);
        String currentLine = br.readLine();
        
        while(currentLine != null)
        {
            if(!currentLine.startsWith("Event"))
            {
                StringTokenizer st = new StringTokenizer(currentLine, " ");
                
                while(st.hasMoreTokens())
                {
                    if(st.nextToken().equals("Position:"))
                    {
                        // After each "Position:" token come the position, two ignored tokens and
                        // then the latency; e.g. "Position: 12 a b 340" plots (12, 34.0).
                        int pos = Integer.parseInt(st.nextToken());
                        st.nextToken();
                        st.nextToken();
                        int latency = Integer.parseInt(st.nextToken());
                        
                        hist.increment(pos, latency/10.0);
                    }
                }
                        
            }
            
            currentLine = br.readLine();
        }
        
        hist.toFile();
    }
}
