package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

/**
 * The per-frame rules of a ServiceRule, one slot per time frame or rule frame; slot i holds the
 * rule of the frame whose int value is i.
 */
public class RuleArray implements Serializable, Cloneable, Formattable
{
    /**
     * Both are transient, so they are null after deserialization; setPolicy restores the policy.
     */
    private transient Policy m_policy;
    private transient Rule.RuleResourceProvider resourceProvider;

    private PrimitiveList array;

    public RuleArray(Rule.RuleResourceProvider resourceProvider)
    {
        this.resourceProvider = resourceProvider;
        // The policy comes from the provider at construction; setPolicy can replace it later.
        m_policy = resourceProvider.getPolicy();
        array = PrimitiveList.createList(getRuleElementType());
    }

    public void add(Rule rule)
    {
        array.add(rule);
    }

    /**
     * Clones the list with its rules, bound to the same policy.
     */
    public Object clone()
    {
        RuleArray copy = new RuleArray(resourceProvider);
        // Replaces the empty list the constructor made with a copy of this one.
        copy.array = (PrimitiveList)array.clone();
        // Binds every copied rule to the policy, because setPolicy goes through all slots.
        copy.setPolicy(m_policy);
        return copy;
    }

    /**
     * The rules are parsed into the existing slots, in the order toStream wrote them.
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        // Reads the separator first, as toStream writes it before the list.
        f.readChildSeparator(in);
        // The "Rule_array" tag must match the one toStream writes.
        BasicObject.parseListValue(array, in, f, "Rule_array");
    }

    public Rule getAt(int index)
    {
        return (Rule)array.get(index);
    }

    public List asList()
    {
        return array;
    }

    public void setPackageIndex(int packageIndex)
    {
        // Every rule gets the same package index.
        for (int i = 0; i < array.size(); i++) {
            getAt(i).setPackageIndex(packageIndex);
        }
    }

    public void setPolicy(Policy policy)
    {
        m_policy = policy;
        for (int i = 0; i < array.size(); i++) {
            // Each rule is bound to the new policy as well as this array.
            getAt(i).setPolicy(m_policy);
        }
    }

    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, f, array, "Rule_array");
    }

    private ElementType getRuleElementType()
    {
        ElementType et = new ElementType("Rule", Rule.class);
        et.setFactory(new TypedElementFactory() {
            public Object newInstance() {
                // Elements created through this type share this array's resource provider.
                return new Rule(resourceProvider);
            }
        });
        return et;
    }
}
