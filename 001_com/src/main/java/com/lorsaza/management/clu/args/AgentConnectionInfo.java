package com.lorsaza.management.clu.args;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Class defining valid information to send to a new remote agent for its connection.
 */
class AgentConnectionInfo
{
   /**
    * Maps agent name to AgentInfo; adding a name already present replaces its earlier entry.
    */
   private HashMap myAgentInfo = new HashMap();

   /**
    * Agent connection info constructor.
    */
   public AgentConnectionInfo()
   {
   }

   /**
    * Add the information for an agent to the agent info HashMap.
    *
    * @param argAgentName Name of the agent.
    * @param argProtocol Protocol used by the agent.
    * @param argIp IP addres of the agent.
    * @param argPort Port number of the agent.
    * @param argPassword Password used by the agent.
    */
   public void addAgentInfo( String argAgentName, String argProtocol, InetAddress argIp, int argPort, String argPassword )
   {
      // AgentInfo is an inner class, so each entry keeps a reference to this container.
      AgentInfo info = new AgentInfo( argProtocol, argIp, argPort, argPassword );

      // A null agent name is accepted by HashMap as a key.
      myAgentInfo.put( argAgentName, info );
   }

   /**
    * Set the information for an agent to the agent info HashMap.
    *
    * @param argAgentName Name of the agent.
    * @param argAgentInfo Information required for a connection with the agent.
    */
   public void setAgentInfo( String argAgentName, AgentInfo argAgentInfo )
   {
      myAgentInfo.put( argAgentName, argAgentInfo );
   }

   /**
    * Accessor to get the information for an agent.
    *
    * @return Information for the agent.
    */
   public AgentInfo getAgentInfo( String argAgentName )
   {
      // Returns null when no info was stored for the name.
      return( (AgentInfo) myAgentInfo.get( argAgentName ) );
   }

   /**
    * Class describing agents information required for a connection.
    */
   public class AgentInfo
   {
      String myProtocol = null;
      InetAddress myIp = null;
      /**
       * -1 marks a port that was never set; the constructor always overwrites it.
       */
      int myPort = -1;
      String myPassword = null;

      /**
       * Class to store information required to connect with an agent.
       *
       * @param argProtocol Name of the protocol used by the agent.
       * @param argIp IP address of the agent.
       * @param argPort Port number of the agent.
       * @param argPassword Password used by the agent.
       */
      public AgentInfo( String argProtocol, InetAddress argIp, int argPort, String argPassword )
      {
         myProtocol = argProtocol;
         myIp = argIp;
         myPort = argPort;
         myPassword = argPassword;
      }

      /**
       * Accessor to get the protocol of the agent.
       *
       * @return Protocol of the agent.
       */
      public String getProtocol()
      {
         return( myProtocol );
      }

      /**
       * Accessor to get the password of the agent.
       *
       * @return Password of the agent.
       */
      public String getPassword()
      {
         return( myPassword );
      }

      /**
       * Accessor to get the IP address of the agent.
       *
       * @return IP address of the agent.
       */
      public InetAddress getIp()
      {
         return( myIp );
      }

      /**
       * Accessor to get the port of the agent.
       *
       * @return Port number of the agent.
       */
      public int getPort()
      {
         return( myPort );
      }
   }
}
