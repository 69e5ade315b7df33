/*
 * Loads a stream of 300-byte time calibration records into memory, grouped in read order under a
 * 12-digit hex DOM ID. timeCalibrate converts a DOM clock to the DOR clock by interpolating
 * between the two records whose DOM receive times bracket it. The constructor consumes the whole
 * stream, and timeCalibrate needs at least two records for the DOM.
 */
package icecube.analysis.fat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class TimeCalibAlmanac
{

    /** Root of time calibration records in memory **/
    private HashMap root;
    
    /** Number of elements in almanac **/
    private int numRecords;
    
    /** LOGGER **/
    private Logger logger = 
        Logger.getLogger(TimeCalibAlmanac.class);
    
    /** Constructor **/
    public TimeCalibAlmanac(InputStream is) throws IOException
    {
        root = new HashMap(100);
        numRecords = 0;
        try
        {
        byte[] bar = new byte[300];
        ByteBuffer buf;
        // readNBytes keeps reading until all 300 bytes are filled or the stream ends, so a short
        // final record stops the loop and is dropped.
        while (is.readNBytes(bar, 0, bar.length) == bar.length)
        {
            buf = ByteBuffer.wrap(bar);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            long domId = buf.getLong();
            // Zero-padding to 12 digits matches StreamReader's domIdAsString format, so 0x1a2b
            // becomes 000000001a2b.
            String domIdAsString = Long.toHexString(domId);
            while (domIdAsString.length() < 12)
                domIdAsString = "0" + domIdAsString;
            logger.debug("Got TCAL record for " + domIdAsString);
            // Calibration data starts after the 8-byte ID and 4 further header bytes; the record
            // then reads 288 bytes, ending exactly at 300.
            buf.position(12);
            // The record copies its values out in its constructor, so overwriting bar on the next
            // pass leaves stored records unchanged.
            TimeCalibRecord tcal = new TimeCalibRecord(domIdAsString, 
                               				      buf.slice()); 
            ++numRecords;
     		if (!root.keySet().contains(domIdAsString))
     		{
     		    root.put(domIdAsString, new ArrayList(100));
     		}
     		ArrayList al = (ArrayList) root.get(domIdAsString);
     		al.add(tcal);
            
        } }
        catch (EOFException eof)
        { }
    }
    
    public int getNumRecords()
        { return numRecords; }
    
    public Set getDomIds()
        { return root.keySet(); }
    
    public ArrayList getListOfTimeCalib(String domId)
    {
        return (ArrayList) root.get(domId);
    }
    
    /**
     * timeCalibrate: transforms domClock to the DOR clock through the
     * TCAL entries bracketing it
     * @param domId ID of DOM being clocked
     * @param domClock domClock to calibrate
     **/
    public long timeCalibrate(String domId, long domClock)
        throws InsufficientDataException
    {
        ArrayList list = (ArrayList) root.get(domId);
        if (list == null || list.size() < 2)
            throw new InsufficientDataException("TimeCal", domId);
        
        /** 
         * Find closest bracketing TCAL entries
         **/
        int searchIndex = Collections.binarySearch(list, new Long(domClock), new Comparator()
        {   
            public int compare(Object o1, Object o2)
            {
                TimeCalibRecord rec1 = (TimeCalibRecord) o1;
                long domClock = ((Long) o2).longValue();
                if (rec1.getDomRXTime() < domClock)
                    return -1;
                else if (rec1.getDomRXTime() > domClock)
                    return 1;
                else 
                    return 0;
            }
        });
            
        // binarySearch assumes each list is ascending by DOM receive time. With times 100, 200 and
        // 300 and domClock 250, the search returns -3, so index0 is 1 and the 200/300 pair is
        // used. Below or above the range, or on the last entry, the index is clamped to the first
        // or last pair.
        int index0 = (searchIndex < 0) ? -searchIndex - 2 : searchIndex;
		if (index0 >= list.size() - 1)
		    index0 = list.size() - 2;
		if (index0 < 0)
		    index0 = 0;
		int index1 = index0 + 1;
		
		TimeCalibRecord rec0 = (TimeCalibRecord) list.get(index0);
		return rec0.rapCal((TimeCalibRecord) list.get(index1)).transform(domClock);
    }
    
    /**
     * toString method
     **/
    public String toString()
    {
        String repr = "";
        Iterator it = root.keySet().iterator();
        while (it.hasNext())
        {
            String domId = (String) it.next();
            repr = repr + domId + ": " + ((ArrayList)root.get(domId)).size() + "\n";
        }
        return repr;
    }

}
