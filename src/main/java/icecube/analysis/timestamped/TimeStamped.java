package icecube.analysis.timestamped;

/**
 * The TimeStamped interface is one of the base interfaces used for
 * constructing/examining InIceSMT datastreams.  In particular, any
 * object which can be given a meaningful numerical time implements
 * this interface.
 */

public interface TimeStamped {
    
    /**
     * Buffers and the heap sort order by this value, smallest first.
     */
    public long getNumericalTime();

}
