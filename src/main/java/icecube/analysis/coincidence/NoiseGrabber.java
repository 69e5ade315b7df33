/*
 * Declares an empty class with no fields or methods.
 */
package icecube.analysis.coincidence;

public class NoiseGrabber {
}
