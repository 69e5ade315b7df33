/*
 * For each event count from MIN_EV to MAX_EV and each value in PWR, reads a p-value from every one
 * of TRIALS trial directories and prints the median and 90th-percentile p-value of that
 * combination. main walks the tree ROOT/count/power/trial/, passes each trial's pair of files to
 * getPv, and stores the fraction in an array indexed by count offset, power index and trial. It
 * then orders each row of trials with sort to pick the percentiles.
 */
package icecube.analysis.ezplot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Stacking
{
    static final String ROOT = "/data/analyst/stacking/";
    static final int TRIALS = 30;
    static final int MIN_EV = 6;
    static final int MAX_EV = 15;
    static final double[] PWR = { -0.7 };
        
    public static void main(String[] args) throws Exception
    {
        int eventc = MAX_EV - MIN_EV + 1;
        double[][][] pl = new double[eventc][PWR.length][TRIALS];
        for (int i = MIN_EV; i<=MAX_EV; i++) {
            String path = ROOT + i + "/";
            for (int j = 0; j<PWR.length; j++) {
                String bpath;
                // Integral powers are written without a fraction, so -2.0 names the directory "-2"
                // while -0.7 stays "-0.7".
                if ((PWR[j] - (int)PWR[j]) == 0.0)
                    bpath = path + (int)PWR[j];
                else
                    bpath = path + PWR[j];
                bpath += "/";
                for (int k = 0; k<TRIALS; k++) {
                    String fpath = bpath + k + "/";
                    File mcFile = new File(fpath + "randoml.dat");
                    File sigFile = new File(fpath + "doubletl.dat");
                    pl[i-MIN_EV][j][k] = getPv(mcFile, sigFile);
                }
            }
        }
        double[][] p50 = new double[eventc][PWR.length];
        double[][] p90 = new double[eventc][PWR.length];
        for (int i = MIN_EV; i<=MAX_EV; i++) 
            for (int j = 0; j<PWR.length; j++) {
                double[] sig = sort(pl[i-MIN_EV][j]);
                // With TRIALS at 30, index 15 is the 16th smallest value and index 27 the 28th,
                // the 50% and 90% points; these indexes are fixed, so changing TRIALS needs them
                // changed too.
                p50[i-MIN_EV][j] = sig[15];
                p90[i-MIN_EV][j] = sig[27];
                System.out.println("Norm: " + i + " Power: " + PWR[j] +
                                   " p50: " + p50[i-MIN_EV][j] + 
                                   " p90: " + p90[i-MIN_EV][j]);
            }

    }

    public static double[] sort(double[] in)
    {
        // Selection sort that marks each taken element by overwriting it with 1.0, so it consumes
        // its input and orders correctly only when every value is at most 1.0, as fractions from
        // getPv are.
        double[] out = new double[in.length];
        for (int i = 0; i<in.length; i++) {
            int minb = 0;
            for (int j = 0; j<in.length; j++) {
                if (in[j] < in[minb])
                    minb = j;
            }
            out[i] = in[minb];
            in[minb] = 1.0;
        }
        return out;
    }

    public static double getPv(File mcFile, File sigFile) throws Exception
    {
        System.out.println("Loading files at " + mcFile.getAbsolutePath());

        BufferedReader br = new BufferedReader(new FileReader(sigFile));
        // Only the first line of the signal file is read; it is the threshold the random samples
        // are compared against.
        double dcnt = Double.parseDouble(br.readLine());
        br.close();
        System.out.println("Doublet count is " + dcnt);

        br = new BufferedReader(new FileReader(mcFile));
        String line;
        int idx = 0;
        int pcnt = 0;

        for (line = br.readLine(); line!=null;
             line = br.readLine()) { 
            try {
                // The comparison is strict, so a line equal to the threshold is not counted; a
                // line that fails to parse is reported and left out of both counts.
                if (Double.parseDouble(line) > dcnt)
                    pcnt ++;
                idx ++;
            } catch (Exception e) {
                System.out.println("" + idx);
                e.printStackTrace();
            }
        }
        br.close();
                
        if (idx != 10000)
            System.out.println("idx is " + idx + "!!!!!!!!");
                
        // e.g. 250 of 10000 lines above the threshold give 0.025.
        return (double)pcnt / idx;
    }
}
