package icecube.analysis.timestamped;

import java.io.IOException;

/**
 * HitRecord data stream, for use with a complex stream such as
 * <code>TarGZStream</code>.
 */
public interface HitRecordStream {

    /**
     * Returns the next record of a selected DOM or null if no
     * DOM is selected or the selected DOM has no further records.
     * @return the next record.
     * @throws java.io.IOException thrown if IO failure.
     */
    public HitRecord read() throws IOException;

    /**
     * Returns an array of HitRecords up to the
     * length of the passed in array of a selected DOM or null if 
     * no DOM is selected or the selected DOM has no further records.
     * @return list of records.
     * @throws java.io.IOException thrown if IO failure.
     */
    public HitRecord[] read(HitRecord[] hArray) throws IOException;

    /**
     * Determines if the current stream can be read without blocking.
     * @return the number of bytes remaining in the read limit or zero
     *         if not selected.
     */
    public int available();

    /**
     * Open the stream at a particular DOM name.
     * @param domId DOM id name.
     */
    public void selectDOM(String domId);

    /**
     * Closes all associated basic streams.
     * @throws java.io.IOException thrown if IO failure.
     */
    public void close() throws IOException;

}
