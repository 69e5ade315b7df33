/*
 * Decodes one hit record from a ByteBuffer into its clock, trigger fields, flash ADC samples and
 * up to four ATWD waveforms, all in the constructor. The format id at offset 2 picks the byte
 * order, then fields are read in sequence, with each ATWD channel's sample count and width taken
 * from ATWDFormat.
 */
package icecube.analysis.fat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;

public class DOMHit
{
    private String   domId;
    private long     domClock;
    private long     ut;
    private int      trigMode;
    private int      atwdChip;
    private short[][] atwd;
    private short[]   fadc;

    public DOMHit(String domId, long ut, ByteBuffer buf) throws DataFormatException
    {
	this.domId = domId;
	this.ut    = ut;
	
	// Switch endian-ness if necessary and throw exception
	
	int fmtId = buf.getShort(2);
	// If the id is not 1 in the buffer's current order, the buffer is switched to little-endian
	// for this and all later reads, and the change stays on the caller's buffer.
	if (fmtId != 1)
	    {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		fmtId = buf.getShort(2);
	    }
	buf.position(4);
	
	if (fmtId != 1) 
	    throw new DataFormatException("Illegal Hit Format ID "+fmtId);
	
	atwdChip = buf.get();
	int nFADC = buf.get() & 0x000000FF;
        fadc = new short[nFADC];
	int[]         aff        = new int[2];
	ATWDFormat[]  atwdFormat = new ATWDFormat[4];  
	aff[0] = buf.get() & 0x000000FF;
	aff[1] = buf.get() & 0x000000FF;
	atwdFormat[0] = new ATWDFormat(aff[0] & 0xF);
	// Each format byte holds two channel nibbles, low nibble first; e.g. nibble 13 has bit 0 set,
	// bit 1 clear and (13 >> 2) + 1 = 4, giving 128 one-byte samples.
	atwdFormat[1] = new ATWDFormat(aff[0] >> 4);
	atwdFormat[2] = new ATWDFormat(aff[1] & 0xF);
	atwdFormat[3] = new ATWDFormat(aff[1] >> 4);
	trigMode = buf.get();
	buf.position(buf.position()+1);
	
	domClock = 0L;
	// The six clock bytes are assembled most significant first, whatever the buffer's byte order.
	for (int i = 0; i<6; i++)
	    domClock = (domClock << 8) | ((long) buf.get() & 0x00000000000000FFL);

	for (int i = 0; i<nFADC; i++) 
	    fadc[i] = buf.getShort();
        atwd = new short[4][];
	
	for (int ch = 0; ch< 4; ch++) {
	    // A channel whose format has no waveform stays null, and getAtwd returns that null.
	    atwd[ch] = null;
	    if (atwdFormat[ch].numSamples() > 0) {
		atwd[ch] = new short[atwdFormat[ch].numSamples()];
		if (atwdFormat[ch].shortWords) {
		    for (int i = 0; i<atwdFormat[ch].numSamples(); i++) 
			atwd[ch][i] = buf.getShort();
		} else {
		    for (int i = 0; i<atwdFormat[ch].numSamples(); i++) 
			atwd[ch][i] = (short) (buf.get() & 0xFF);
		}
	    }
	}
    }

    // -------------------------------------
    // Attribute get methods
    // -------------------------------------

    public String  getId() { return domId; }
    public short[] getAtwd(int ch) { return atwd[ch]; }
    public long    getDOMClock() { return domClock; }
    public long    getUT() { return ut; }
    public int     getTrigMode() { return trigMode; }
    public int     getAtwdChip() { return atwdChip; }
    public short[] getFlashADC() { return fadc; }

}
