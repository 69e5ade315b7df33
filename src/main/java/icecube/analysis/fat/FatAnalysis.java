package icecube.analysis.fat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * <p>This is a base class for Factory/Acceptance Test
 * data analysis tasks</p> 
 **/
public abstract class FatAnalysis implements Runnable
{
    /**
     * Stream reader objects as protected members
     * Must be initialized to null
     **/
    protected StreamReader hitReader = null;
    /**
     * Each stream is chosen by entry-name suffix; if several entries share a suffix, the last one
     * enumerated wins.
     */
    protected StreamReader monReader = null;
    protected StreamReader tcalReader= null;
    protected StreamReader exReader  = null;

    /** The ZIP archive that the stream readers read **/
    private ZipFile zip;
    
    /**
     * Static and shared by every subclass, with every level enabled.
     */
    protected static Logger logger = Logger.getLogger("FatAnalysis");
    static
        { logger.setLevel(Level.ALL); }
    
    /** Constructor: receives ZIP archive as argument **/
    public FatAnalysis(String zFile)
        throws IOException, DataQualityException
    {
        // Names matching none of the four suffixes are ignored.
        ZipFile z = new ZipFile(zFile);
        zip = z;
        Enumeration en = z.entries();
        while (en.hasMoreElements())
        {
            ZipEntry currentEntry = (ZipEntry) en.nextElement();
            if (currentEntry.getName().endsWith(".hit"))
            {
                hitReader = new StreamReader(z.getInputStream(currentEntry));
            }
            else if (currentEntry.getName().endsWith(".mon"))
            {
                monReader = new StreamReader(z.getInputStream(currentEntry));
            }
            else if (currentEntry.getName().endsWith(".tcal"))
            {
                tcalReader = new TcalStreamReader(z.getInputStream(currentEntry));
            }
            else if (currentEntry.getName().endsWith(".extern"))
            {
                exReader = new ExMonStreamReader(z.getInputStream(currentEntry));
            }
        }

        // All four streams are required; otherwise the archive is closed before the exception,
        // since no caller gets an instance to close it.
        if ((hitReader == null) || 
            (monReader == null) || 
            (tcalReader == null) ||
            (exReader == null))
        {
            z.close();
            throw new DataQualityException("Bad ZIP archive");
        }
    }

    /**
     * nextHit: serves up hits as DOMHit objects
     **/
    public DOMHit nextHit() throws IOException, DataFormatException
    {
        byte[] b = hitReader.next();
        if (b == null) return null;
        // hitReader.ut is overwritten by each next(), so it must be read right after the call that
        // fetched b.
        return new DOMHit(hitReader.domIdAsString(), hitReader.ut, 
                          ByteBuffer.wrap(b));
    }
    
    /**
     * nextMonitor: serves up DOM monitoring records as a DOMMonitor object
     **/
    public DOMMonitor nextMonitor() throws IOException
    {
        byte[] b = monReader.next();
        if (b == null) return null;
        // The same ordering applies: domIdAsString() and ut describe the record just read.
        return DOMMonitor.factory(monReader.domIdAsString(), monReader.ut, 
                       ByteBuffer.wrap(b));
    }
    
    /**
     * nextTcal: serves up the time calibration records
     **/
    public TimeCalibRecord nextTcal() throws IOException
    {
        byte[] b = tcalReader.next();
        if (b == null) return null;
        ByteBuffer bb = ByteBuffer.wrap(b);
        // skip the 12-byte DOM id header in front of the calibration data
        bb.position(12);
        return new TimeCalibRecord(tcalReader.domIdAsString(), 
                                   bb.slice());
    }
    
    /**
     * nextExtern: serves up the external monitoring system logs
     **/
    public ExternRecord nextExtern() throws IOException
    {
        byte[] b = exReader.next();
        if (b == null) return null;
        // ut comes from the 12-byte extern header, not from the record body.
        return new ExternRecord(exReader.ut,
                                ByteBuffer.wrap(b));
    }
    
    /**
     * Runnable's run method
     **/
    public void run()
    {
        // Only DataQualityException is caught; the archive is closed in every case, and errors
        // from close are ignored.
        try
            { doAnalysis(); }
        catch (DataQualityException e)
            { logger.fatal("Data quality error"); }
        finally
        {
            try
                { zip.close(); }
            catch (IOException e)
                { }
        }
    }
    
    /**
     * doAnalysis: abstract method: subclasses must implement this
     **/
    abstract public void doAnalysis() throws DataQualityException;
    
    /**
     * Report the test result for a DOM
     **/
    public void storeResults(String domId, boolean testPassed,
        boolean testRunnable, String comment)
    {
        // Results are printed only, not persisted.
        System.out.println("Storing " + domId +
                           " Passed: " + testPassed +
                           " Runnable: " + testRunnable +
                           " Comment: " + comment);
    }    
}
