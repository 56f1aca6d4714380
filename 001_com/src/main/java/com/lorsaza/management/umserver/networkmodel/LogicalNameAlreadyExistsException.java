/*
 * Unchecked exception that can carry the logical name it concerns; getLogicalName returns null
 * unless the constructor taking both a message and a name was used.
 */
package com.lorsaza.management.umserver.networkmodel;

public class LogicalNameAlreadyExistsException extends RuntimeException {
    public LogicalNameAlreadyExistsException() {
    }

    public LogicalNameAlreadyExistsException(String mes) {
      super(mes);
    }

    public LogicalNameAlreadyExistsException(String mes, String name) {
      this(mes);
      this.name = name;
    }

    public String getLogicalName() {
        return name;
    }

    private String name;

    private static final long serialVersionUID = 5986792949154126993L;
}
