package icecube.analysis.timestamped;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A factory for creating HitRecordStream instances.  The primary
 * function is to hide the implementation details of HitRecordStream,
 * allowing for future modifications and improvements in
 * implementation.
 */
public class HitRecordStreamFactory {

    public static HitRecordStream createHitRecordStream(InputStream is, String domId) {
	return new Rev1HitRecordStream(is, domId);
    }
    
    public static HitRecordStream createHitRecordStream(InputStream is) {
	return createHitRecordStream(is, null);
    }

    /**
     * Records are parsed on a background thread into a shared buffer of up to 1000 records. The
     * unread records lie between position and limit, and the buffer is also the lock that readers
     * and the loader share.
     */
    private static class Rev1HitRecordStream implements HitRecordStream {

	public static final int BUFFER_SIZE = 1000;
	
	private HitRecordBuffer hb;
	private BufferManager bm;
	private String selectedDom;
	
	public Rev1HitRecordStream(InputStream is) {
	    this(is, null);
	}
	
	public Rev1HitRecordStream(InputStream is, String domId) {
	    hb = new HitRecordBuffer(BUFFER_SIZE);
	    bm = new BufferManager(is, hb);
	    selectedDom = domId;
	    // The loader runs until reading the input throws, and then closes the input.
	    new Thread(bm).start();
	}

	public void close() throws IOException {
	    if (bm ==null) {
		throw new IOException("Attempting to close an invalid stream");
	    }
	    
	    bm.close();
	    bm = null;
	    
	    synchronized (hb) {
		hb = null;
	    }
	}

	public synchronized void selectDOM(String domId) {
	    selectedDom = domId;
	    if (hb==null) return;
	    
	    synchronized (hb) {
		// keep only the unread records of the selected DOM
		hb.compact();
		// After compact the position is 0, so limit equals the number of unread records.
		HitRecord[] unread = hb.get(new HitRecord[hb.limit()]);
		hb.clear();
		for (int i=0; i<unread.length; i++) {
		    if (domId == null || unread[i].getDomId().equals(domId)) {
			hb.put(unread[i]);
		    }
		}
		// Makes the kept records readable from index 0 again.
		hb.flip();
	    }
	}

	public int available() {
	    int i;
	    if (hb==null) return 0;
	    synchronized (hb) {
		i = (hb==null ? 0 : hb.limit() - hb.position());
	    }
	    
	    return i;
	}
	
	public synchronized HitRecord read() throws IOException {
	    if (hb==null) return null;
	    synchronized (hb) {
		if (hb==null) return null;
		
		// wait releases the buffer's lock so the loader can fill it. This waits only once: if the
		// wake-up brings no records, null is returned.
		if (available()==0) {
		    try {
			hb.wait();
		    } catch (InterruptedException e) {
			throw new IOException("Block interrupted");
		    }
		}
		return (hb.position() == hb.limit()) ? null : hb.get();
	    }
	}

	public synchronized HitRecord[] read(HitRecord[] hArray) throws IOException {
	    if (hb==null) return null;
	    synchronized (hb) {
		if (hb==null) return null;
		
		for (int i=0; i<hArray.length; i++) {
		    // Elements can come back null when the buffer is still empty after a wait.
		    hArray[i] = read();
		}   
		return hArray;
	    }
	}	
	
	private class BufferManager implements Runnable {
	    
	    public static final int BUFFER_LOAD_TIMEOUT = 100;
	    public static final double ALLOWED_DIRTY_BUFFER = 0.01;
	    private HitRecordBuffer hb;
	    private InputStream is;
	    private HitRecordFactory hFac;
	    
	    public BufferManager(InputStream is, HitRecordBuffer hb) {
		this.is = new BufferedInputStream(is);
		this.hb = hb;
		hFac = new HitRecordFactory(this.is);
	    }
	    
	   public void close() throws IOException {
	       is.close();
	   }

	    public void run() {

		while (true) {
		    boolean streamClosed = false;
		    
		    try {
			// Load when input is pending or the reader has drained the buffer, and the buffer is
			// empty or more than 1% has been read. With limit 1000, that means position above 10.
			if ((is.available()!=0 || hb.position()==hb.limit()) && 
			    (hb.limit()==0 || 
			     ((double)hb.position()/hb.limit() > ALLOWED_DIRTY_BUFFER))) {
			    loadBuffer();
			    synchronized (hb) {
				hb.notifyAll();
			    }
			}
		    } catch (IOException e) {
			// Any IOException ends the loader thread after closing the input.
			try {
			    close();
			    streamClosed = true;
			} catch (IOException f) {}
		    }
		    
		    if (streamClosed) return;

		    try {
			Thread.sleep(BUFFER_LOAD_TIMEOUT);
		    } catch (InterruptedException e) {}
		}
	    }
	    
	    private void loadBuffer() throws IOException {
		
		// Drops already-read records so new ones go after the unread ones.
		synchronized (hb) {
		    hb.compact();
		}
		
		// Stops when the buffer is full or no record could be parsed.
		while(hb.limit()!=hb.capacity()) {
		    HitRecord hr = null;
		    
		    // Read one HitRecord from the stream
		    try {
			synchronized (is) {
			    hr = hFac.parseHitRecord();
			}
		    } catch (RecordFormatException e) {
			System.out.println("Encountered bad record or reached EOF");
		    }
		    
		    // If HitRecord is null, there are no more records.
		    // Return control back to the run thread.
		    if (hr==null) {
			return;

			// If there is a DOM ID selected (i.e., a specific DOM
			// is being examined), drop hits from other DOMs.
		    } else if (selectedDom != null && !hr.getDomId().equals(selectedDom)) {
			continue;

			// Otherwise, append the HitRecord after the records
			// already in the buffer, keeping the read position
			// unchanged.
		    } else {
			synchronized (hb) {
			    int oldPosition = hb.position();
			    hb.position(hb.limit());
			    hb.put(hr);
			    hb.position(oldPosition);
			}
		    }
		}
	    }
	}
    }
}
