package icecube.analysis.flasher;

import icecube.analysis.event.Event;
import icecube.analysis.event.EventFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 *  Keep only the events in which the given DOM has a zero time offset
 */
public class CleanEvents
{
  public static void main(String[] args)
    {
	if(args.length<3)
	{
	    System.out.println("Usage: CleanEvents.main(<inFile> <outFile> <DOM>");
 	    return;
	}
	
	String inFile = args[0];

	//Make sure we can write to the output file.
	String outFile = args[1];
	// getParentFile() is null for a bare name such as "out.txt", so outFile must include a
	// directory part.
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
	PrintWriter out=null;
	try
	{
	    // false truncates any existing file. Autoflush is off, so the file is only complete after
	    // the flush and close at the end.
	    out = new PrintWriter(new FileWriter(outFile, false), false);
	}
	catch(IOException e)
	{
	    System.out.println("Cannot write to " + outFile);
	    return;
	}

	//Read the file and analyze!
	int outCnt = 0;
	int inCnt = 0;
	try
	{
	    Event event = fac.parseEvent();
	    while(event != null)
	    {
		inCnt++;
		// An event is kept only if it lists the DOM and that DOM's offset is exactly 0.
		if(event.getDomList().contains(domId))
		    if(event.getTimeOffset(domId)==0)
		    {
			out.print(event.toString());
			outCnt++;
		    }

		event = fac.parseEvent();
	    }
	}
	catch(IOException e)
	{
	    System.out.println("IOException during file read");
	    e.printStackTrace();
	}

	// The count line goes into the output file after the kept events, not to the console.
	out.println(inCnt + " events in, " + outCnt + " events out.");

 	//Gracefully finish
	out.flush();
	out.close();
    }
}
