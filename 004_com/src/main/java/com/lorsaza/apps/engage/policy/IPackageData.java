/*
 * Declares a cloneable, formattable data type that can copy its values from another instance and
 * return upstream and downstream bandwidth-controller indexes per type, both before and after a
 * breach.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;

public interface IPackageData extends Cloneable, Formattable
{
    public void setValueFrom(IPackageData other);

    public int getPreBreachUpstreamBWControllerIndex(int type);

    public int getPreBreachDownstreamBWControllerIndex(int type);

    public int getPostBreachUpstreamBWControllerIndex(int type);

    public int getPostBreachDownstreamBWControllerIndex(int type);

}
