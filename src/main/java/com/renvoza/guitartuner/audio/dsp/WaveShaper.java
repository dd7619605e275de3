package com.renvoza.guitartuner.audio.dsp;

/**
 * Polynomial waveshaper: the input is held within plus or minus the limit, then mapped through
 * linear * x + quadratic * x^2 + cubic * x^3.
 */
public class WaveShaper {

    private double limit = 1;
    private double linear = 1;
    private double quadratic;
    private double cubic;

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public void setLinear(double linear) {
        this.linear = linear;
    }

    public void setQuadratic(double quadratic) {
        this.quadratic = quadratic;
    }

    public void setCubic(double cubic) {
        this.cubic = cubic;
    }

    public double shape(double input) {
        double x = Math.max(-limit, Math.min(limit, input));
        return x * (linear + x * (quadratic + x * cubic));
    }
}
