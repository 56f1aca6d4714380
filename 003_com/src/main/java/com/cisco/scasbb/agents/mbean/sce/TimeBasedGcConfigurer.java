/*
 * Holds time-of-day bandwidth schedules for per-interface totals, per-interface global controllers
 * and per-direction aggregated global controllers, and pushes the value for the active time frame
 * to the device. Each schedule is a CsvLine kept in arrays on a lazily created singleton.
 * performTimeBasedConfig walks those arrays, skips entries still at their default, and sends each
 * remaining value through SeCardsApi. Three nested CLI command classes parse user input into
 * CsvLines and store them through the singleton; the interface and GC commands also re-apply the
 * current frame at once. dumpConfiguration writes the stored schedules back out in the same
 * command syntax.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

public final class TimeBasedGcConfigurer implements TimeBasedConfigMgr.TimeBasedConfigurer {

   private static final String NETWORK_SIDE_STRING= "network-side";
   private static final String SUBSCRIBER_SIDE_STRING= "subscriber-side";
   ///////////////////////////////////// TimeBasedSlice AGC CLi spec //////////////////////////////////////

   public static final CliCommandInfo CLI_INFO_TIME_BASED_GC = new CliCommandInfo(TimeBasedGcCliCommand.CLI_SPEC, 7+8, 2, new TimeBasedGcCliCommand());
   public static final CliCommandInfo CLI_INFO_TIME_BASED_NETWORK_SIDE_AGC = new CliCommandInfo(TimeBasedAggregatedGcCliCommand.CLI_SPEC_NETWORK, 7+8, 2, new TimeBasedAggregatedGcCliCommand());
   public static final CliCommandInfo CLI_INFO_TIME_BASED_SUBSCRIBER_SIDE_AGC = new CliCommandInfo(TimeBasedAggregatedGcCliCommand.CLI_SPEC_SUBSCRIBER, 7+8, 2, new TimeBasedAggregatedGcCliCommand());
   public static final CliCommandInfo CLI_INFO_TIME_BASED_PORT = new CliCommandInfo(TimeBasedPortCliCommand.CLI_SPEC, 7+8, 2, new TimeBasedPortCliCommand());

   //////////////////////////////////////
   // singleton
   static private TimeBasedGcConfigurer instance = null;

   /**
    * The instance is created on first call, and its constructor sizes every array from the static
    * counts in effect at that moment, so setMaximumGCS and setTrafficPortsNumber must run before
    * this first call (or before a reset) to change array sizes.
    */
   public static TimeBasedGcConfigurer getInstance() {
      if (instance== null) {
         instance= new TimeBasedGcConfigurer();
      }
      return instance;
   }

   static final private Category logcat= Category.getInstance(TimeBasedGcConfigurer.class);

   static final private int MAX_PORTS= 32;
   static final private int MAX_DIRECTIONS=2;

   /**
    * Each schedule holds four values, one per time frame, and the current frame indexes into them,
    * so frames run 0 to 3.
    */
   static final private int MAX_TIME_FRAMES= 256/64;

   //max number of GCs currently supported by the SCE
   static private int maximumGCS= 1024;
   /**
    * Sizes the per-interface arrays and bounds every interface loop, plus the range checks in
    * linkIdFromInterfaceId and directionFromInterfaceId.
    */
   static private int trafficPortsNumber=32;

   /**
    * Builds one row of maximumGCS default entries per interface. Default entries are skipped both
    * when applying and when dumping, so a fresh row sends nothing to the device.
    */
   private void initGcValues() {
      timeBasedGcValues= new CsvLine[trafficPortsNumber][];
      for (int port= 0; port < trafficPortsNumber; port++) {
         timeBasedGcValues[port]= new CsvLine[maximumGCS];
         for (int gc= 0; gc < maximumGCS; gc++) {
            timeBasedGcValues[port][gc]= CsvLine.getDefaultInstance();
         }
      }
   }

   /**
    * Builds two rows, network side (0) and subscriber side (1), each holding maximumGCS default
    * entries.
    */
   private void initAggregatedGcValues() {
      timeBasedAggregatedGcValues= new CsvLine[MAX_DIRECTIONS][];
      for (int dir= 0; dir < MAX_DIRECTIONS; dir++) {
         timeBasedAggregatedGcValues[dir]= new CsvLine[maximumGCS];
         for (int gc= 0; gc < maximumGCS; gc++) {
            timeBasedAggregatedGcValues[dir][gc]= CsvLine.getDefaultInstance();
         }
      }
   }

   private void initPortValues() {
      timeBasedPortValues= new CsvLine[trafficPortsNumber];
      for (int port= 0; port < trafficPortsNumber; port++) {
         timeBasedPortValues[port]= CsvLine.getDefaultInstance();
      }
   }

   /**
    * Only changes the static count. Existing arrays keep their size until the next reset rebuilds
    * them.
    */
   public static void setMaximumGCS(final int MAX_GCS) {
      logcat.info("MAX_GCS is set to "+MAX_GCS);
      maximumGCS= MAX_GCS;
   }

   /**
    * Only counts up to 4 replace the current value. For example, 2 sets the count to 2, while 8 is
    * logged and leaves the existing count (32 at start) as it is.
    */
   public static void setTrafficPortsNumber(final int numberOfPortsInSce) {
      if(numberOfPortsInSce<=4) {
         trafficPortsNumber=numberOfPortsInSce;
         logcat.info("Traffic Ports number in SCE is "+trafficPortsNumber);
      } else {
         logcat.info("Traffic Ports number in SCE is "+numberOfPortsInSce+", since its greater than 4 use default, which is: "+trafficPortsNumber);
      }
   }

   private TimeBasedGcConfigurer() {
      super();
      resetAll();
   }

   //the first index of this array is the interface id, the second is the GC id
   private CsvLine[][] timeBasedGcValues;

   /**
    * Produces nothing unless cliLevel is 2. It then writes each interface's total-bandwidth line
    * followed by that interface's GC lines, and after those the aggregated GC lines for both
    * directions. Default entries are left out, so the output holds only user-set schedules.
    */
   public void dumpConfiguration(final PrintWriter writer, final boolean usageHelpNotNeeded, final int cliLevel) {
      if(logcat.isDebugEnabled()) {
         logcat.debug("dumpConfiguration");
      }
      if(cliLevel != 2) {
         return;
      }
      //dump time-based port values
      for (int port= 0; port < trafficPortsNumber; port++) {
         writeTimeBasedPortValuesCli(writer, port);
         //dump GC values for this port
         for (int gc= 0; gc < maximumGCS && gc < timeBasedGcValues[port].length; gc++) {
            writeTimeBasedGcValuesCli(writer, port, gc);
         }
      }
      //dump aggregated GC values for each direction
      for (int dir= 0; dir < MAX_DIRECTIONS; dir++) {
         for (int gc= 0; gc < maximumGCS && gc < timeBasedAggregatedGcValues[dir].length; gc++) {
            writeTimeBasedAggregatedGcValuesCli(writer, dir, gc);
         }
      }
   }

   //takes as input the SE MBean Server (not an SA MBean Server)
   public void performTimeBasedConfig(final MBeanServer mbeanServer, final int _currentTimeFrame) throws WrapperException {
      if(logcat.isDebugEnabled()) {
         logcat.debug("changeTimeBasedConfig; current time frame="+_currentTimeFrame);
      }
      this.currentTimeFrame= _currentTimeFrame;

      Api api= new ProxyHandlerApiDispatcher(mbeanServer);

      String platformType= getPlatformType(mbeanServer);

      boolean isAggregateGcModeEnabled = SeCardsApi.isAggregateGcModeEnabled(api);
      //change aggregate - GC values per direction (network side or subscriber side)
      if(isAggregateGcModeEnabled){
         // maxGC captures maximumGCS once, and the inner bound also checks the row length, so it
         // stays within the array whatever the static value is now.
         for (int dir= 0, gc = 0, maxGC = maximumGCS ; dir < MAX_DIRECTIONS; dir++) {
            for (gc = 0  ; gc < maxGC && gc < timeBasedAggregatedGcValues[dir].length; gc++) {
               applyAggregatedGcBw(api, dir, currentTimeFrame,  gc);
            }
         }
      }

      //change GC values per port
      for (int port= 0, gc = 0, maxGC = maximumGCS; port < trafficPortsNumber; port++) {
         // The interface total is set before that interface's GCs, which matches the order
         // dumpConfiguration writes them in.
         applyPortBw(api, platformType, port, currentTimeFrame);
         //change GC values for this port
         for (gc = 0; gc < maxGC && gc < timeBasedGcValues[port].length; gc++) {
            applyGcBw(api, port, currentTimeFrame,  gc);
         }
      }
   }

   /**
    * Replaces every stored schedule with fresh default arrays sized from the current static
    * counts. Nothing is sent to the device.
    */
   protected void resetAll() {
      initPortValues();
      resetGcAndAgc();
   }

   /**
    * Clears only GC and aggregated GC schedules. Per-interface totals keep their values.
    */
   protected void resetGcAndAgc() {
      //initialize GC and AGC values
      initGcValues();
      initAggregatedGcValues();
   }

   public void resetConfiguration(final PrintWriter writer) {

      if(logcat.isDebugEnabled()) {
         logcat.debug("resetConfiguration");
      }
      resetAll();
   }

   /**
    * Stores the schedule only. It takes effect on the next performTimeBasedConfig. Indexes outside
    * the array throw ArrayIndexOutOfBoundsException.
    */
   public void setTimeBasedGcValues(final int portId, final int gcId, final CsvLine timeBasedValues) {
      this.timeBasedGcValues[portId][gcId]= timeBasedValues;
   }

   /**
    * Stores the schedule, then re-applies every stored schedule for the last frame seen. A device
    * failure is logged, including the full dumped configuration through toString, and is not
    * rethrown.
    */
   public void setTimeBasedGcValuesAndBW(final int portId, final int gcId, final CsvLine timeBasedValues, final MBeanServer mbeanServer) {
      setTimeBasedGcValues(portId, gcId, timeBasedValues);
      try {
         performTimeBasedConfig(mbeanServer, currentTimeFrame);
      } catch (final WrapperException e) {
         logcat.error("setTimeBasedGcValuesAndBW for configurer '"+this.toString()+
               "' failed, timeFrame = "+currentTimeFrame+",Error = ", e);
      }
   }

   public void setTimeBasedGcValuesArray(final Integer [] portIdsArray, final Integer [] gcIdsArray, final String [] timeBasedGcValuesStringArray) {
      // The size check throws only when the port-id count differs from both other counts.
      // Otherwise the loop runs over the port-id count, and each string is parsed into a new
      // CsvLine.
      if((portIdsArray.length != gcIdsArray.length) && (portIdsArray.length != timeBasedGcValuesStringArray.length)) {
         throw new IllegalArgumentException("Arrays differ in size "+
               "(portIds size "+portIdsArray.length+
               " != gcIds size "+gcIdsArray.length+
               " != timebased values size "+timeBasedGcValuesStringArray.length);
      }
      for(int i=0;i<portIdsArray.length;i++) {
         setTimeBasedGcValues(portIdsArray[i], gcIdsArray[i], new CsvLine(timeBasedGcValuesStringArray[i]));
      }
   }


   //the first index of this array is the aggregation direction: network side (0) or subscriber side (1)
   //the second index is the AGC id
   private CsvLine[][] timeBasedAggregatedGcValues;

   /**
    * Stores only, with no device push. The CLI aggregated-GC command depends on this, so its value
    * shows up on the next periodic performTimeBasedConfig.
    */
   public void setTimeBasedAggregatedGcValues(final int direction, final int gcId, final CsvLine timeBasedValues) {
      this.timeBasedAggregatedGcValues[direction][gcId]= timeBasedValues;
   }

   public void setTimeBasedAggregatedGcValuesArray(final Integer [] directionsArray, final Integer [] gcIdsArray, final String [] timeBasedGcValuesStringArray) {
      if((directionsArray.length != gcIdsArray.length) && (directionsArray.length != timeBasedGcValuesStringArray.length)) {
         throw new IllegalArgumentException("Arrays differ in size "+
               "(portIds size "+directionsArray.length+
               " != gcIds size "+gcIdsArray.length+
               " != timebased values size "+timeBasedGcValuesStringArray.length);
      }
      for(int i=0;i<directionsArray.length;i++) {
         setTimeBasedAggregatedGcValues(directionsArray[i], gcIdsArray[i], new CsvLine(timeBasedGcValuesStringArray[i]));
      }
   }


   //the index of this array is the interface id
   private CsvLine[] timeBasedPortValues;

   /**
    * Rejects an interfaceId at or above the array length with an IllegalArgumentException naming
    * the size, rather than an array index error.
    */
   public void setTimeBasedPortValues(final int interfaceId, final CsvLine timeBasedValues) {
      int timeBasedPortValuesLength  = this.timeBasedPortValues.length;
      if(interfaceId >= timeBasedPortValuesLength){
         throw new IllegalArgumentException("interfaceId " + interfaceId +
               " is out of timeBasedPortValues boundaries, timeBasedPortValues size = " + timeBasedPortValuesLength);
      }
      this.timeBasedPortValues[interfaceId]= timeBasedValues;
   }

   /**
    * Same flow as setTimeBasedGcValuesAndBW. A failure is logged and swallowed, and the log
    * message carries the GC method's name.
    */
   public void setTimeBasedPortValuesAndBw(final int interfaceId, final CsvLine timeBasedValues, final MBeanServer mbeanServer) {
      setTimeBasedPortValues(interfaceId, timeBasedValues);
      try {
         performTimeBasedConfig(mbeanServer, currentTimeFrame);
      } catch (final WrapperException e) {
         logcat.error("setTimeBasedGcValuesAndBW for configurer '"+this.toString()+
               "' failed, timeFrame = "+currentTimeFrame+",Error = ", e);
      }
   }

   /**
    * Returns the level-2 dump as one string, so logging this object prints every non-default
    * schedule line.
    */
   public String toString() {
      final StringWriter stringWriter= new StringWriter();
      final PrintWriter writer= new PrintWriter(stringWriter);
      dumpConfiguration(writer, false, 2);
      writer.close();
      return stringWriter.toString();
   }

   /**
    * Reads the bandwidth for the frame from the stored schedule. Aggregate mode is queried again
    * on each call and decides whether the value goes through the aggregated or the plain per-link
    * GC setter. Both setters take the link and direction derived from the interface, so interface
    * 5 maps to link 2, direction 0.
    */
   private void applyGcBw(final Api api,
         final int port,
         final int _currentTimeFrame,
         final int gcIndex) throws WrapperException {
      this.currentTimeFrame = _currentTimeFrame;

      // get current time frame values to set
      final CsvLine gcCsvLine= this.timeBasedGcValues[port][gcIndex];
      if(!gcCsvLine.isDefault()) {
         //get the BW value needed to be set at this current time frame
         final int bw = (gcCsvLine.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeFrame]);

         if(logcat.isDebugEnabled()) {
            logcat.debug("setting time-based gc value: interafceId="+port+"; gcId="+gcIndex+"; bw(kbps)="+bw);
         }

         if (SeCardsApi.isAggregateGcModeEnabled(api)) {
            SeCardsApi.setAgcBwByLink(api,
                  linkIdFromInterfaceId(port),
                  directionFromInterfaceId(port), gcIndex, bw);
         }
         else {
            SeCardsApi.setGcBwByLink(api,
                  linkIdFromInterfaceId(port),
                  directionFromInterfaceId(port), gcIndex, bw);
         }
      }
   }
   /**
    * Sets an aggregated GC by direction directly, with no link translation. Direction 0 is network
    * side and 1 is subscriber side, as used by the CLI command and the dump.
    */
   private void applyAggregatedGcBw(final Api api,
         final int direction,
         final int _currentTimeFrame,
         final int gcIndex) throws WrapperException {
      this.currentTimeFrame = _currentTimeFrame;

      // get current time frame values to set
      final CsvLine agcCsvLine= this.timeBasedAggregatedGcValues[direction][gcIndex];
      if(!agcCsvLine.isDefault()) {
         //get the BW value needed to be set at this current time frame
         final int bw = agcCsvLine.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeFrame];

         if(logcat.isDebugEnabled()) {
            logcat.debug("setting time-based aggregated gc value: direction="+direction+"; gcId="+gcIndex+"; bw(kbps)="+bw);
         }
         SeCardsApi.setAgcBwEx(api, direction, gcIndex, bw);

      }
   }

   /**
    * Sends the interface's total bandwidth for the frame to its link and direction. The platform
    * type string is passed along, and it is fetched once per performTimeBasedConfig.
    */
   private void applyPortBw(final Api api,
         final String platformType,
         final int interfaceId,
         final int _currentTimeFrame) throws WrapperException {
      this.currentTimeFrame = _currentTimeFrame;

      // get current time frame values to set
      final CsvLine portCsvLine= this.timeBasedPortValues[interfaceId];
      if(!portCsvLine.isDefault()) {
         //get the BW value needed to be set at this current time frame
         final int bw = portCsvLine.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeFrame];
         SeCardsApi.setTotalLinkByLink(api, linkIdFromInterfaceId(interfaceId), directionFromInterfaceId(interfaceId), bw, platformType);

      }

   }


   //translates an interface Id to direction: even interface ids map to 1, odd ones to 0
   private int directionFromInterfaceId(final int interfaceId) {
      // Checked against the current interface count, so an id that is valid for the arrays can
      // still be rejected here once the count has been lowered.
      if ((interfaceId<0)||(interfaceId>=trafficPortsNumber)) {
         throw new IllegalArgumentException("Max supported ports by platform is "+trafficPortsNumber+". Input Interface Id is out of range "+interfaceId);
      }
      // Example: interface 4 gives 4%2=0 and so direction 1, while interface 3 gives 1 and so
      // direction 0.
      final int dirMod= interfaceId%MAX_DIRECTIONS;
      if (dirMod==0) {
         return 1;
      }
      else {
         return 0;
      }
   }

   private String getPlatformType(final MBeanServer mbeanServer) throws WrapperException {
      // Casts the platform result to Arguments and reads its "platform" entry. A result of another
      // type would throw ClassCastException.
      return ((Arguments) SEApiFactory.createSEApi(mbeanServer).getPlatform()).getAsString("platform");
   }


   //translates an interface Id to link Id: each link has two interfaces
   private int linkIdFromInterfaceId(final int interfaceId) {
      if ((interfaceId < 0)||(interfaceId >= trafficPortsNumber)) {
         throw new IllegalArgumentException("Max supported ports by platform is "+trafficPortsNumber+". Input Interface Id is out of range "+interfaceId);
      }
      // Integer division pairs interfaces, so 0 and 1 map to link 0, and 6 and 7 map to link 3.
      return interfaceId /MAX_DIRECTIONS;
   }
   
   /**
    * The line format matches the interface GC CLI command, so the dumped text can be replayed as
    * commands.
    */
   private void writeTimeBasedGcValuesCli(final PrintWriter writer,
                                          final int port,
                                          final int gcIndex) {
      final CsvLine csvLine= this.timeBasedGcValues[port][gcIndex];
      //skip default values
      if (!csvLine.isDefault()) {
         writer.println("time-based interface "+port+" global-controller "+gcIndex+" bandwidth "+csvLine);
      }
   }

   private void writeTimeBasedAggregatedGcValuesCli(final PrintWriter writer,
                                                    final int direction,
                                                    final int gcIndex) {
      final CsvLine csvLine= this.timeBasedAggregatedGcValues[direction][gcIndex];
      if (!csvLine.isDefault()) {
         // Any direction other than 0 is printed as subscriber side, just as the CLI command maps
         // anything other than network-side to 1.
         final String directionStr = (direction == 0 ? NETWORK_SIDE_STRING : SUBSCRIBER_SIDE_STRING);
         writer.println("time-based "+directionStr+" aggregated-global-controller "+gcIndex+" bandwidth "+csvLine);
      }
   }
   
   //////////////////////////////////////// TimeBasedSlice AGC values access ////////////////////////////////

   public String getTimeBasedAggregatedGcValuesAsString (final int direction, final int gcIndex){
      // Only upper bounds are checked here. Negative arguments fall through to the array access.
      if(direction >= MAX_DIRECTIONS){
         throw new IllegalArgumentException("Illegal direction " +direction +" (exceeds max direction "+ MAX_DIRECTIONS +')');
      }
      if(gcIndex >= maximumGCS){
         throw new IllegalArgumentException("Illegal gc index " +gcIndex +" (exceeds max gc "+ maximumGCS +')');
      }

      final CsvLine csvLine = timeBasedAggregatedGcValues[direction][gcIndex];
      // Returns the schedule text even when it is still the default entry, unlike the dump
      // writers, which skip defaults.
      return csvLine.toString();
   }

   private void writeTimeBasedPortValuesCli(final PrintWriter writer, final int port) {

      final CsvLine csvLine= this.timeBasedPortValues[port];
      //skip default values
      if (!csvLine.isDefault()) {
         // The format matches TimeBasedPortCliCommand, so this line can be replayed as a command.
         writer.println("time-based interface "+port+" bandwidth "+csvLine);
      }

   }

   /**
    * The last frame passed to performTimeBasedConfig or an apply method. It starts at 0 and is
    * reused when a single value is changed between scheduled runs.
    */
   private int currentTimeFrame;

   /**
    * Handles "time-based interface N global-controller G bandwidth V". The token positions follow
    * CLI_SPEC, with keywords at even indexes and arguments at 2, 4 and 6.
    */
   private static final class TimeBasedGcCliCommand implements CliCommand {

      static final private Category logcat= Category.getInstance(TimeBasedGcCliCommand.class);

      public static final String [] CLI_SPEC= {
         "Command=time-based,Help=Configure time-based values",
         "Command=interface,Help=interface",
         "Type=decimal,Help=interface number",
         "Command=global-controller,Help=Configure global-controller time-based values",
            "Type=decimal,Help=Global-controller-number",
            "Command=bandwidth,Help=Configure bandwidth",
                "Type=string,Help=Comma-separated bandwidth values in L1 Kbps"
      };

      public void execute(final MBeanServer mbeanServer, final String [] tokens, final CliSessionInfo sessionInfo, final CliFeedbackWriter writer) {
         if(logcat.isDebugEnabled()) {
            logcat.debug("execute");
         }
         // Example: "time-based interface 3 global-controller 5 bandwidth a,b,c,d" gives port 3
         // and gc 5. Non-numeric text throws NumberFormatException before anything is stored.
         final int port= Integer.parseInt(tokens[2]);
         final int gc= Integer.parseInt(tokens[4]);
         final CsvLine timeBasedValues= new CsvLine(tokens[6]);
         if(logcat.isDebugEnabled()) {
            logcat.debug("setting port "+port+" gc "+gc+" with time-based values "+timeBasedValues);
         }
         // Goes through the singleton and re-applies the current frame at once.
         getInstance().setTimeBasedGcValuesAndBW(port, gc, timeBasedValues, mbeanServer);
      }

      public String toString() {
            return super.toString();
         }
   }

   /**
    * One class serves both the network-side and the subscriber-side specs. The side keyword sits
    * at token 1 and decides the direction.
    */
   private static final class TimeBasedAggregatedGcCliCommand implements CliCommand {

      static final private Category logcat= Category.getInstance(TimeBasedGcCliCommand.class);

      public static final String [] CLI_SPEC_NETWORK= {
         "Command=time-based,Help=Configure time-based values",
         "Command="+NETWORK_SIDE_STRING+",Help=network side agc",
         "Command=aggregated-global-controller,Help=Configure aggregated global-controller time-based values",
            "Type=decimal,Help=Global-controller-number",
            "Command=bandwidth,Help=Configure bandwidth",
                "Type=string,Help=Comma-separated bandwidth values in L1 Kbps"
      };

      public static final String [] CLI_SPEC_SUBSCRIBER= {
         "Command=time-based,Help=Configure time-based values",
         "Command="+SUBSCRIBER_SIDE_STRING+",Help=network side agc",
         "Command=aggregated-global-controller,Help=Configure aggregated global-controller time-based values",
            "Type=decimal,Help=Global-controller-number",
            "Command=bandwidth,Help=Configure bandwidth",
                "Type=string,Help=Comma-separated bandwidth values in L1 Kbps"
      };

      public void execute(final MBeanServer mbeanServer, final String [] tokens, final CliSessionInfo sessionInfo, final CliFeedbackWriter writer) {
         if(logcat.isDebugEnabled()) {
            logcat.debug("execute");
         }
         // Only the exact network-side keyword yields 0. Every other token, including
         // subscriber-side, yields 1.
         final int direction = (tokens[1].equals(NETWORK_SIDE_STRING) ? 0 : 1);
         final int gcIndex= Integer.parseInt(tokens[3]);
         final CsvLine timeBasedValues= new CsvLine(tokens[5]);
         if(logcat.isDebugEnabled()) {
            logcat.debug("setting direction "+tokens[1]+" ("+direction + ") agc "+gcIndex+" with time-based values "+timeBasedValues);
         }
         // Stores only, unlike the other two commands. The device sees the value at the next
         // performTimeBasedConfig.
         getInstance().setTimeBasedAggregatedGcValues(direction, gcIndex, timeBasedValues);
      }

      public String toString() { return super.toString(); }
   }

   /**
    * Handles "time-based interface N bandwidth V", with the interface number at token 2 and the
    * values at token 4.
    */
   private static final class TimeBasedPortCliCommand implements CliCommand {

      static final private Category logcat= Category.getInstance(TimeBasedPortCliCommand.class);

      public static final String [] CLI_SPEC= {
         "Command=time-based,Help=Configure time-based values",
         "Command=interface,Help=interface",
         "Type=decimal,Help=interface number",
         "Command=bandwidth,Help=Configure bandwidth",
             "Type=string,Help=Comma-separated bandwidth values in L1 Kbps"
      };

      public void execute(final MBeanServer mbeanServer, final String [] tokens, final CliSessionInfo sessionInfo, final CliFeedbackWriter writer) {
         if(logcat.isDebugEnabled()) {
            logcat.debug("execute");
         }
         final int port= Integer.parseInt(tokens[2]);
         final CsvLine timeBasedValues= new CsvLine(tokens[4]);
         if(logcat.isDebugEnabled()) {
            logcat.debug("setting port "+port+" with time-based values "+timeBasedValues);
         }
         // Sets the interface total and then re-applies all schedules for the current frame. An
         // interface at or above the array size raises IllegalArgumentException before any device
         // call.
         getInstance().setTimeBasedPortValuesAndBw(port, timeBasedValues,mbeanServer);
      }

      public String toString() { return super.toString(); }
   }

}
