/*
 * Runs a batch flasher analysis from four parallel list files: run directories, trigger DOMs, and
 * two sets of timing DOMs, one line per run. For each run, main finds its .hit file and builds
 * coincidence events with Coincidence. CleanEvents keeps the events where the trigger DOM has zero
 * offset, and DomTime and the geometryana grabbers write histograms into one plot file per run.
 * root() turns each histogram into a PNG through external commands that exec runs. Index i ties
 * the i-th line of every list together, so the lists must match line for line.
 */
package icecube.analysis.flasher;

import icecube.analysis.coincidence.Coincidence;
import icecube.analysis.geometryana.DistanceGrabberTransit;
import icecube.analysis.geometryana.LatencyGrabber;
import icecube.analysis.geometryana.MultiplicityGrabber;
import icecube.analysis.geometryana.OccupancyGrabber;
import icecube.analysis.geometryana.OffsetGrabber;
import icecube.analysis.geometryana.OffsetGrabberTransit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class RunManager
{

    /**
     * Filenames built later are appended directly to these directories, so each must keep its
     * trailing slash.
     */
    public final static String ROOT_DIR="/data/analyst/flasher_analysis/";
    public final static String LIST_DIR="/data/analyst/flasher_analysis/lists/";
    public final static String CLEAN_DIR=
	"/data/analyst/flasher_analysis/clean/";
    public final static String PLOT_DIR=
	"/data/analyst/flasher_analysis/root/";
    public final static String PNG_DIR=
	"/data/analyst/flasher_analysis/png/";
    public final static String SCRIPT_DIR="/data/analyst/root/";
    /**
     * exec splits these on whitespace and runs them with SCRIPT_DIR as the working directory, so
     * the script names are given without a directory.
     */
    public final static String ROOT_CMD=
	"root -b -q rootlogon.C hist2file.C";
    public final static String ROOT_SCT_CMD = 
	"root -b -q rootlogon.C scattersing.C";
    public final static String ROOT_CONT_CMD =
	"root -b -q rootlogon.C scattersinglight.C";

    /**
     * Both values go to Coincidence and into the coincidence filename, for example x.hit becomes
     * x.hit.coinc_10000000_8; changing either yields new names, so earlier output is not reused.
     */
    public final static int TIME_WINDOW = 10000000; //10^7ns (10ms)
    public final static int NUM_DOMS = 8;


    /**
     *  Main method, process command line args and dispatch analysis
     */
    public static void main(String[] args)
    {
	// All four list paths are required, in this order.
	if(args.length<4)
	{
	    System.out.println("Usage::RunManager.main("
			       + "<run data> <trigger doms> "
			       + "<timing doms> <timing2 doms>");
 	    return;
	}

	//Make sure that we can read the input files.
	File listFile = new File(args[0]);
	File trigFile = new File(args[1]);
	File timFile = new File(args[2]);
	File tim2File = new File(args[3]);
	if(!(listFile.exists()&&listFile.canRead()
	   &&trigFile.exists()&&trigFile.canRead()
	   &&timFile.exists()&&timFile.canRead()
	   &&tim2File.exists()&&tim2File.canRead()))
	{
	    System.out.println("Cannot read input files");
	    return;
	}


	//Build the list of analyses to be run.
	String[] runFiles=null;
	String[] triggerDoms=null;
	String[] timingDoms=null;
	String[] timing2Doms=null;
	LinkedList runList = new LinkedList();
	LinkedList trigList = new LinkedList();
	LinkedList timingList = new LinkedList();
	LinkedList timing2List = new LinkedList();
	// One reader variable is reused for each list file in turn; each is closed before the next is
	// opened.
	BufferedReader br;

	//Read trigger DOMs.
	try
	{
	    br = new BufferedReader(new FileReader(trigFile));
	}
	catch(FileNotFoundException e)
	{
	    e.printStackTrace();
	    return;
	}
	try
	{
	    // Every line becomes one entry, blank lines included, and blank lines count toward the
	    // size check below.
	    for(String currentLine = br.readLine();
		currentLine != null;
		currentLine = br.readLine())
		trigList.add(currentLine);		    
	    br.close();
	}
	catch(IOException e)
	{
	    e.printStackTrace();
	    return;
	}

	//Read timing DOMs.
	try
	{
	    br = new BufferedReader(new FileReader(timFile));
	}
	catch(FileNotFoundException e)
	{
	    e.printStackTrace();
	    return;
	}
	try
	{
	    for(String currentLine = br.readLine();
		currentLine != null;
		currentLine = br.readLine())
		timingList.add(currentLine);		    
	    br.close();
	}
	catch(IOException e)
	{
	    e.printStackTrace();
	    return;
	}

	//Read timing2 DOMs.
	try
	{
	    br = new BufferedReader(new FileReader(tim2File));
	}
	catch(FileNotFoundException e)
	{
	    e.printStackTrace();
	    return;
	}
	try
	{
	    for(String currentLine = br.readLine();
		currentLine != null;
		currentLine = br.readLine())
		timing2List.add(currentLine);		    
	    br.close();
	}
	catch(IOException e)
	{
	    e.printStackTrace();
	    return;
	}

	//Set up the runs.
	try
	{
	    br = new BufferedReader(new FileReader(listFile));
	}
	catch(FileNotFoundException e)
	{
	    e.printStackTrace();
	    return;
	}
	try
	{
	    // Each line must name a readable directory; any bad directory or missing .hit file aborts
	    // the whole batch before any run is processed.
	    for(String currentLine = br.readLine();
		currentLine != null;
		currentLine = br.readLine())
	    {
		File currentDir = new File(currentLine);
		if((!currentDir.exists()) ||
		   (!currentDir.canRead()) ||
		   (!currentDir.isDirectory()))
	        {
		    System.out.println("Cannot read " + currentDir +
				       " bailing!");
		    return;
		}

		// If several .hit files exist, hitFile[0] is used, and File.listFiles guarantees no order,
		// so the choice among them is not fixed.
		File[] hitFile = currentDir.listFiles(new FilenameFilter()
		{
		    public boolean accept(File dir, String name)
		    { return name.endsWith(".hit");}
		});
		if(hitFile.length == 0)
		{
		    System.out.println("Cannot find hit file for dir " +
				       currentDir);
		    return;
		}
		if(!hitFile[0].canRead())
		{
		    System.out.println("Cannot read " +
				       hitFile[0].getAbsolutePath());
		    return;
		}

		runList.add(hitFile[0].getAbsolutePath());
	    }
	    br.close();
	}
	catch(IOException e)
	{
	    e.printStackTrace();
	    return;
	}

	//Sanity checks.
	if((trigList.size() != timingList.size())
	   || (trigList.size() != runList.size())
	   || (timing2List.size() != timingList.size()))
	{
	    System.out.println("List files have different sizes!");
	    return;
	}
	// Converting to arrays only after the size check keeps index i valid in all four arrays.
	triggerDoms = new String[trigList.size()];
	timingDoms = new String[trigList.size()];
	timing2Doms = new String[trigList.size()];
	runFiles = new String[trigList.size()];
	for(int i=0; i<trigList.size(); i++)
	{
	    triggerDoms[i] = (String)trigList.get(i);
	    timingDoms[i] = (String)timingList.get(i);
	    timing2Doms[i] = (String)timing2List.get(i);
	    runFiles[i] = (String)runList.get(i);
	}

	//Generate coincidence filenames.
	String[] coincFiles = new String[runFiles.length];
	for(int i=0; i<coincFiles.length; i++)
	{
	    // The last "/" component is the hit file's name, e.g. /d/run_7_a/x.hit gives rname x.hit.
	    StringTokenizer st = new StringTokenizer(runFiles[i],"/");
	    String rname=null;
	    while(st.hasMoreTokens()) rname = st.nextToken();
	    coincFiles[i] = rname + ".coinc_" + TIME_WINDOW
		+ "_" + NUM_DOMS;
	}

	//Generate cleaning filenames.
	String[] cleanFiles = new String[runFiles.length];
	// Names chain: x.hit.coinc_10000000_8.clean_<trigger DOM>, then plot name ..._<timing
	// DOM>.dat; the plot name uses only the first timing DOM, yet all histograms of the run go
	// there.
	for(int i=0; i<coincFiles.length; i++)
	    cleanFiles[i] = coincFiles[i] + ".clean_" + triggerDoms[i];	

	//Generate half`finished' filenames.
	String[] plotFiles = new String[runFiles.length];
	for(int i=0; i<coincFiles.length; i++)
	    plotFiles[i] = cleanFiles[i] + "_" + timingDoms[i] + ".dat";

	//Step through each run, processing as advertised.
	for(int i=0; i<runFiles.length; i++)
	{

	    //Get the runId.
	    StringTokenizer st = new StringTokenizer(runFiles[i],"_");
	    // runId is the second "_"-separated token of the full path: /data/run_00123_a/x.hit gives
	    // "/data/run", "00123", then "a/x.hit", so "00123". A path with no underscore has one
	    // token and yields "unknown".
	    if (st.hasMoreTokens())
		st.nextToken();
	    String runId=null;
	    if(st.hasMoreTokens())
		runId = st.nextToken();
	    else
		runId = "unknown";


	    //Find coincidence events; runs whose coincidence file
	    //already exists are skipped.
	    try
	    {
		// The continue skips not only coincidence finding but cleaning and every histogram for
		// this run, so an existing coincidence file means the run is not reprocessed at all.
		File coincFile = new File(ROOT_DIR+coincFiles[i]);
		if(coincFile.exists())
		    continue;

		// run() executes synchronously here. An IOException aborts all remaining runs, unlike the
		// histogram steps below, which report and go on.
		new Coincidence(
		    new FileInputStream(runFiles[i]),
		    new PrintWriter(
			new FileWriter(ROOT_DIR+coincFiles[i], false),
			false),
		    TIME_WINDOW,
		    NUM_DOMS,
		    new File(runFiles[i]).getParent()).run();
	    }
	    catch(IOException e)
	    {
		System.out.println("IO Error during trigger");
		e.printStackTrace();
		return;
	    }

	    //Clean the events, if not yet cleaned.
	    if(!new File(CLEAN_DIR + cleanFiles[i]).exists())
	    {
		System.out.println("Cleaning " + runId + " for DOM " +
				   triggerDoms[i]);
		CleanEvents.main(new String[]
		{
		    ROOT_DIR+coincFiles[i],
		    CLEAN_DIR + cleanFiles[i],
		    triggerDoms[i]
		});
	    }

	    //Study DOM timing.
	    System.out.println("Histogramming offset for DOM " +
			       timingDoms[i] + " for " + runId);
	    // With four arguments DomTime uses its default range 0 to 170 and names the histogram
	    // runId_DOM_offset, which is the outPref passed to root() right after.
	    DomTime.main(new String[]
	    {
		CLEAN_DIR + cleanFiles[i],
		PLOT_DIR + plotFiles[i],
		timingDoms[i],
		runId
	    });
	    root(PLOT_DIR + plotFiles[i], runId + "_" +
		 timingDoms[i] + "_offset",false,false);

	    System.out.println("Histogramming offset for DOM " +
			       timing2Doms[i] + " for " + runId);
	    // DomTime reads a range only when given more than five arguments, so both "80" and "250"
	    // are needed. The plot path is the same as above, which is why root() runs right after
	    // each writer call.
	    DomTime.main(new String[]
	    {
		CLEAN_DIR + cleanFiles[i],
		PLOT_DIR + plotFiles[i],
		timing2Doms[i],
		runId,
		"80",
		"250"
	    });
	    root(PLOT_DIR + plotFiles[i], runId + "_" +
		 timing2Doms[i] + "_offset",false,false);



	    //Histogram distribution of hit events to the DOMs.
	    try
	    {
		System.out.println("Histogramming occupancy for " + runId);
		// Occupancy reads the raw hit file, multiplicity the coincidence file, and the later
		// grabbers the cleaned file. Each step catches its own exceptions, so one failure does not
		// stop the others.
		OccupancyGrabber.main(new String[]
		{
		    runFiles[i],
		    runId+"_Occupancy",
		    "DOM",
		    "Count",
		    "1", "61", "60", "2", "3",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i], runId + "_Occupancy",
		     false, false);
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing occupancy");
		e.printStackTrace();
	    }


	    //Histogram event multiplicity.
	    try
	    {
		System.out.println("Histogramming multiplicity for " + runId);
		MultiplicityGrabber.main(new String[]
		{
		    ROOT_DIR + coincFiles[i],
		    runId + "_Multiplicity",
		    "Multiplicity",
		    "Count",
		    "1", "61", "60", "2", "3",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i],
		     runId + "_Multiplicity",
		     false,false);
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing multiplicity");
		e.printStackTrace();
	    }

		
	    // Get latency.
	    try
	    {
		System.out.println("Histogramming latency for " + runId);
		// scat=true sends the data to scatter.dat and selects the scatter script.
		LatencyGrabber.main(new String[]
		{
		    CLEAN_DIR + cleanFiles[i],
		    runId + "_Latency",
		    "DOM",
		    "Latency_(ns)",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i], 
		     runId+"_Latency",
		     true,false);	    
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing latency");
		e.printStackTrace();
	    }


	    //Get the total offsets.
	    try
	    {
		System.out.println("Histogramming total offset for " + runId);
		// cont=true selects the contour script, which takes precedence over scat; scat=true still
		// names the copied file scatter.dat.
		OffsetGrabber.main(new String[]
		{
		    CLEAN_DIR + cleanFiles[i],
		    runId + "_Offset",
		    "DOM",
		    "Offset_(ns)",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i], 
		     runId + "_Offset", true, true);
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing offset");
		e.printStackTrace();
	    }

	    //Get geometry-calibrated total offsets.
	    try
	    {
		System.out.println("Histogramming calibrated total offset"
		    + " for " + runId);
		OffsetGrabberTransit.main(new String[]
		{
		    CLEAN_DIR + cleanFiles[i],
		    runId + "_Calibrated_Offset",
		    "DOM",
		    "Offset_(ns)",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i],
		     runId + "_Calibrated_Offset",
		     true, true);
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing calibrated offset");
		e.printStackTrace();
	    }

	    //Get geometry-calibrated distances.
	    try
	    {
		System.out.println("Histogramming calibrated spacing for " 
				   + runId);
		DistanceGrabberTransit.main(new String[]
		{
		    CLEAN_DIR + cleanFiles[i],
		    runId + "_Calibrated_Spacing",
		    "DOM",
		    "Spacing_(m)",
		    PLOT_DIR + plotFiles[i]
		});
		root(PLOT_DIR + plotFiles[i], 
		     runId + "_Calibrated_Spacing",
		     true, true);
	    }
	    catch(Exception e)
	    {
		System.out.println("Error processing calibrated spacing");
		e.printStackTrace();
	    }


	}//for(runs)

    }//main()

    /**
     *  Generates the postscript plot
     */
    static void root(String plotpath, String outPref,boolean scat,boolean cont)
    {
	// Copy the data file into the script directory.
	String stmt;
	// The flags choose the copy target and the script: scat alone gives scatter.dat and
	// scattersing.C, both give scatter.dat and scattersinglight.C, neither gives current.dat and
	// hist2file.C.
	if (scat)
	{
	    stmt = "cp " + plotpath + " " + SCRIPT_DIR + "scatter.dat";
	}
	else
	{
	    stmt = "cp " + plotpath + " " + SCRIPT_DIR + "current.dat";
	}
	try
	{
	    exec(stmt, SCRIPT_DIR);
	}
	catch(IOException e)
	{
	    System.out.println("IOException occurred during plot construction");
	    e.printStackTrace();
	    return;
	}
	catch(InterruptedException e)
	{
	    System.out.println("Ouch -- interrupted!");
	    return;
	}
	// cont is tested before scat, so when both are true the contour command wins.
	if (cont) stmt = ROOT_CONT_CMD;
	else if (scat) stmt = ROOT_SCT_CMD;
	else stmt = ROOT_CMD;
	try
	{
	    exec(stmt, SCRIPT_DIR);
	}
	catch(IOException e)
	{
	    System.out.println("IOException occurred during plot construction");
	    e.printStackTrace();
	    return;
	}
	catch(InterruptedException e)
	{
	    System.out.println("Ouch -- interrupted!");
	    return;
	}

	// Convert the ps file to png
	String outFile = outPref+".ps";
	String png = outPref+".png";
	stmt = "convert -rotate 90 "+outFile+" "+png;
	try
	{
	    exec(stmt, SCRIPT_DIR);
	}
	catch(IOException e)
	{
	    System.out.println("IOException occurred during plot construction");
	    e.printStackTrace();
	    return;
	}
	catch(InterruptedException e)
	{
	    System.out.println("Ouch -- interrupted!");
	    return;
	}
	
	// Bring the png file back into the main working directory
	stmt = "cp " + png + " " + PNG_DIR;
	try
	{
	    exec(stmt, SCRIPT_DIR);
	}
	catch(IOException e)
	{
	    System.out.println("IOException occurred during plot construction");
	    e.printStackTrace();
	    return;
	}
	catch(InterruptedException e)
	{
	    System.out.println("Ouch -- interrupted!");
	    return;
	}
    }

    /**
     * Execute a command in a subprocess, in given directory.
     */
    static void exec(String stmt, String wd)
	throws IOException, InterruptedException
    {
	System.out.println("Executing: " + stmt);
	// No shell is involved: tokens are split on whitespace only, so quoting, redirection and paths
	// containing spaces are not supported.
	StringTokenizer st = new StringTokenizer(stmt);
	String[] cmd = new String[st.countTokens()];
	for (int i=0; i<cmd.length; i++) cmd[i] = st.nextToken();
	// Output and error are discarded, so a failing command prints nothing, and the caller
	// continues whatever the exit status.
	Process p = new ProcessBuilder(cmd).directory(wd==null ? null : new File(wd))
	    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
	    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
	// Closing stdin gives the child end-of-input at once, so it cannot wait for input that never
	// comes.
	p.getOutputStream().close();
	// Blocking here makes each step finish before the next starts; root() relies on this because
	// each command uses the previous one's file.
	p.waitFor();
    }

}
