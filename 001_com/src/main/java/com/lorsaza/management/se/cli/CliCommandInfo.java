/*
 * Bundles a command spec, a privilege level, a table id and one or more CLI commands, and builds a
 * dotted short name from the spec's Command= entries. asString renders the spec, privilege and
 * table id as plain text or HTML. clone builds a new instance that shares the same array
 * references.
 */
package com.lorsaza.management.se.cli;

import java.util.StringTokenizer;

/**
 * Command contains privilge and command parameters
 */
public class CliCommandInfo implements Cloneable {
    private String[]     commandSpec;
    private int                 privilege;
    private int                 tableId;
    private CliCommand[] cliCommands;
    private String              shortName;

    public String toString() { return super.toString(); }
    
    /**
     * Wraps a single command in a one-element array so both constructors go through the same
     * setup.
     */
    public CliCommandInfo(String[] _commandSpec, int _privilege, int _tableId, CliCommand _cliCommand) {
        this(_commandSpec, _privilege, _tableId, new CliCommand[] { _cliCommand });
    }

    public CliCommandInfo(String[] _commandSpec, int _privilege, int _tableId, CliCommand[] _cliCommands) {
        commandSpec                = _commandSpec;
        privilege                  = _privilege;
        tableId                    = _tableId;
        cliCommands                = _cliCommands;
        // For each entry starting with Command=, the text after '=' up to the first ',' is cut at
        // the first '-' and appended with a leading dot. For example, "Command=show-all,x" adds
        // ".show", and a second entry "Command=list" then gives ".show.list". An entry of just
        // "Command=" has no second token, so nextToken throws NoSuchElementException.
        shortName = "";
        for (int i = 0; i < commandSpec.length; i++) {
            if (commandSpec[i].startsWith("Command=")) {
                StringTokenizer st = new StringTokenizer(commandSpec[i], "=,");
                st.nextToken();
                String res = st.nextToken();
                StringTokenizer st1 = new StringTokenizer(res, "-");
                shortName += '.' + st1.nextToken();
            }
        }
    }
 
    final public String[] getCommandSpec() {
        return commandSpec;
    }
    
    final public int getPrivilege() {
        return privilege;
    }
    
    final public int getTableId() {
        return tableId;
    }
    
    final public void setPrivilege(int _privilege) {
        privilege = _privilege;
    }
    
    final public void setTableId(int _tableId) {
        tableId = _tableId;
    }

    final public CliCommand[] getCliCommands() {
        return cliCommands;
    }

    final public String getShortName() {
        return shortName;
    }   
    
    /**
     * 'asString()' is used whenever a CliCommandInfo needs to be processed, 
     * returned as readable string, etc.
     *
     * @param html generate as html or as ascii string?
     * @return string representaion
     */
    public String asString(boolean html) {
        // HTML output puts each spec entry in a list item and uses <br> for breaks. Plain text
        // indents each entry by four spaces, one entry per line.
        String newLine = html? "<br>" : System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append("Spec: "); 

        if(html==true){
            sb.append("<ul type=disc>");
        }else{
            sb.append(newLine);
        }   

        for (int i = 0; i < commandSpec.length; i++) {

            if(html==true){
                sb.append("<li>");
            }else{
                sb.append("    ");
            }

            sb.append(commandSpec[i]);

            if(html==false){
                sb.append(newLine);
            }
        }

        if(html==true){
            sb.append("</ul>");
        }

        // Privilege and table id always follow the spec, each ended by the chosen line break.
        sb.append("Privilege: "+privilege);
        sb.append(newLine);
        sb.append("Table ID: "+tableId);
        sb.append(newLine);
        return sb.toString();
    }

    public Object clone() throws CloneNotSupportedException  {
        // The result of super.clone() is discarded. A fresh instance is built from the same field
        // references, and the short name is copied over.
        super.clone();
        CliCommandInfo other = new CliCommandInfo( commandSpec, privilege,tableId,cliCommands);
        other.shortName = shortName;
        return other;
    }

}
