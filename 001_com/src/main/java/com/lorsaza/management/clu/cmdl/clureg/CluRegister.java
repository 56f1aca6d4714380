/*
 * Command line entry point for registering and unregistering CLU commands. It builds on CommonMain
 * by handing it a CluRegisterParser and by naming clureg.properties as both its default
 * configuration file and the resource of that name; CommonMain's run is what drives it, as in
 * CluBatch.
 */
package com.lorsaza.management.clu.cmdl.clureg;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * CLU register command line main class.
 */ 
public class
CluRegister 

extends CommonMain{
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- methods
//      ---------------------------------------------------------------------
        /**
         * Constructor
         */
        public 
        CluRegister() {
                // The parser is fixed here, so the options this command accepts come only from
                // CluRegisterParser.
                super(new CluRegisterParser());
        } // CluRegister()
        /**
         * Get the properties file name
         */ 
        public String 
        getDefaultConfFileName() {
                // Returns the same name as getDefaultConfFileResourceName, so file and resource
                // lookups use one name.
                return "clureg.properties";
                }
        /**
         * Get the properties file name
         */ 
        public String 
        getDefaultConfFileResourceName() {
                return "clureg.properties";
                }
} // CluRegister
