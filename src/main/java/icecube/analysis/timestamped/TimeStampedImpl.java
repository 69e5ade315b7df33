/*
 * Holds one record tied to an identifier string: a UTC time, a second local time and a short
 * sample array. All four values are set once in the constructor, there are no setters, and the
 * TimeStamped getters expose them.
 */
package icecube.analysis.timestamped;

public class TimeStampedImpl implements TimeStamped
{
    // ----------------------------------------------------------------------
    // FIELDS
    // ----------------------------------------------------------------------

    private String domId;
    private long utcTime;
    private long domTime;
    private short[] ch0data;

    // ----------------------------------------------------------------------
    // CONSTRUCTOR
    // ----------------------------------------------------------------------

    public TimeStampedImpl(String domId, long utcTime, long domTime,
                           short[] ch0data)
    {
        this.domId   = domId;
        this.domTime = domTime;
        this.utcTime = utcTime;
        this.ch0data = ch0data;
    }

    // ----------------------------------------------------------------------
    // public Methods
    // ----------------------------------------------------------------------

    public long getNumericalTime()
    {
        // The numerical time that TimeStamped callers see is the UTC value, not domTime.
        return utcTime;
    }

    public long getDomTime()
    {
        return domTime;
    }

    public String getDomId()
    {
        return domId;
    }

    public short[] getCh0Data()
    {
        // Returns the array given to the constructor itself, so changes to it are seen by every
        // holder.
        return ch0data;
    }
}
