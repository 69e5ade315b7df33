/*
 * Checked exception that stores its message in its own field for getMessage.
 */
package icecube.analysis.timestamped;

public class RecordFormatException extends Exception {

    private String message;

    public RecordFormatException(String message) {
	super();
	this.message = message;
    }

    public String getMessage() {
	return message;
    }
}
