/*
 * Fits y = slope*x + yIntercept to paired arrays by ordinary least squares. The static fit method
 * sums x, y, x² and xy in one pass and solves the normal equations. Inputs with no single line
 * throw FitException, and the resulting object cannot be changed.
 */
package icecube.analysis.geometryana;

/**
 * Least-squares straight line through a set of points.
 */
public class LinearFit 
{
    private double slope;
    private double yIntercept;

    private LinearFit(double slope, double yIntercept)
    {
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    public static LinearFit fit(double[] x, double[] y) throws FitException
    {
        if (x.length != y.length || x.length < 2)
            throw new FitException("Need two or more points, as many x as y");
        
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < x.length; i++)
        {
            sx += x[i];
            sy += y[i];
            sxx += x[i]*x[i];
            sxy += x[i]*y[i];
        }
        double n = x.length;
        // d is n times the sum of squared deviations of x from its mean, so it is zero when all x
        // are equal; e.g. x={2,2} gives 2*8 - 16 = 0.
        double d = n*sxx - sx*sx;
        if (d == 0)
            throw new FitException("All x are equal");
        
        double slope = (n*sxy - sx*sy)/d;
        // The intercept is mean y minus slope times mean x. For the points (0,1) and (1,3): sx=1,
        // sy=4, sxx=1, sxy=3, d=1, slope=(6-4)/1=2, intercept=(4-2)/2=1.
        return new LinearFit(slope, (sy - slope*sx)/n);
    }

    public double getSlope()
    {
        return slope;
    }

    public double getYIntercept()
    {
        return yIntercept;
    }

    public static class FitException extends Exception
    {
        public FitException(String message)
        {
            super(message);
        }
    }
}
