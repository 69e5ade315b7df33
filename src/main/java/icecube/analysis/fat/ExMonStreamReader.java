/*
 * Reads external-monitor records whose header is a 16-bit length, a 16-bit tag and a 64-bit time,
 * so each payload is the length minus 12 bytes.
 */
package icecube.analysis.fat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ExMonStreamReader extends StreamReader
{
    public ExMonStreamReader(InputStream is)
    {
        super(is);
        // No DOM ID is read from this stream, so domIdAsString returns a fixed label instead.
        domId = -1;
    }
    
    public byte[] next() throws IOException
    {
        try
        {
            recLen = dataInput.readShort();
            recId = dataInput.readShort();
            ut = dataInput.readLong();
            byte[] data = new byte[recLen - 12];
            dataInput.readFully(data);
            return data;
        }
        catch (EOFException eof)
        {
            return null;
        }
    }
    
    public String domIdAsString()
    {
        return "External Monitor";
    }

}
