/*
 * Reads the text file args[0] line by line. For each multiplicity line it increments a histogram,
 * built from args[1] to args[9], at the number that follows, then writes the histogram out once
 * the file ends.
 */
package icecube.analysis.geometryana;

import icecube.analysis.viewer.RootHistogram;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Histograms the multiplicity of the events in a coincidence file
 */
public class MultiplicityGrabber 
{
    public static void main(String[] args) throws Exception
    {
        BufferedReader br = new BufferedReader(new FileReader(args[0]));
        // Ten arguments are needed, and args[4] to args[8] must parse as int or the run stops
        // before reading.
        RootHistogram hist = new RootHistogram(args[1], args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), Integer.parseInt(args[8]), args[9]);
        
        for(String currentLine = br.readLine(); currentLine != null; currentLine = br.readLine())
        {
            // substring(21) skips exactly the 21-character prefix. Text after it that is not an
            // integer throws NumberFormatException and ends the run without writing the histogram.
            if(currentLine.startsWith("Event: Multiplicity: "))
                hist.increment(Integer.parseInt(currentLine.substring(21).trim()));
        }
        
        hist.toFile();
    }
}
