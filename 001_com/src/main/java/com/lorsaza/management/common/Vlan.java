/*
 * Holds a VLAN id limited to 0 through 4095, with equality and hashing by that number and a
 * serialized form of a single short.
 */
package com.lorsaza.management.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Vlan implements Cloneable, Serializable{

	private static final long serialVersionUID = 8234031218909604788L;
	
	private short vlan;
	public static final short MAX_VLAN = 4095;
	
	public Vlan(int _vlan) throws IllegalArgumentException {
		if (! isValid(_vlan))
			throw new IllegalArgumentException("Illegal vlan value " + _vlan);
		// The cast cannot lose data, because isValid has already bounded the value to 0..4095.
		vlan = (short) _vlan;
	}
	public Object clone() {
		// Goes through the constructor, so the copy is validated again.
		return new Vlan(vlan);
	}
	public short getVlan() {
		return vlan;
	}

    public static boolean isValid(int _vlan) {
        if (_vlan > MAX_VLAN || _vlan < 0)
            return false;
        
        return true;
    }

	public int hashCode() {
		return vlan;
	}
	public boolean equals(Object other) {
		if (other instanceof Vlan) {
			return vlan == ((Vlan)other).vlan; 
		} else {
			return false;
		}
	}
	public String toString() {
		return Integer.toString(vlan);
	}
	
	/**
	 * Writes only the short in place of default field serialization, and readObject must read back
	 * that same single short.
	 */
	private void writeObject(ObjectOutputStream s) 
	throws IOException 
	{
		s.writeShort(vlan);
	}

	private void readObject(ObjectInputStream s) 
		throws IOException, ClassNotFoundException 
	{
		vlan = s.readShort();
	}

}
