/*
 * Shows hit records from a zip archive, a raw hit file or a socket as five waveform traces (four
 * ATWD channels and the FADC), plus a status row with the DOM ID, both time stamps and a progress
 * bar fed from the stream's available count. Menu actions open a source through RecordReader and
 * swap it into the shared hStream field with replaceStream, which closes the previous stream.
 * Start launches a background thread that reads one record every displayInterval milliseconds and
 * pushes its arrays into the plot panels. It stops when the data ends, Stop is chosen or a read
 * fails. run and stop keep the running flag and the enabled states of Start and Stop in step.
 */
package icecube.analysis.ezplot;

import icecube.analysis.timestamped.HitRecord;
import icecube.analysis.timestamped.HitRecordStream;

import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Displays the output of a <code>HitRecordStream</code> as waveform plots.
 */

public class Plotter extends JFrame implements Runnable {
  
  // Various layout parameters
  
  public static final int PLOT_WIDTH = 552;
  
  /**
   * Shared height, passed as the second argument to every PlotPanel; the per-channel heights below
   * go in as the third.
   */
  public static final int PLOT_HEIGHT = 72;
  
  public static final int ATWD0_PLOT_HEIGHT = 1024;
  
  public static final int ATWD1_PLOT_HEIGHT = 1024;
  
  public static final int ATWD2_PLOT_HEIGHT = 512;
  
  public static final int ATWD3_PLOT_HEIGHT = 1024;
  
  public static final int FADC_PLOT_HEIGHT = 1024;
  
  /**
   * Height of the time-stamp row and of the progress bar; TStampPanel also uses it to centre its
   * text vertically.
   */
  public static final int INFO_PANEL_HEIGHT = 15;

	public static void main(String [] args) {
	
		Plotter p = new Plotter();
		
		p.setVisible(true);
		
	}
	
	private FramePlot atwdCh0Panel;
	
	private FramePlot atwdCh1Panel;
	
	private FramePlot atwdCh2Panel;
	
	private FramePlot atwdCh3Panel;
	
	private FramePlot fadcPanel;
	
	/**
	 * Current source, replaced by the load actions and, after a file plays through, by the reader
	 * thread reopening it. The reader thread fetches this field again on each pass.
	 */
	HitRecordStream hStream;
	
	private JMenuItem start;
	
	private JMenuItem stop;
	
	private TStampPanel tPanel;
	
	private BufferPanel bPanel;
	
	/**
	 * Pause in milliseconds between records; volatile so a rate set from the menu takes effect at
	 * the reader thread's next sleep.
	 */
	volatile int displayInterval = 100;
	
	/**
	 * True while a reader thread is looping; cleared by stop(), which ends the loop at its next
	 * check.
	 */
	private volatile boolean running = false;
	
final JFrame     thisFrame = this;
 
    /**
     * Path of the zip being shown, or null; together with currentSelectedHit it tells the reader
     * thread which file to reopen. Each load action clears the other path.
     */
    String currentSelectedZip = null;

    String currentSelectedHit = null;

    /**
     * Non-null only while reading from a socket; its presence keeps the reader loop polling while
     * no data is buffered.
     */
    Socket currentSocket = null;

    /**
     * DOM filter entered by the user, or null for every DOM; applied when a zip is loaded and on
     * each start.
     */
    String selectedDOM = null;

