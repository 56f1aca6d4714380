package com.lorsaza.management.common.regexputils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class handels the logical logic of the RegExpUtilities class. 
 * It defines the data structures that are used by RegExpUtilities and the logic functions
 * that are called by it.
 */
public class RegExpRules {
    
    /**
     * This functions initializes a new instance of the RegExpRules class.
     *
     */
    public RegExpRules()
    {
        // Starts with no reduction rules, so length queries return 0 until initReductionDB is
        // called.
        matchRules = new ArrayList<RegExpMatchRule>();
        reductRules = new RegExpReductRule[0];
    }

    /**
     * This functions add a new matching rule to the "matchRules" array list.
     * @param rule - The rilet to add.
     * @return true if added, false otherwise.
     */
    protected boolean addMatchingRule(RegExpMatchRule rule)
    {
        try 
        {
            // ArrayList.add always returns true; false comes only from the catch path.
            return matchRules.add(rule);
        } catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This functions returns a matching rul from the location assigned to the "location" 
     * parameter.
     * @param location - The requested location.
     * @return The matching rule at that location, or null if the location is past the end.
     */
    protected final RegExpMatchRule getMatchRule(int location)
    {
        // A negative location is not guarded and throws from the list.
        if (location < matchRules.size())
        {
            return (RegExpMatchRule)matchRules.get(location);
        }
        else
        {
            return null;
        }
    }

    /**
     * This functions the size of the the "matchRules" array list.
     * @return The size of the the "matchRules" array list.
     */
    protected final int getMatchRulesSize()
    {
        return matchRules.size();
    }

    /**
     * This functions return the separator rule.
     * @return The separetor rule as a String object.
     */
    protected String getSeperatorRule()
    {
        // A null result means the default separator is in use, not that there are no rules.
        if (isUsingDefaultSeperator)
        {
            return null;
        }

        int reductSize = reductRules.length;
        StringBuffer seperatorRule = new StringBuffer();
        RegExpReductRule[] lclReductRules = reductRules;
        // Field names are joined with each field's own separator, and the last field's separator
        // is left out. Fields "a" and "b" with "_" give "a_b".
        for (int i = 0; i < reductSize; i++)
        {
            if (lclReductRules[i] == null)
            {
                continue;
            }
            seperatorRule.append(lclReductRules[i].getFieldName());
            if (i < (reductSize - 1))
            {
                seperatorRule.append(lclReductRules[i].getFieldSeperator());
            }
        }
        return seperatorRule.toString();
    }


    
    protected void initReductionDB(Vector vec, String defaultValue)
    {
        // With no per-field separators, each field except the last gets defaultValue.
        initReductionDB(vec,null,defaultValue);
    }

    
    /***
     * This function initializes the reduction rules data structure.
     * @param vec - a vector of the fields for which there is a reduction rule
     * @param defaultValue - the default concatenation value to be used.
     */
    protected void initReductionDB(Vector vec, String[] concat, String defaultValue)
    {
        // A non-null concat must have at least as many entries as vec, and vec must hold Strings.
        int size = vec.size();	// number of fields in the fields vector
        reductRules = new RegExpReductRule[size];
        fieldSeperatorArray = new String[size];
        RegExpReductRule[] lclReductRules = reductRules;	// local reference to the reductRules
        String[] lclFieldSeperatorArray = fieldSeperatorArray;
        for (int i = 0; i < size; i++)
        {
            if (concat != null)
            {
                lclReductRules[i] = new RegExpReductRule((String)vec.elementAt(i), concat[i]);
                lclFieldSeperatorArray[i] = concat[i];
            } else
            {
                lclReductRules[i] = new RegExpReductRule((String)vec.elementAt(i));
                // The last field never joins to a following field, so its separator is cleared.
                if ((i + 1) == size)
                {
                    lclReductRules[i].setFieldSeperator("");
                    lclFieldSeperatorArray[i] = "";
                } else
                {
                    // The rule itself keeps its constructor default "_"; defaultValue is recorded
                    // only in the separator array.
                    lclFieldSeperatorArray[i] = defaultValue;
                }
            }
        }
    }
    
    /**
     *  This function add the "rule" to position "location" in the reductRules data structure.
     * @param rule - the rule to add.
     * @param location - the location in the reductRules data structure. 
     */
    protected void addReductionRule(RegExpReductRule rule, int location)
    {
        // location must lie within the size fixed by initReductionDB; this does not grow the
        // array.
        reductRules[location] = rule;
    }
    
    /**
     * Checks whether the first reduction rule for the given field has a regular expression.
     * @param fieldName - the field to look for.
     * @return true if such a rule exists and has a pattern, false otherwise.
     */
    protected boolean isReductionRuleExist(String fieldName)
    {
        int size = reductRules.length;
        RegExpReductRule[] lclReductRules = reductRules;	// local reference to the reductRules
        for (int i = 0; i < size; i++)
        {
            // Null slots are skipped, for example after clean().
            if (lclReductRules[i] != null)
            {
                if (lclReductRules[i].getFieldName().equals(fieldName))
                {
                    // Only the first rule with this name decides the result; later duplicates are
                    // never checked.
                    if (lclReductRules[i].getRegExpPattern() != null)
                    {
                        return true;
                    } else { 
                        return false;
                    }
                }
            }
        }
        return false;
    }
    
    public final int getReductionRuleLength()
    {
        return reductRules.length;
    }

    public final String getReductionRuleName(int position)
    {
        // Throws if the position is out of range or the slot has been cleared.
        return reductRules[position].getFieldName();
    }

    /**
     * Returns the position of the reduction rule for the given field, or -1 if none.
     */
    public final int getReductionRulePosition(String fieldName)
    {
        RegExpReductRule[] lclReductRules = reductRules;	// local reference to the reductRules
        for (int i = 0; i < lclReductRules.length; i++)
        {
            // Unlike isReductionRuleExist, null slots are not skipped and cause a
            // NullPointerException.
            if (lclReductRules[i].getFieldName().equals(fieldName))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * This function return the reduction rule at the position indicated by
     * "location".
     * @param location - The starting position.
     * @return The reduction rule at the position indicated by "location".
     */
    protected final RegExpReductRule getReductionRule(int location)
    {
        if (reductRules == null)
        {
            return null;
        }

        if (location >= reductRules.length)
        {
            return null;
        }

        return reductRules[location];
    }

    /**
     * This function returns the concatenated string rule.
     * @return The concatenated string rule as a RegExpPattern object.
     */
    protected final RegExpPattern getReductionConcatenateStrRule()
    {
        return reductConcatenatedStrRule;
    }

    /**
     * This function set the concatenated string rule.
     * @param re - The concatenated string rule as a RegExpPattern object.
     */
    protected final void setReductionConcatenateStrRule(RegExpPattern re)
    {
        reductConcatenatedStrRule = re;
    }
    
    /**
     * This function return the field seperators of this rules object.
     * @return The field seperators of this rules object.
     */
    protected final String[] getFieldSeperators()
    {
        // Returns a copy so callers cannot change the stored separators; it fails if
        // initReductionDB has not run.
        int length = fieldSeperatorArray.length;
        String[] _fieldSeperatorArray = new String[length];
        System.arraycopy(fieldSeperatorArray, 0,_fieldSeperatorArray, 0,length);
        return _fieldSeperatorArray;
    }

    protected int getNumOfReductionRules()
    {
        return reductRules.length;
    }

    /**
     * This function set the default seperator.
     * @param val - The value to set.
     */
    protected final void setUsingDefSeperatorValue(boolean val)
    {
        isUsingDefaultSeperator = val;
    }

    @Override
	public String toString()
    {
        /*-- DATA --*/
        RegExpReductRule[] lclReductRules = reductRules;
        StringBuffer tmpStrBuff  = new StringBuffer();
        boolean toInsertOutput = false;

        /*-- get reduction rules --*/
        if (lclReductRules != null)
        {
            int size = lclReductRules.length;
            String tmpStr = null;
            for (int i = 0; i < size; i++)
            {
                Object obj;
                if ((obj = lclReductRules[i]) != null)
                {
                    tmpStr = obj.toString();
                    if (tmpStr.length() > 0)
                    {
                        tmpStrBuff.append(tmpStr);
                        toInsertOutput = true;
                    }
                }
            }
        }

        /*-- configure the output --*/
        StringBuffer str = new StringBuffer();
        if (toInsertOutput)
        {
            str.append("Reduction configuration rules:" + lineSeparator);
            str.append(tmpStrBuff.toString());
        } else
        {
            str.append(tmpStrBuff.toString());
        }

        // The separator section is shown only when a non-default separator is configured.
        if (!isUsingDefaultSeperator)
        {
            if (toInsertOutput)
            {
                str.append(lineSeparator);
                toInsertOutput = false;
            }

            if (lclReductRules != null)
            {
                str.append("Separator configuration rule: ");
                StringBuffer separator = new StringBuffer();//separator
                int reductLength = lclReductRules.length;
                for (int j = 0; j < reductLength; j++ )
                {
                    // Unlike getSeperatorRule, every field's separator is printed, including the
                    // last one.
                    if (lclReductRules[j] != null)
                    {
                        separator.append(lclReductRules[j].getFieldName() +
                                lclReductRules[j].getFieldSeperator());
                    }
                }
                str.append("Separator=" + separator.toString() + lineSeparator);
                toInsertOutput = true;

            }


        }
        /*-- get matching rules --*/
        int size = matchRules.size();
        // A blank line goes between sections only when something was already written before.
        if (size > 0)
        {
            if (toInsertOutput)
            {
                str.append(lineSeparator);
            }
            str.append("Matching configuration rules:" + lineSeparator);
        }
        for (int i = 0; i < size; i++)
        {
            Object obj;

            if ((obj = matchRules.get(i)) != null)
            {
                str.append(obj.toString());
            }
        }

        /*-- get reducing rule after concatenating --*/
        if (reductConcatenatedStrRule != null)
        {
            str.append("Reduction after concatenation rule: ");
            str.append(reductConcatenatedStrRule.toString());
            str.append(lineSeparator);
        }

        return str.toString();
    }



    /**
     * This function clears the RegExpRules data structure objects.
     */
    public void clean()
    {
        // Slots are set to null, but the array keeps its length, so length queries still report
        // the old count.
        RegExpReductRule[] lclReductRules = reductRules;

        if (matchRules != null)
        {
            matchRules.clear();
        }
        if (reductRules != null)
        {
            int size = reductRules.length;
            for (int i = 0; i < size; i++)
            {
                lclReductRules[i] = null;
            }
        }
    }

    /*-------------------------------------------------------------------------------
     * Private member variables.
     --------------------------------------------------------------------------------*/

    /*
     * All matching rulet are stored in this object.
     */
    private ArrayList matchRules;

    /*
     * All reduction rulet are stored in this object.
     */
    private RegExpReductRule[] reductRules;
    private RegExpPattern reductConcatenatedStrRule = null;
    private String[] fieldSeperatorArray = null;

    /*
     * The line separator used in toString method.
     * */
    private final String lineSeparator = System.getProperty("line.separator");

    /*
     * Whether the default field separator is used.
     * */
    private boolean isUsingDefaultSeperator = true;
}
