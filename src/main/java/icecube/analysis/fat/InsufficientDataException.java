package icecube.analysis.fat;

/**
 * Thrown if data stream has insufficient data
 **/
public class InsufficientDataException extends Exception
{
    /**
     * The message names both the stream and the DOM that lacked records.
     */
    public InsufficientDataException(String stream, String domId)
    {
        super("For stream " + stream + " DOM " + domId + 
              ": Insufficient data records for analysis.");
    }
}
