package icecube.analysis.fat;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The header fields are public and replaced by every next(); read them before the next call.
 */
public class StreamReader
{
    public int recLen;
    public int recId;
    public long domId;
    public long ut;

    /**
     * This class is a generalized data stream reader that wraps
     * an InputStream and assumes a standard written format
     * 32-bit length, 32-bit tag, 64-bit dom ID, 64-bit filler,
     * 64-bit universal time, then the data fields
     **/
    protected DataInputStream dataInput;
    
    /** Constructor **/
    public StreamReader(InputStream is)
    {
        dataInput = new DataInputStream(is);
    }
    
    /** 
     * Returns a byte[] object corresponding to
     * the current record data. Updates ut member
     * to the corresponding universal UT of this
     * reading
     **/
    public byte[] next() throws IOException
    {
        byte[] buf;
        try
        {
        // The header is 32 bytes (4+4+8, 8 skipped, 8) and recLen includes it. Example: recLen 100
        // gives a 68-byte body.
        recLen  = dataInput.readInt();
        recId   = dataInput.readInt();
        domId   = dataInput.readLong();
        dataInput.skipBytes(8);
        ut      = dataInput.readLong();
        buf     = new byte[recLen-32];
        dataInput.readFully(buf);
        }
        catch (EOFException eof)
        {
            // EOF anywhere in a record returns null and drops the partial record; the header
            // fields may already be overwritten.
            return null;
        }
        return buf;
    }
    
    /** Return domId as 12-digit hex string **/
    public String domIdAsString()
    {
        // Zero-padded to at least 12 digits: 0xabc gives "000000000abc".
        String hexId = Long.toHexString(domId);
        while (hexId.length() < 12) hexId = "0" + hexId;
        return hexId; 
    }
}
