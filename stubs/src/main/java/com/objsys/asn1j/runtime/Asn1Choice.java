// Stand-in (com.objsys.asn1j.runtime): base of a CHOICE; holds the chosen alternative.
package com.objsys.asn1j.runtime;

public abstract class Asn1Choice extends Asn1Type {
    private static final long serialVersionUID = 1L;

    protected int choiceID;
    protected Asn1Type element;

    public void setElement(int choiceID, Asn1Type element) {
        this.choiceID = choiceID;
        this.element = element;
    }

    public Asn1Type getElement() {
        return element;
    }

    public int getChoiceID() {
        return choiceID;
    }

    public abstract String getElemName();

    public String toString() {
        return getElemName() + ": " + element;
    }
}
