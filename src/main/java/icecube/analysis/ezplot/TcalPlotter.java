/*
 * Opens a window with two plot panels and replays tcal records from a file into them, one record
 * every 100 ms. Each record is shown either as its raw DOR and DOM waveforms or as a scaled power
 * spectrum of each. main parses the command line and builds the frame, whose constructor creates
 * and shows the panels. run then reads records through TcalibRecordFactory, optionally filters
 * them by a hexadecimal DOM id, and hands each to displayTcal, which pushes data into both panels.
 * getFtData converts a waveform into spectrum form when -f is given.
 */
package icecube.analysis.ezplot;

import icecube.analysis.math.PowerSpectrum;
import icecube.analysis.timestamped.RecordFormatException;
import icecube.analysis.timestamped.TcalibRecord;
import icecube.analysis.timestamped.TcalibRecordFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

// Reads tcal files and displays waveforms

public class TcalPlotter extends JFrame implements Runnable
{
    /**
     * WIDTH and HEIGHT size the two panels together: each panel receives WIDTH by HEIGHT / 2, that
     * is 500 by 400.
     */
    public static final int WIDTH = 500;
    public static final int HEIGHT = 800;
    public static final int PLOT_HEIGHT = 1024;

    public static final String USAGE = 
        "Usage: TcalPlotter <tcal file> {-p persistence} {-d hwId} {-f}";

    private String file;
    /**
     * Null means no filtering; otherwise it holds the -d argument parsed in base 16.
     */
    private Long domId;
    private boolean showFt;

    PlotPanel dorPanel;
    PlotPanel domPanel;
    
    public TcalPlotter(String file, int persistence, String domId,
                       boolean showFt)
    {
        super("Tcal-Plotter");

        this.file = file;
        this.showFt = showFt;
        if (domId != null) {
            // Because the id is parsed as a hex number, "0a1" and "A1" compare equal when
            // filtering; a non-hex string throws NumberFormatException here.
            this.domId = new Long(Long.parseLong(domId, 16));
        }
        // -1 is main's default when -p is absent and selects the plain panel; any other value is
        // passed on as the persistence setting.
        if (persistence == -1) {
            dorPanel = new PlotPanel(WIDTH, HEIGHT / 2, PLOT_HEIGHT);
            domPanel = new PlotPanel(WIDTH, HEIGHT / 2, PLOT_HEIGHT);
        } else {
            dorPanel = new PersistencePlotPanel(WIDTH, HEIGHT / 2, 
                                                PLOT_HEIGHT,
                                                persistence);
            domPanel = new PersistencePlotPanel(WIDTH, HEIGHT / 2, 
                                                PLOT_HEIGHT,
                                                persistence);
        }

        String pStr = showFt ? "Power Spectrum" : "Waveform";

        JPanel dorW = new JPanel();
        dorW.setBackground(Color.WHITE);
        dorW.setBorder(BorderFactory.createCompoundBorder(
                           BorderFactory.createTitledBorder(pStr + " at DOM"),
                           BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        dorW.add(dorPanel);        

        JPanel domW = new JPanel();
        domW.setBackground(Color.WHITE);
        domW.setBorder(BorderFactory.createCompoundBorder(
                           BorderFactory.createTitledBorder(pStr + " at DOR"),
                           BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        domW.add(domPanel);        

        Container cp = getContentPane();
        cp.add(dorW, BorderLayout.NORTH);
        cp.add(domW, BorderLayout.SOUTH);
        
        addWindowListener(new WindowListener() {
                public void windowOpened(WindowEvent e) {}
                // Closing the window ends the JVM, which also stops run's read loop, since run
                // executes on the main thread.
                public void windowClosing(WindowEvent e) { System.exit(0); }
                public void windowClosed(WindowEvent e) {}
                public void windowIconified(WindowEvent e) {}
                public void windowDeiconified(WindowEvent e) {}
                public void windowActivated(WindowEvent e) {}
                public void windowDeactivated(WindowEvent e) {}
            });
        
        pack();
        setVisible(true);
    }

    public static void main(String[] args)
    {
        String domId = null;
        int persistence = -1;
        boolean showFt = false;

        if (args.length < 1) {
            System.out.println(USAGE);
            return;
        }

        // Options are read from the second argument on, in any order; -p and -d take the following
        // argument as their value, and unknown arguments are ignored.
        if (args.length > 1) {
            for (int i = 1; i<args.length; i++) {
                if (args[i].equals("-p")) {
                    try {
                        // A -p with no value, or with a value that is not an integer, prints the
                        // usage and returns without opening a window.
                        if (i+1 != args.length) {
                            persistence = Integer.parseInt(args[i+1]);
                        } else {
                            System.out.println(USAGE);
                            return;
                        }
                    } catch (Exception e) {
                        System.out.println(USAGE);
                        return;
                    }
                } else if (args[i].equals("-d")) {
                    if (i+1 == args.length) {
                        System.out.println(USAGE);
                        return;
                    }
                    domId = args[i+1];
                } else if (args[i].equals("-f")) {
                    showFt = true;
                }
            }
        }

        // run is called directly, so records are read on the main thread after the frame is
        // already visible.
        new TcalPlotter(args[0], persistence, domId, showFt).run();
    }
         
    public void run()
    {
        File tf = new File(file);
        // Missing, unreadable or directory paths are rejected with a message before any stream is
        // opened.
        if (!tf.exists() || !tf.canRead() || tf.isDirectory()) {
            System.out.println(file + " is not valid.");
            return;
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (FileNotFoundException e) { }
        if (fin == null) return;

        TcalibRecordFactory tfac = new TcalibRecordFactory(fin);
        try {
            // Reading continues while the stream reports available bytes; an IOException or
            // RecordFormatException from the factory ends run after a message.
            while (fin.available() != 0) {
                TcalibRecord r = tfac.parseTcalibRecord();
                if (domId != null) {
                    // Records from other DOMs are skipped without the pause, so only displayed
                    // records set the pace.
                    if (!domId.equals(new Long(Long.parseLong(r.getDomId(), 
                                                              16)))) continue;
                }
                displayTcal(r);

                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
        } catch (IOException e) {
            System.out.println("IO Error during record read");
            return;
        } catch (RecordFormatException e) {
            System.out.println("Bad format tcal record");
            return;
        } finally {
            // The stream is closed on every way out of the loop, including the error returns.
            try { fin.close(); } catch (IOException e) { }
        }
    }

    private void displayTcal(TcalibRecord t)
    {
        dorPanel.setData(showFt ? getFtData(t.getDorWaveform()):
                         t.getDorWaveform());
        domPanel.setData(showFt ? getFtData(t.getDomWaveform()):
                         t.getDomWaveform());
    }

    private short[] getFtData(short[] data)
    {
        // The waveform is cut at its first zero sample, which is taken as the end of data; with no
        // zero the whole array is used, and a leading zero gives an empty input.
        int len = 0;
        for (; len<data.length; len++) {
            if (data[len] == 0) break;
        }

        double[] doubleData = new double[len];
        for (int i = 0; i<len; i++) doubleData[i] = data[i];
       
        double[] transData = PowerSpectrum.powerSpectrum(doubleData);
        // The first output bin is forced to zero before scaling.
        transData[0] = 0.0;

        short[] out = new short[transData.length];
        // Each value is divided by 4 and narrowed to short, truncating toward zero, e.g. 1001.0
        // becomes 250.
        for (int i = 0; i<out.length; i++) out[i] = 
                                               (short)(transData[i]/4.0);
        return out;
    }
}
