/*
 * Reads fixed 300-byte little-endian time calibration records, taking the DOM ID from bytes 0 to 7
 * and the time from bytes 12 to 19, and returns the whole record including its header.
 */
package icecube.analysis.fat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TcalStreamReader extends StreamReader
{

    public TcalStreamReader(InputStream is)
    {
        super(is);
        // recLen is fixed here because these records carry no length field; next reads exactly
        // this many bytes.
        recLen = 300;
        recId  = 201;
    }

    /**
     * Overrides base with littleEndian ordering
     **/
    public byte[] next() throws IOException
    {
        byte[] buf;
        try
        {
            buf = new byte[recLen];
            dataInput.readFully(buf);
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            domId = bb.getLong();
            bb.getInt();
            ut = bb.getLong();
        }
        catch (EOFException eof)
        {
            return null;
        }
        return buf;
    }
    

}
