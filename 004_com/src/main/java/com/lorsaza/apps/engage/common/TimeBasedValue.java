package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.policy.TimeFrame;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Describes object of values accoriding to time periods
 */
public class TimeBasedValue {

  private long[] values;
  private SingleValueValidator validator;

  public static final int NUM_OF_TIMEFRAMES = TimeFrame.VALUES.size();

  public static final MessageFormat FORMAT_BW_PERCENT = new MessageFormat("{0,number,#.####}");

  public static String bwToStr(long bw) {
    return FORMAT_BW_PERCENT.format(new Object[] {Long.valueOf(bw)});
  }

  /**
   * Given a value describing object (of the class TimeBasedValue) this function creates
   * an array of the values according to the parameters meaning, it treats commas as
   * sepraters.
   */
  public static String[] toStringValuesArray(String strValueObj) {
    String[] valStrings = new String[NUM_OF_TIMEFRAMES];
    int valIdx = 0;
    String currToken;
    String lastValue = "";
    StringTokenizer tokenizer = new StringTokenizer(strValueObj, ",", true);

    while (tokenizer.hasMoreTokens()) {
      currToken = tokenizer.nextToken();
      if (currToken.equals(",")) {
        valStrings[valIdx] = lastValue;
        valIdx++;
      } else {
        lastValue = currToken;
      }
    }
    // More commas than NUM_OF_TIMEFRAMES - 1 overflow the array and throw
    // ArrayIndexOutOfBoundsException.
    valStrings[valIdx] = lastValue;
    return valStrings;
  }

  public TimeBasedValue(String str) {
    this(str, null);
  }
  
  public TimeBasedValue(String str, SingleValueValidator validator) {
    this.validator = validator;
    String[] valStrings = toStringValuesArray(str);
    values = new long[NUM_OF_TIMEFRAMES];

    // Each parsed value is copied forward to all later slots, so a missing trailing slot inherits
    // the previous value.
    for (int valIdx = 0; valIdx < valStrings.length; valIdx++) {
      copyToBwValue(valStrings, valIdx);
      Arrays.fill(values, valIdx, NUM_OF_TIMEFRAMES, values[valIdx]);
    }
  }
  
  public TimeBasedValue(TimeBasedValue o) {
    // TODO: find a quicker way to do it
    this(o.toString());
  }

  public boolean equals(Object obj) {
    TimeBasedValue that = (TimeBasedValue)obj;
    return Arrays.equals(this.values, that.values);
  }
  
  public long getDefaultValue() {
    return values[0];
  }

  public float getValue(int timeFrame) {
    throw new IllegalArgumentException(
      "Deprecated function - use getLongValue (absolute values) or GlobalController.getValue(timeFrame)");
  }

  /**
   *
   * @return Absolute value according to the giving time period only
   */
  public long getLongValue(int timeFrame) {
    if (timeFrame < 0 || timeFrame >= NUM_OF_TIMEFRAMES) {
      throw new IllegalArgumentException(timeFrame + "");
    }

    return values[timeFrame];
  }

  /**
   *
   * @return true in case the time based value's object
   *         describes only one default value and not time
   *         based values.
   */
  public boolean isDefault() {
    // A value built from the default alone has it in every slot, so equality means all slots
    // match.
    return equals(new TimeBasedValue(getDefaultValue() + ""));
  }

  /**
   * Stirngify the value into parameters values array
   */
  public String toString() {
    String result;
    String separator = ",";
    long prev = getDefaultValue();
    long currValue;

    // put first
    result = bwToStr(getDefaultValue());

    // put rest
    for (int i = 1; i < values.length; i++) {
      currValue = values[i];
      if (currValue == prev) {
        separator += ",";
      } else {
        result += separator + bwToStr(currValue);
        separator = ",";
        prev = currValue;
      }
    }

    return result;
  }

  private void copyToBwValue(String[] valStrings, int valIdx) {
    // An empty slot leaves the value carried over from the previous slot.
    if (valStrings[valIdx] == null || valStrings[valIdx].length() <= 0) {
      return;
    }
    double doubleVal = Double.parseDouble(valStrings[valIdx]);
    // The fraction is truncated, so "2.9" is stored as 2; the validator sees the truncated value.
    values[valIdx] = (long)doubleVal;
    long singleValue = values[valIdx];
    validateSingleValue(singleValue);
  }

  private void validateSingleValue(long singleValue) {
    if (validator != null) {
      validator.validate(singleValue);
    }
  }

  public float getMaxValue() {
    long max = values[0];
    for (int i = 1; i < values.length; i++) {
      if (max < values[i]) {
        max = values[i];
      }
    }
    return max;
  }

  public float getMinValue() {
    long min = values[0];
    for (int i = 1; i < values.length; i++) {
      if (min > values[i]) {
        min = values[i];
      }
    }
    return min;
  }
  
  public static interface SingleValueValidator {

    public void validate(long singleValue);
  }  
}
