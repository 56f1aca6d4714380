package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
 * The <b>P3RdrRadius</b> provides the p3rdrradius command line utility class
 */
public class P3RdrRadius extends CommonMain {

   /**
    * Plain <b>P3RdrRadius</b> constructor
    */
   public P3RdrRadius() {
     // The parser is built here, so every run uses a fresh set of options.
     super(new P3RdrRadiusParser());
   }

   /**
    * @return The p3rdrradius default conf file resource name
    * @see CommonMain
    */
   @Override
   public String getDefaultConfFileResourceName() {
    // Resource name and file name are the same, so the bundled default and the external file share
    // one name.
    return "p3rdrradius.properties";
  }

   /**
    * @return The p3rdrradius conf file name
    * @see CommonMain
    */
   @Override
   public String getDefaultConfFileName() {
    return "p3rdrradius.properties";
  }
}
