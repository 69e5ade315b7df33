/*
 * JUnit 3 test that loads a captured hardware monitor record from a file into a direct buffer and
 * checks the values DOMHardwareMonitor decodes against known readings. setUp runs before each test
 * method and builds a new monitor, so tests share no state.
 */
package icecube.analysis.fat;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class DOMHardwareMonitorTest extends TestCase
{
    private DOMHardwareMonitor mon;

    public static TestSuite suite()
    {
        BasicConfigurator.configure();
        // The Class object is looked up by name once and cached in testClass; loadClass turns a
        // missing class into NoClassDefFoundError.
        return new TestSuite(testClass == null ?
                             (testClass = loadClass("icecube.analysis.fat.DOMHardwareMonitorTest")) :
                             testClass);
    }

    protected void setUp() throws Exception
    {
	super.setUp();
	ByteBuffer buf = ByteBuffer.allocateDirect(5000);
	FileInputStream is = new FileInputStream("resources/test/hwmonitor.dat");
	FileChannel ch = is.getChannel();
        // The buffer is not flipped; the DOMHardwareMonitor getters read at absolute offsets,
        // which do not depend on the position left by the read.
        ch.read(buf);
	is.close();
        mon = new DOMHardwareMonitor("01234567890AB", buf);
    }

    public void testVoltageSum() {
        Assert.assertEquals(28, mon.getVoltageSum());
    }

    public void testDOMClock() {
        Assert.assertEquals(2497582827L, mon.getDOMClock());
    }

    public void test5VADC() {
        Assert.assertEquals(990, mon.get5VADC());
    }

    public void testPressure() {
        // Passes for any result from 105.74 to 107.74.
        Assert.assertEquals(106.74F, mon.getPressure(), 1.0F);
    }
   
    public void testScalers() {
        Assert.assertEquals(1661, mon.getSPEScaler());
        Assert.assertEquals(159, mon.getMPEScaler());
    }

    public void testPMTHV() {
        // Both HV values are raw counts halved, so these expect raw readings of 3000 and 3007.
        Assert.assertEquals(1500.0F, mon.getPMTSetVolts(), 0.1F);
        Assert.assertEquals(1503.5F, mon.getPMTReadbackVolts(), 0.1F);
    }

    public void testTemperature() {
        Assert.assertEquals(26.875, mon.getTemperature(), 0.01f);
    }

    public void testDACs()
    {
        // Both ATWDs carry the same DAC settings in this record, so the loop checks the offsets
        // for ATWD 0 and 1 against one set of values.
        for (int atwd=0; atwd < 2; atwd++) {
            Assert.assertEquals(850, mon.getTriggerBiasDAC(atwd));
            Assert.assertEquals(3000, mon.getRampRateDAC(atwd));
            Assert.assertEquals(2097, mon.getRampTopDAC(atwd));
        }
        Assert.assertEquals(1925, mon.getFrontEndBiasDAC());
    }


    // --- Static methods ----

    static Class testClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 

}
