/*
 * Reads per-trial simulation results from a directory tree under ROOT and prints two order
 * statistics of TRIALS p-values. It does so for each event count from MIN_EV to MAX_EV and each
 * angle from MIN_ANG to MAX_ANG in ANG_INC steps. main fills a three-level array by calling getPv
 * on each file pair, then sorts each angle's trials with sort and picks the 11th and 19th
 * smallest.
 */
package icecube.analysis.ezplot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Processor {

static final String ROOT = 
	"/data/analyst/doubletres2/";

static final int TRIALS = 20;

static final int MIN_EV = 13;

static final int MAX_EV = 20;

static final double MIN_ANG = 0.50;

static final double MAX_ANG = 5.00;

static final double ANG_INC = 0.25;

public static void main(String[] args) throws Exception {

	
	int eventc = MAX_EV-MIN_EV+1;
	
	// (5.00-0.50)/0.25 + 1 = 19 angles; with 8 event counts the array holds 8*19*20 values.
	int angc = (int)((MAX_ANG-MIN_ANG)/ANG_INC)+1;
	double [][][] pl = new double[eventc][angc][TRIALS];

	
	for (int i=MIN_EV;i<=MAX_EV;i++) {
	  
	  String path = ROOT+i+"/";	
	  	
	  for (int j=0;j<TRIALS;j++) {
	  	  
	  	  String bpath = path+j+"/";
	  	  
	  	  double ang = MIN_ANG;
	  	  for (int k=0;k<angc;k++) {
	  	    	
	  	    String fpath;
	  	    
	  	    //whole angles are written without a decimal point in the file name
	  	    if (ang-(int)ang == 0) 
	  	      fpath = bpath+(int)ang;
	  	    else 
	  	      fpath = bpath+ang;
	  	      
	  	    File mcFile = new File(fpath+".dat");
	  	    
	  	    File sigFile = new File(fpath+".cnt.dat");
	  	    
	  	    // Stored as [event][angle][trial] so each angle's trials form one row for sorting.
	  	    pl[i-MIN_EV][k][j] = getPv(mcFile,sigFile);
	  	    
	  	    ang += ANG_INC;
	  	  }
	  	
	   }
	  
	}
	
	double [][] p50 = new double[eventc][angc];
	double [][] p90 = new double[eventc][angc];
	for (int i=MIN_EV;i<=MAX_EV;i++) {

		for (int j=0;j<angc;j++) {

			double [] sig = sort(pl[i-MIN_EV][j]);

			// With 20 trials, index 10 is the 11th smallest value and index 18 the 19th smallest.
			p50[i-MIN_EV][j] = sig[10];
			p90[i-MIN_EV][j] = sig[18];

			System.out.println("Events: " + i + " Angle: " + (MIN_ANG+ANG_INC*j) + " p50: " + p50[i - MIN_EV][j] + " p90: " + p90[i - MIN_EV][j]);

		}

	}

}

/**
 * Selection sort that fills out in ascending order; each element taken from the input is set to
 * 1.00 so later passes skip it. This overwrites the caller's array and relies on every value being
 * at most 1.00, as the fractions from getPv are.
 */
public static double [] sort(double [] in) {
   double [] out = new double[in.length];
   
   int minb = 0;
   
   for (int i=0;i<in.length;i++) {
   	 
   	 //find the smallest element in in
   	 minb = 0;
   	 
   	 for (int j=0;j<in.length;j++) {
   	   if (in[j] < in [ minb ]) minb = j;		
	 }
   	 //copy it to out
   	 out[i] = in[minb];
  	 //set the copied element to an abnormally high value
  	 in[minb] = 1.00;
   	   
   }
   
   return out;

	
}

/**
 * Reads a threshold count from the first line of sigFile, then returns the fraction of integer
 * lines in mcFile that exceed it. Lines that fail to parse are printed with their index and left
 * out of both counts. An mcFile with no parsable lines gives 0/0, which is NaN.
 */
public static double getPv(File mcFile,File sigFile) throws Exception {
	
	System.out.println("Loading files at "+mcFile.getAbsolutePath());
	
	BufferedReader br = new BufferedReader(
		new FileReader(
			sigFile));
			
	int dcnt = Integer.parseInt(br.readLine());
	br.close();
	
	System.out.println("Doublet count is "+dcnt);
	
	br = new BufferedReader(
			new FileReader(
				mcFile));
			
	int idx=0; int pcnt=0;
	for (String line=br.readLine();line != null;line=br.readLine()) {
		
		try {
			if (Integer.parseInt(line) > dcnt) pcnt++; 
			
			idx++;
			
		} catch (Exception e) { System.out.println(""+idx); e.printStackTrace(); }
	}
	br.close();
	
	// Warns when the file does not hold exactly 10000 parsable values.
	if (idx != 10000) System.out.println("idx is "+idx+"!!!!!!!!");
	
	return ((double)pcnt/idx);
}

}
