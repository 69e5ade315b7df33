/*
 * Builds an almanac from a recorded calibration file. The tests check that a stream from
 * Fixtures.trickle over the same bytes yields the same record count and calibration, and that
 * stored records carry the DOM ID they are filed under.
 */
package icecube.analysis.fat;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class TimeCalibAlmanacTest extends TestCase
{
    private TimeCalibAlmanac almanac;

    public static TestSuite suite()
    {
        BasicConfigurator.configure();
        return new TestSuite(TimeCalibAlmanacTest.class);
    }

    /**
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception
    {
        super.setUp();
        almanac = new TimeCalibAlmanac(new FileInputStream("resources/test/timeres.tcal"));
    }
    
    public void testRecordsDeliveredInPieces() throws Exception
    {
        byte[] data = java.nio.file.Files.readAllBytes(new java.io.File("resources/test/timeres.tcal").toPath());
        TimeCalibAlmanac pieces = new TimeCalibAlmanac(icecube.analysis.Fixtures.trickle(data));
        Assert.assertEquals(almanac.getNumRecords(), pieces.getNumRecords());
        String domId = (String) almanac.getDomIds().iterator().next();
        // timeCalibrate needs at least two records for the first DOM in key order, or it throws
        // InsufficientDataException.
        Assert.assertEquals(almanac.timeCalibrate(domId, 3000500), pieces.timeCalibrate(domId, 3000500));
    }

    public void testRecord()
    {
        Set doms = almanac.getDomIds();
        String domId = (String) (doms.iterator()).next();
        ArrayList tcl = almanac.getListOfTimeCalib(domId);
        // Needs at least six records for the first DOM in the key set's iteration order.
        TimeCalibRecord rec = (TimeCalibRecord) tcl.get(5);
        Assert.assertEquals(domId, rec.getDomId());
    }

}
