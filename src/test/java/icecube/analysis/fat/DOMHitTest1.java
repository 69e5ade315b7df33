/*
 * JUnit 3 test with the same structure as DOMHitTest0, but it decodes a second hit record file
 * with a different DOM id and expects the same clock and sample values.
 */
package icecube.analysis.fat;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class DOMHitTest1 extends TestCase
{
    private DOMHit   hit;

    public static TestSuite suite()
    {
        BasicConfigurator.configure();
        // The Class is resolved by name once and reused on later calls.
        return new TestSuite(testClass == null ?
                             (testClass = loadClass("icecube.analysis.fat.DOMHitTest1")) :
                             testClass);
    }

    protected void setUp() throws Exception
    {
	super.setUp();
	ByteBuffer buf = ByteBuffer.allocateDirect(5000);
	FileInputStream is = new FileInputStream("resources/test/hiteng1.dat");
	FileChannel ch = is.getChannel();
        ch.read(buf);
	is.close();
	buf.flip();
	// The UT argument -1 is only stored by DOMHit; none of these tests reads it back.
	hit = new DOMHit("3DB537746D3E", -1L, buf);
    }

    public void testDOMClock() {
        Assert.assertEquals(715648612L, hit.getDOMClock());
    }

    public void testATWD() {
	// A channel whose format nibble had no waveform is null, so each line also requires channels 0
	// to 3 to be present.
	Assert.assertEquals(129, hit.getAtwd(0)[40]);
	Assert.assertEquals(154, hit.getAtwd(1)[60]);
	Assert.assertEquals(142, hit.getAtwd(2)[127]);
	Assert.assertEquals(858, hit.getAtwd(3)[0]);
    }

    public void testFADC() {
	Assert.assertEquals(133, hit.getFlashADC()[50]);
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
