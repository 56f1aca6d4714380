package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Vector;

/**
 * Class defining the set of API related to the configurable parameters.  These
 * parameters are normally configured at system startup but these API allow to
 * get the runtime values and changed the values at runtime.
 */
public class TuneablesApi extends BaseApi
{
    public TuneablesApi( Api api )
    {
        super( api );
    }

    /**
     * This method is used to get the value of a tuneable.
     */
    public Object getSingleTunable( boolean isParty, String partyName, String tunableName ) throws WrapperException
    {
        // The boolean is boxed and the signature names the primitive "boolean", so the remote side
        // resolves the method by that exact signature string.
        return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getSingleTunable",
                       new Object[] { new Boolean( isParty ), partyName, tunableName }, new String[] { "boolean", SEApiImpl.STRING_CLASS_NAME, SEApiImpl.STRING_CLASS_NAME } );
    }

    /**
     * This method is used to get all the changed tuneables names for a party.
     */
    public Object getChangedTuneablesNames( boolean isParty, String partyName ) throws WrapperException
    {
        return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getChangedTuneablesNames",
                       new Object[] { new Boolean( isParty ), partyName }, new String[] { "boolean", SEApiImpl.STRING_CLASS_NAME } );
    }

    /**
     * This method is used to set all tuneable sequencial sparse array entries.
     */
    public Object setTunableSequencialSparseArrayEntries( String tunableName, SparseArrayEntry[] sparseArrayEntries ) throws WrapperException
    {
        // The remote operation name is "setSequencialSparseArrayEntries", not the Java method
        // name; the signature must name the array type exactly for the call to resolve.
        return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "setSequencialSparseArrayEntries",
                       new Object[] { tunableName, sparseArrayEntries }, new String[] { SEApiImpl.STRING_CLASS_NAME,  "com.lorsaza.management.common.SparseArrayEntry[]" } );
    }

    /**
     * This method is used to get the list of changed tuneables on SE.
     */
    public Object getChangedTuneables() throws WrapperException
    {
        // No arguments: both the value and signature arrays are empty but must still be passed.
        return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getChangedTuneables", new Object[] {}, new String[] {} );
    }

    /**
     * This method is used to get the values of the tuneables from the list given names.
     *
     * @param tuneableNames The list of names of the tuneables to be retrieved.
     */

    public Object getTuneables( String[] tuneableNames ) throws WrapperException
    {
        Arguments args = prepareArgumentsForGetTuneables( tuneableNames );

        // Unlike the calls above, this goes through the functionality object with a single
        // Arguments bundle built by prepareArgumentsForGetTuneables.
        return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TUN_getValuesCfg", 
                       new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
    }

    /**
     * This method is used to set the values of the tuneables from the list tuneable values for
     * given names.
     *
     * @param tuneableNames The list of names of the tuneables to be set.
     * @param tuneableValues The list of tuneable values for the corresponding names in the
     *                    tuneableNames list.
     */

    public Object setTuneables( String[] tuneableNames, Object[] tuneableValues ) throws WrapperException
    {
        Arguments args = prepareArgumentsForSetTuneables( tuneableNames, tuneableValues );

        // The names and values arrays are passed as given; their pairing by index is left to the
        // receiving side.
        return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TUN_setValuesCfg", 
                       new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
    }


    /**
     * This method is used to get the current XML configuration section on SE.
     */
    public Object getCurrentXMLSection() throws WrapperException
    {
        return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getCurrentXMLSection", new Object[] {}, new String[] {} );
    }

    /**
     * Builds the bundle for TUN_getValuesCfg: a "task" of 0 and the requested "names".
     */
    static Arguments prepareArgumentsForGetTuneables( String[] tuneableNames )
    {
        Arguments args = new Arguments();

        args.putArgument( "task", new Long( 0L ) );
        args.putArgument( "names", tuneableNames );

        return args;
    }

    /**
     * Same as the get bundle plus "values"; values[i] is meant for names[i].
     */
    static Arguments prepareArgumentsForSetTuneables( String[] tuneableNames, Object[] tuneableValues )
    {
        Arguments args = new Arguments();

        args.putArgument( "task", new Long( 0L ) );
        args.putArgument( "names", tuneableNames );
        args.putArgument( "values", tuneableValues );

        return args;
    }

    /**
     * This method extracts the vector of names of modified tuneables.
     *
     * @return Vector of names of modified tuneables.
     */
    public Vector extractChangedTuneables( Object results )
    {
        // Expects the result of getChangedTuneables; any other type fails with ClassCastException.
        return (Vector)results;
    }

    /**
     * This method extracts the current configuration content from the results argument.
     *
     * @return Bytes of the current XML configuration section.
     */
    public byte[] extractCurrentXMLSection( Object results )
    {
        // Expects the result of getCurrentXMLSection as a raw byte array.
        return (byte[])results;
    }

    /**
     * This method extracts the array of values
     *
     * @return array of values.
     */

    public String[] extractTuneables( Object results )
    {
        // Reads the "values" entry of the result of getTuneables, in the order of the names
        // requested.
        Arguments resultsArgs = InvocationHelper.createArgumentsFromResult( results );

        return resultsArgs.getAsStringArray( "values" );
    }
}
