/*
 * Declares FTP server control and FTP MBean settings. The start and stop methods throw
 * IOException, while the root directory and control port accessors report failures through
 * WrapperException.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

import java.io.IOException;

public interface FTPApi
{
    int createAndStartFTPServer( String rootDir , String protocolVersion , String [] auxProtocols , String configFileName ) throws IOException;
    /**
     * Overload that adds a starting port; both forms return an int port value.
     */
    int createAndStartFTPServer( int startPort , String rootDir , String protocolVersion , String [] auxProtocols , String configFileName ) throws IOException;
    int getListeningPort();
    void stopFTPServer() throws IOException;

    Object getRootDir() throws WrapperException;
    Object getFTPMBeanControlPort() throws WrapperException;
    void setFTPMBeanControlPort( int port ) throws WrapperException;
}
