/*
 * Declares an empty DFT class with no fields or methods.
 */
package icecube.analysis.math;

public class DFT {

}
