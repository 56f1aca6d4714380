package com.lorsaza.apps.engage.policy.adv;

/**
 * Without explicit bounds only integers from 0 to Integer.MAX_VALUE pass.
 */
public class IntegerOptionValidator implements AdvancedOptionValidator {
	
 // Define a default min value as zero:
    private int minValue = 0;

    // Define a default max value as max recognized integer:
    private int maxValue = Integer.MAX_VALUE;
 
	public void validate(Object value) throws ValidationException {
		try {
			// Accepts text such as "-5" or "+7"; anything non-numeric or beyond int range is
			// reported as not an integer.
			int inputValue = Integer.parseInt(value.toString());
			if (inputValue < minValue || inputValue > maxValue)
				throw new ValidationException("Illegal value. Valid values are between " 
				                                              + minValue+ " and "+ maxValue);
		} catch (NumberFormatException e) {
			throw new ValidationException("Not an integer: "+value);
		}
	}

	/**
     * @return the minValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @param minVal the minValue to set
     */
    public void setMinValue(int minVal) {
        this.minValue = minVal;
    }

    /**
     * @return the maxValue
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * @param maxVal the maxValue to set
     */
    public void setMaxValue(int maxVal) {
        this.maxValue = maxVal;
    }
}
