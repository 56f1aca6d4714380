package com.lorsaza.apps.common.cmdlineutils;

import com.lorsaza.apps.common.args.DeviceFileTransferArgParser;

/**
 * Command line tool for file transfer, reading its defaults from file2se.properties.
 */
public class SEFileTransferMain extends CommonMain
{
  public SEFileTransferMain()
  {
    // The flags select which arguments DeviceFileTransferArgParser accepts.
    super(new DeviceFileTransferArgParser(true, false, false, false, true));
  } // SEFileTransferMain

  public static void main(String[] args)
  {
    SEFileTransferMain seftMain = new SEFileTransferMain();

    seftMain.run(args);
    // run exits with status 1 on an error; the client's timestamp thread would keep the JVM alive
    System.exit(0);
  } // main

  public String getDefaultConfFileResourceName()
  {
    return "file2se.properties";
  }

} // SEFileTransferMain
