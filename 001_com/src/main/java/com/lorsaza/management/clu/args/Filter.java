package com.lorsaza.management.clu.args;

/**
 * Interface that should be implemented by all
 * filters required for the command line arguments.
 *
 */
public interface Filter {
    /**
     * Checks whether obj which is the command line
     * value of the param belongs to the set of values
     * defined by the filter or not.
     * @param obj the object to check
     * @return boolean true if the object is belonging
     * to the set.
     */
    public boolean accept(Object obj);

    /**
     * Returns a description of the filter.
     * @return The description of the filter.
     */
    public String getDescription();
}
