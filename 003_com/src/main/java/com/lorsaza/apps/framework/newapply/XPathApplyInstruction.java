package com.lorsaza.apps.framework.newapply;

import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a tuneable from values selected by paths on the apply context (see ApplyContext).
 * <ul>
 * <li>A lookup table tuneable takes the Map its path gives.</li>
 * <li>A scalar tuneable takes the first value its path gives.</li>
 * <li>An array tuneable takes one value per selected row, at index {row}; with more than one
 * column (addColumn) each column is written at {row, column}. setIdxsPath gives the row indexes
 * from a path instead, setIndexProviderPath from an IndexProvider.</li>
 * </ul>
 * A nested path {outer, inner} selects, for each element of outer, the elements of inner read
 * from it; each row is then the pair Object[]{outerElement, innerElement}. A FormatAdaptor
 * (setFormatAdaptorPath) turns each row into the value written; when its path gives one adaptor
 * per row, row i uses adaptor i. Without an adaptor a pair row writes its inner element.
 */
public class XPathApplyInstruction implements ApplyInstruction
{
    private final String tuneableName;

    /** each column is a nested path */
    private final List columns = new ArrayList();

    private String formatAdaptorPath;

    private String idxsPath;

    private String indexProviderPath;

    public XPathApplyInstruction(String tuneableName, String path)
    {
        this(tuneableName, new String[] { path });
    }

    public XPathApplyInstruction(String tuneableName, String[] nestedPath)
    {
        this.tuneableName = tuneableName;
        // Column 0 is the only one lookup table and scalar tuneables read.
        columns.add(nestedPath);
    }

    public String getTuneableName()
    {
        return tuneableName;
    }

    public XPathApplyInstruction addColumn(String path)
    {
        // Added columns are single paths, never nested.
        columns.add(new String[] { path });
        return this;
    }

    public XPathApplyInstruction setFormatAdaptorPath(String formatAdaptorPath)
    {
        this.formatAdaptorPath = formatAdaptorPath;
        return this;
    }

    public XPathApplyInstruction setIdxsPath(String idxsPath)
    {
        this.idxsPath = idxsPath;
        return this;
    }

    public XPathApplyInstruction setIndexProviderPath(String indexProviderPath)
    {
        this.indexProviderPath = indexProviderPath;
        return this;
    }

    public void apply(ApplyContext context, ApplyEngine engine) throws Exception
    {
        ApplicationTuneable tuneable = engine.getTuneable(tuneableName);
        if (tuneable instanceof LookupTableTuneable)
        {
            // The first value selected must be a Map; the adaptor, index paths and other columns
            // are not used.
            engine.setLookupTable(tuneableName, (Map) first(selectRows(context, (String[]) columns.get(0))));
            return;
        }

        // Selected once per apply, so adaptor i serves row i of every column.
        List adaptors = formatAdaptorPath == null ? null : context.select(formatAdaptorPath);
        if (!tuneable.isArray())
        {
            // A scalar writes row 0 through adaptor 0; further rows are ignored.
            engine.setValue(tuneableName, format(first(selectRows(context, (String[]) columns.get(0))), 0, adaptors),
                    null);
            return;
        }

        IndexProvider indexProvider = indexProviderPath == null ? null
                : (IndexProvider) first(context.select(indexProviderPath));
        // Value i of idxs indexes row i of each column, so idxs needs at least as many values as
        // the longest column has rows.
        List idxs = idxsPath == null ? null : context.select(idxsPath);
        boolean multiColumn = columns.size() > 1;
        for (int c = 0; c < columns.size(); c++)
        {
            List rows = selectRows(context, (String[]) columns.get(c));
            for (int i = 0; i < rows.size(); i++)
            {
                Object row = rows.get(i);
                int[] index;
                if (indexProvider != null)
                    index = (int[]) indexProvider.getIndex(row);
                else if (idxs != null)
                    index = new int[] { ((Number) idxs.get(i)).intValue() };
                else
                    index = new int[] { i };
                // The column number goes last: index {3} in column 1 becomes {3, 1}. A single
                // column keeps the index as given.
                if (multiColumn)
                {
                    int[] withColumn = new int[index.length + 1];
                    System.arraycopy(index, 0, withColumn, 0, index.length);
                    withColumn[index.length] = c;
                    index = withColumn;
                }
                engine.setValue(tuneableName, format(row, i, adaptors), index);
            }
        }
    }

    private static Object first(List values)
    {
        // Selecting nothing is an error, so the engine reports it with the tuneable name instead
        // of silently staging nothing.
        if (values.isEmpty())
            throw new IllegalStateException("path selected no value");
        return values.get(0);
    }

    private static Object format(Object row, int i, List adaptors)
    {
        if (adaptors == null)
            return row instanceof Object[] ? ((Object[]) row)[((Object[]) row).length - 1] : row;
        // One adaptor serves every row; otherwise the list needs an adaptor for each row position.
        FormatAdaptor adaptor = (FormatAdaptor) adaptors.get(adaptors.size() == 1 ? 0 : i);
        return adaptor.format(row);
    }

    /**
     * Selects the rows of a nested path: the values of its first path, or for more paths the
     * chains Object[]{outer, ..., inner} of each element with the values read from it.
     */
    private static List selectRows(ApplyContext context, String[] nestedPath) throws Exception
    {
        // The outer path goes through the context's own select; the inner paths read from each
        // element with the static one.
        List outer = context.select(nestedPath[0]);
        if (nestedPath.length == 1)
            return outer;
        List rows = new ArrayList();
        for (Iterator iter = outer.iterator(); iter.hasNext();)
            rows.add(new Object[] { iter.next() });
        for (int level = 1; level < nestedPath.length; level++)
        {
            List next = new ArrayList();
            for (Iterator iter = rows.iterator(); iter.hasNext();)
            {
                Object[] chain = (Object[]) iter.next();
                // An element whose inner path gives nothing drops out: two rules with 3 and 0 cos
                // give 3 rows.
                List inner = ApplyContext.select(chain[chain.length - 1], nestedPath[level]);
                for (Iterator in = inner.iterator(); in.hasNext();)
                {
                    Object[] longer = new Object[chain.length + 1];
                    System.arraycopy(chain, 0, longer, 0, chain.length);
                    longer[chain.length] = in.next();
                    next.add(longer);
                }
            }
            rows = next;
        }
        return rows;
    }
}
