package icecube.analysis.timestamped;

/**
 * The Record interface extends the TimeStamped interface by adding a
 * method to return a unique identifier associated with the sensor
 * which generated the Record (getDomId) as well as a method to
 * retrieve the byte-data associated with the original Record.
 */
public interface Record extends TimeStamped {
    
    /**
     * Unwrapped monitor records return "Unavailable" here.
     */
    public String getDomId();

    public long getNumericalTime();

    public byte[] getBinaryRepresentation();

}
