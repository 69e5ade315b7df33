/*
 * Checked exception whose message is kept in its own field and returned by getMessage.
 */
package icecube.analysis.fat;

public class DataQualityException extends Exception
{
    private String message;

    public DataQualityException(String message)
    {
        super();
        this.message = message;
    }
    
    public String getMessage()
        { return message; }
}
