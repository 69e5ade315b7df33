package icecube.analysis.flasher;

import icecube.analysis.event.Event;
import icecube.analysis.event.EventFactory;
import icecube.analysis.viewer.RootHistogram;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Histogram the time offset of a DOM into a ROOT file
 */
public class DomTime
{

  public static void main(String[] args)
  {
    if(args.length<3)
    {
      System.out.println("Usage: DomTime.main(<inFile> <ROOT outFile> <DOM>");
      return;
    }

    String inFile = args[0];

    //Make sure we can write to the output file.
    String outFile = args[1];
    int min = 0;
    int max = 170;
    // Both bounds are read only when six or more arguments are given; with five, args[4] is
    // ignored. Otherwise the range is 0 to 170.
    if (args.length > 5)
      {
	min = Integer.parseInt(args[4]);
	max = Integer.parseInt(args[5]);
      }
    File f = new File(outFile).getParentFile();
    if(f==null)
    {
      System.out.println("Cannot write to " + outFile);
      return;
    }
    if(!f.canWrite())
    {
      System.out.println("Cannot write to directory "
			 + f.getAbsolutePath());
      return;
    }

    //Make sure we can read from the input file.
    f = new File(inFile);
    if((!f.exists())||(!f.canRead()))
      System.out.println("Cannot read " + f.getAbsolutePath());

    String domId = args[2];

    String prefix = null;
    // The optional prefix becomes part of the histogram name. Prefix "1234" with DOM "D5" gives
    // "1234_D5_offset"; with no prefix the name is "D5_offset".
    if(args.length > 3) prefix = args[3];

    //Open input file
    EventFactory fac=null;
    try
    {
      fac = new EventFactory(inFile);
    }
    catch(FileNotFoundException e)
    {
      return;
    }

    //Open the output file
    RootHistogram out=new RootHistogram(
      (prefix == null ? "" : prefix + "_") + domId + "_offset",
      "Delta_T",
      "Count", min, max,
      170,
      2,
      0,
      outFile);

    //Read the file and analyze!
    try
    {
      Event event = fac.parseEvent();
      while(event != null)
      {
	if(event.getDomList().contains(domId))
	  out.increment(event.getTimeOffset(domId)/10.0);

	event = fac.parseEvent();
      }
    }
    catch(IOException e)
    {
      System.out.println("IOException during file read");
      e.printStackTrace();
    }

    //Serialize (ROOT file)
    try
    {
      // Runs even after a read error, so a partial histogram is still written.
      out.toFile();
    }
    catch(Exception e)
    {
      System.out.println("Error writing root histogram!");
      e.printStackTrace();
    }
  }
}
