/*
 * Holds a complex number as real and imaginary parts, with a modulus and helpers that lift reals
 * to complex.
 */
package icecube.analysis.math;

/**
 * An immutable class for a complex valued number
 */
public class Complex {

    private double re;
    private double im;

    public Complex(double re, double im) {
	this.re = re;
	this.im = im;
    }

    public double real() {
	return this.re;
    }

    public double imaginary() {
	return this.im;
    }

    public double modulus() {
	return Math.sqrt(im*im + re*re);
    }

    public static Complex wrap(double real) {
	return new Complex(real, 0);
    }

    /**
     * Each element gets a zero imaginary part; an empty array yields an empty array.
     */
    public static Complex[] wrap(double[] real) {
	Complex[] out = new Complex[real.length];
	for (int i=0; i<real.length; i++) {
	    out[i] = wrap(real[i]);
	}
	return out;
    }

}