	public Plotter() {
	
		super("EZ-Plot");

		atwdCh0Panel = new FramePlot("ATWD Channel 0",
			new PlotPanel(PLOT_WIDTH,PLOT_HEIGHT,ATWD0_PLOT_HEIGHT));
		atwdCh1Panel = new FramePlot("ATWD Channel 1",
			new PlotPanel(PLOT_WIDTH,PLOT_HEIGHT,ATWD1_PLOT_HEIGHT));
		atwdCh2Panel = new FramePlot("ATWD Channel 2",
			new PlotPanel(PLOT_WIDTH,PLOT_HEIGHT,ATWD2_PLOT_HEIGHT));
		atwdCh3Panel = new FramePlot("ATWD Channel 3",
			new PlotPanel(PLOT_WIDTH,PLOT_HEIGHT,ATWD3_PLOT_HEIGHT));
		fadcPanel = new FramePlot("FADC",
			new PlotPanel(PLOT_WIDTH,PLOT_HEIGHT,FADC_PLOT_HEIGHT));
						
		tPanel = new TStampPanel();

		bPanel = new BufferPanel();
	
		JPanel plotPane = new JPanel();

		plotPane.setBackground(Color.WHITE);
		
		plotPane.setLayout(new GridLayout(0,1,0,2));
		
		getContentPane().add(buildMenuBar(),BorderLayout.NORTH);
				
		plotPane.add(atwdCh0Panel);
		plotPane.add(atwdCh1Panel);
		plotPane.add(atwdCh2Panel);
		plotPane.add(atwdCh3Panel);
		plotPane.add(fadcPanel);
		
		JPanel statusPane = new JPanel();
		
		statusPane.setLayout(new GridLayout(0,1,0,2));
	
		statusPane.setBackground(Color.WHITE);
	
		statusPane.add(tPanel);
		
		statusPane.add(bPanel);
		
		getContentPane().add(plotPane,BorderLayout.CENTER);
		
		getContentPane().add(statusPane,BorderLayout.SOUTH);

		// Closing the window closes the current stream and ignores any failure, including a null
		// stream, then ends the process.
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) { } 
			public void windowClosed(WindowEvent e) { } 
			public void windowClosing(WindowEvent e) { 
			   try { hStream.close(); } catch (Throwable t) { }
				System.exit(0); 
			}
			public void windowDeactivated(WindowEvent e) { } 
			public void windowDeiconified(WindowEvent e) { } 
			public void windowIconified(WindowEvent e) { } 
			public void windowOpened(WindowEvent e) { } 
		});

		pack();
	}
	
	/** 
	 * Creates the menu bar for the plotter.
	 */
	private JMenuBar buildMenuBar() {
	
		JMenuBar mBar = new JMenuBar();
		mBar.setBackground(Color.WHITE);
	
		JMenu file = new JMenu("File");
		file.setBackground(Color.WHITE);
	
		JMenuItem load = new JMenuItem("Load Zip File");
		load.setBackground(Color.WHITE);
		
		load.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			   
				try {
				
					JFileChooser fChoz = new JFileChooser();
				
					if (fChoz.showOpenDialog(thisFrame) ==
						JFileChooser.APPROVE_OPTION) {
						
						currentSelectedZip = 
							fChoz.getSelectedFile().getAbsolutePath();

						// The previous stream is closed only after the new one opens, so a read
						// that throws leaves the old stream showing and reports the error.
						replaceStream(RecordReader.readZip(currentSelectedZip,
						  selectedDOM));

						currentSelectedHit = null;

						// Switching to a file source drops any socket, which ends the reader
						// loop's keep-alive once buffered data runs out.
						if (currentSocket != null) {
						  currentSocket.close();

						  currentSocket = null;
						}

					}
					
				} catch (Exception ex) { 
					dialogError("Error reading input " + ex);
					
					ex.printStackTrace();
				}
				
			}
		});
		
		file.add(load);

		JMenuItem loadH = new JMenuItem("Load Hit File");
		loadH.setBackground(Color.WHITE);

		loadH.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				
				try {
				
					JFileChooser fChoz = new JFileChooser();
				
					if (fChoz.showOpenDialog(thisFrame) ==
						JFileChooser.APPROVE_OPTION) {
					
						currentSelectedHit = fChoz.getSelectedFile()
							.getAbsolutePath();
						
							replaceStream(RecordReader.readHit(currentSelectedHit));
							
							currentSelectedZip = null;

							if (currentSocket != null) {
							  currentSocket.close();
							
							  currentSocket = null;
							}

					}
					
				} catch (Exception ex) { 
						dialogError("Error reading input " + ex);
						
						ex.printStackTrace();
				}
				
			}
		});
		
		file.add(loadH);

		JMenuItem loadS = new JMenuItem("Read From Socket");
		loadS.setBackground(Color.WHITE);

		loadS.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				try {
				
				  // A cancelled dialog returns null and aborts; a non-numeric port makes parseInt
				  // throw, which is reported as an error.
				  String host = JOptionPane.showInputDialog("DOM Hub Hostname");
				  String port = JOptionPane.showInputDialog("Port");

				  if (host == null || port == null) return;

				  loadSocket(host, Integer.parseInt(port));
			
				} catch (Exception ex) { 
						dialogError("Error reading input " + ex);
						
						ex.printStackTrace();
				}

			}
		});

		file.add(loadS);

		JMenuItem save = new JMenuItem("Get Snapshot");
		save.setBackground(Color.WHITE);
		
		save.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
				   encodeToFile();
				} catch (Exception ex) { dialogError("Encode failed!" + ex); }
			}
		});
		
		file.add(save);
		
		mBar.add(file);
		
		JMenu control = new JMenu("Control");
		control.setBackground(Color.WHITE);
		
		start = new JMenuItem("Start");
		start.setBackground(Color.WHITE);
		start.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			   // Runs on the event thread; run() makes its checks there and hands the reading to a
			   // new thread.
			   run(); 
			}
		});
		control.add(start);
		
		stop = new JMenuItem("Stop");
		stop.setBackground(Color.WHITE);
		stop.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			   stop();
			}
		});
		stop.setEnabled(false);
		control.add(stop);
		
		JMenuItem sel = new JMenuItem("Select DOM");
		sel.setBackground(Color.WHITE);
		
		sel.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				
				// Empty input means no filter; cancelling also yields null, so both clear the
				// selection.
				selectedDOM = JOptionPane.showInputDialog(thisFrame,
				  "Enter DOM ID","");
				
				if (selectedDOM != null && selectedDOM.equals("")) {
				  selectedDOM = null;
				}
				
				// Applies at once to a stream that is already playing.
				if (hStream != null) 
				  hStream.selectDOM(selectedDOM);
			}
		});
		
		control.add(sel);
		
		JMenuItem interval = new JMenuItem("Set Plotter Rate");
		interval.setBackground(Color.WHITE);
		
		interval.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
				
					// Cancelling gives null, which parseInt rejects, so it shows the same error as
					// a value below 1; e.g. 0 or abc leaves displayInterval unchanged.
					int interval = 
						Integer.parseInt(
							JOptionPane.showInputDialog(
								thisFrame,"Enter Refresh Rate ( ms )",
								"" + displayInterval));
					
					if (interval < 1) throw new Exception();
					
					displayInterval = interval;
					
				} catch (Exception ex) {
					dialogError("Illegal value");
				}
			}
		});
		
		control.add(interval);
	
		mBar.add(control);
		
		return mBar;
	}

  /**
   * Opens the connection first, so if that fails the current stream and paths stay as they were.
   * The socket is kept because its presence keeps the reader thread polling.
   */
  public void loadSocket(String host, int port) throws IOException {

    currentSocket = new Socket(host, port);	
   
    replaceStream(RecordReader.getSocketStream(currentSocket));

    currentSelectedHit = null;

    currentSelectedZip = null;
   
  }

  /**
   * Makes the given stream the one displayed and closes the one it replaces.
   */
  private void replaceStream(HitRecordStream s) throws IOException {

    // The new stream is installed before the old one is closed, so the reader thread, which
    // fetches hStream on each pass, moves on to the new source.
    HitRecordStream old = hStream;

    hStream = s;

    if (old != null) old.close();

  }

	public void run() {
		
	  // Refuses to start with no source, with nothing buffered, or while a reader is already
	  // running, so Start never launches a second reader.
	  if (hStream == null || hStream.available() == 0
	    ||  running) {
	      dialogError("Error: Not ready to read");
		  return;	
	  }
		
		if (selectedDOM != null) {
		  hStream.selectDOM(selectedDOM);
		}
		
		running = true;
		
		start.setEnabled(false);
		stop.setEnabled(true);
	
		new Thread(new Runnable() {
				public void run() {
		 
				// For socket sources the loop keeps going while the buffer is empty, waiting for
				// more data; file sources end once available() reaches 0.
				boolean stayAlive = currentSocket != null;
 	  
		   	while ((hStream.available() != 0 || stayAlive) && running) {
					try {
				
						// available() is read after the record so the progress bar shows what
						// remains; a null record only repaints.
						processHitRecord(hStream.read(),hStream.available());
				
					} catch (IOException e) {
						System.out.println("Caught IOException " + e);
						// stop() clears running, so the loop ends after this pass's sleep.
						stop();
					}
				
					try {
				
						Thread.sleep(displayInterval);	
				
					} catch (InterruptedException e) {}

          // Checked again each pass so that switching to a file ends the keep-alive.
          stayAlive = currentSocket != null;
					
				}
				
				// reopen file sources so that the next start replays them
				if (hStream != null && running) {
					// running is still true only if the loop ended because data ran out, not
					// through Stop; the file is then reopened from the start. A zip is reopened
					// without the DOM filter, which run() reapplies on the next start.
					try { 
					   if (currentSelectedZip != null)
					     hStream = RecordReader.readZip(currentSelectedZip);
					   else if (currentSelectedHit != null) 
					     hStream = RecordReader.readHit(currentSelectedHit);
					} catch (IOException e) {
						System.out.println("Caught IOException " + e);
					}
				}
				
				// Restores the Start item for the next run.
				stop();
				}
			}).start();
			
	}
	
	/**
	 * Only clears the flag; the reader thread sees it at its next loop check, after its current
	 * sleep.
	 */
	final void stop() {
	
		 running = false;
		 
		 start.setEnabled(true);
		 stop.setEnabled(false);
		
	}
	
	/**
	 * Renders the content pane at its current size into an RGB image and writes it as JPEG to the
	 * chosen file. The stream is closed even if encoding fails, and cancelling the dialog writes
	 * nothing.
	 */
	final void encodeToFile() throws IOException {
	
		JFileChooser fChoz = new JFileChooser();
		
		if (fChoz.showSaveDialog(thisFrame) != JFileChooser.APPROVE_OPTION) return;
		
		Container pane = getContentPane();
		BufferedImage bi = new BufferedImage(pane.getWidth(),pane.getHeight(),
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		pane.paint(g);
		g.dispose();
		
		FileOutputStream out = new FileOutputStream(fChoz.getSelectedFile());
		try {
			JPEGCodec.createJPEGEncoder(out).encode(bi);
		} finally {
			out.close();
		}
	}
	
	/**
	 * sPos is the stream's available count and goes straight into the progress bar, whose range is
	 * 0 to 1000.
	 */
	private void processHitRecord(HitRecord record,int sPos) {
	
		bPanel.setBufferStatus(sPos);
	
		if (record == null) {
			repaint();
			return;
		}
		
		// Time stamps and the DOM ID are shown as the strings the record returns.
		tPanel.setUTCTimeStamp(record.getUTCTimeStamp());
		
		tPanel.setLocalTimeStamp(record.getDOMTimeStamp());
		
		tPanel.setDOMID(record.getDomId());
		
		atwdCh0Panel.process(record.getATWDCh0Data());
		
		atwdCh1Panel.process(record.getATWDCh1Data());
		
		atwdCh2Panel.process(record.getATWDCh2Data());
		
		atwdCh3Panel.process(record.getATWDCh3Data());
		
		fadcPanel.process(record.getFADCData());
		
		repaint();	
	}
	
	final void dialogError(String message) {
		
		JOptionPane.showMessageDialog(this,message,"Error",
		  JOptionPane.ERROR_MESSAGE);
			
	}
	
	/** 
	 * Wrapper for PlotPanel.
	 */
	private static class FramePlot extends JPanel {
		
		private PlotPanel panel;
		
		public FramePlot(String name,PlotPanel panel) {
			super();

			this.panel = panel;
			setBackground(Color.WHITE);
			setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(name),BorderFactory
							.createEmptyBorder(5,5,5,5)));
			add(panel);
		}
		
		/**
		 * Hands the samples to the wrapped plot, then repaints.
		 */
		public void process(short [] data) {
			panel.setData(data);
			repaint();
		}
		
	
	}
	
	/** 
	 * Time stamp panel.
	 *@see HitRecord
	 */
	private static class TStampPanel extends JPanel {
		
		/**
		 * Placeholders shown until the first record arrives.
		 */
		private String domId = "000000000000";

		private String utcTimestamp = "000000000000";
		
		private String localTimestamp = "0000000000";
		
		public TStampPanel() {
			super();
			
			setPreferredSize(new Dimension(PLOT_WIDTH,INFO_PANEL_HEIGHT));
			
			setBackground(Color.WHITE);
		}
		
		public void setDOMID(String domId) {
		  this.domId = domId;
		  repaint();
		}

		public void setLocalTimeStamp(String tStamp) {
		  localTimestamp = tStamp;
		  repaint();
		}
				
		public void setUTCTimeStamp(String tStamp) {
		  utcTimestamp = tStamp;
		  repaint();
		}
		
		public void paintComponent(Graphics g) {
			
			super.paintComponent(g);
			
			g.setFont(new Font("Dialog",Font.BOLD,10));
			
			g.setColor(Color.BLACK);
			
			String dStr = "DOM ID: "+domId;
			String uStr = "UTC Time: "+utcTimestamp;
			String lStr = "DOM Clock: "+localTimestamp;
			
			int sWidth = 
			   g.getFontMetrics().stringWidth(dStr+uStr+lStr);
			
			// Splits the width left after the three strings into four equal gaps: before, between
			// and after them. E.g. PLOT_WIDTH 552 with 352 pixels of text gives gaps of 50.
			int spacing = (PLOT_WIDTH-sWidth)/4;
			int charHeight = g.getFontMetrics().getHeight();
			// Centres the baseline in the row: with charHeight 13, baseY = 15-1-(15-13)/2 = 13.
			int baseY = INFO_PANEL_HEIGHT-1-(INFO_PANEL_HEIGHT-charHeight)/2;
			
			g.drawString(dStr,
				spacing,baseY);
			
			// Each string starts after the widths of the strings before it plus one more gap.
			g.drawString(uStr,
				2*spacing + g.getFontMetrics().stringWidth(dStr),
				baseY);
				
			g.drawString(lStr,
				3*spacing + g.getFontMetrics().stringWidth(dStr+uStr),baseY);
				
		}
			
	}
	
	private static class BufferPanel extends JPanel {
		
		private JProgressBar pBar;
		
		public BufferPanel() {
			super();
			
			setBackground(Color.WHITE);
			
			pBar = new JProgressBar();
			
			pBar.setPreferredSize(new Dimension(PLOT_WIDTH,INFO_PANEL_HEIGHT));
			
			pBar.setBackground(Color.WHITE);
			
			pBar.setMinimum(0);
			// Values outside 0 to 1000 are clamped by the bar's range model, so a count above 1000
			// shows as full.
			pBar.setMaximum(1000);
			
			add(pBar);
			
		}
		
		public void setBufferStatus(int streamPosition) {
			pBar.setValue(streamPosition);
			repaint();
		}
	}
	
}
