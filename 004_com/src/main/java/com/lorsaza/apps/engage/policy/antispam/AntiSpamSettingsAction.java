package com.lorsaza.apps.engage.policy.antispam;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Anti-Spam user settings.
 *
 */
public class AntiSpamSettingsAction implements Serializable, Cloneable,Formattable
{
  public static final int   NO_SPAM_VAS_ACTION=255;
  public static final int   NO_SPAM_SUBSCRIBER_NOTIFY_ACTION = -1;
  public static final boolean SPAM_BLOCK_FLOW_ACTION_DISABLED = false;
  public static final boolean SPAM_SEND_RDR_DISABLED = false;
  public static final boolean SPAM_BLOCK_FLOW_ACTION_ENABLED = true;
	  
  private transient VetoableChangeListener vetoNotifDeleteListsner = null;
  
  private Policy policy;
  private boolean spamSendRdrAction;
  private boolean spamBlockFlowAction;
  private boolean hardwareBlockAction;
  private int hardwareBlockDuration;

  /**
   * Subscriber notification index, or NO_SPAM_SUBSCRIBER_NOTIFY_ACTION
   * when no notification is used
   */
  private int spamNotifySubscriberAction;
 
  private int spamForwardToVasServerAction;
  
  /**
   * Each instance, clones included, holds its own veto listener on the policy's subscriber
   * redirection array only while it names a notification (see setSpamNotifySubscriberAction).
   */
  public AntiSpamSettingsAction(Policy policy)
  {
    this.policy = policy;
    
    // The defaults name no notification, so no listener is registered yet.
    resetSettingsToDefault();
    
  }
  
  /**
   * Hardware block fields are not reset here and keep their current values.
   */
  public void resetSettingsToDefault()
  { 
	 //Reset to default settings:
	  setSpamSendRdrAction(SPAM_SEND_RDR_DISABLED);
	  setSpamBlockFlowAction(SPAM_BLOCK_FLOW_ACTION_DISABLED);
	  setSpamNotifySubscriberAction(NO_SPAM_SUBSCRIBER_NOTIFY_ACTION);
	  setSpamForwardToVasServerAction(NO_SPAM_VAS_ACTION);
  }
  
  /**
   * The listener is created once and cached, so later calls return the same instance.
   */
  private VetoableChangeListener getVetoNotifRemoveListener()
  {
    if(vetoNotifDeleteListsner != null)
    {
    	return vetoNotifDeleteListsner;
    }
    
    
    vetoNotifDeleteListsner = new VetoableChangeListener()
    {

	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
	{
	   // With no notification configured (-1), deleting any subscriber notification is allowed.
	   if(getSpamNotifySubscriberAction() != AntiSpamSettingsAction.NO_SPAM_SUBSCRIBER_NOTIFY_ACTION)
	   {
		   
		   // The old value of the change event is taken as an Integer notification index; any
		   // other type causes a ClassCastException.
		   if(((Integer)evt.getOldValue()).intValue() == getSpamNotifySubscriberAction())
		   {
			   // Throwing here vetoes removal of the notification this action still points to.
			   throw new PropertyVetoException("You are trying to  delete a SubNotification that is configured "
					  		+" as the SPAM detection notification." ,evt);
		   }
	   }
		
	}
    };//End of VetoableChangeListener    
    
    return vetoNotifDeleteListsner;
  }//end of method
  
  
  public void fromStream(BufferedReader in, Formatter f) 
    throws ImportExportException 
  {
     spamSendRdrAction = BasicObject.parseBooleanValue(in, f, "spam_send_rdr_action");
     spamBlockFlowAction = BasicObject.parseBooleanValue(in, f, "spam_block_flow_action");
     // Formats older than 370001 have no hardware block tags, so both hardware fields keep their
     // current values on import.
     float pqbformat = f.getPqbFormat();
	 //hardware block fields are present only from format 370001 on
	 if ( pqbformat  >= 370001f ) {
		 hardwareBlockAction = BasicObject.parseBooleanValue(in, f, "spam_hardwareblock_flow_action");
		 hardwareBlockDuration = BasicObject.parseIntValue(in, f, "spam_hardwareblock_minutes");
	 }
     setSpamNotifySubscriberAction(BasicObject.parseIntValue(in, f, "spam_notify_subscriber_action")); 
     spamForwardToVasServerAction= BasicObject.parseIntValue(in, f, "spam_forward_to_vas_server_action");     
  }
  
  /**
   * Hardware fields are always written, so an export always has the 370001 layout, whatever format
   * it was read from.
   */
  public void toStream(PrintStream out, Formatter f) 
  {
    BasicObject.formatValue(out, spamSendRdrAction, "spam_send_rdr_action");
    BasicObject.formatValue(out, spamBlockFlowAction, "spam_block_flow_action");
    BasicObject.formatValue(out, hardwareBlockAction, "spam_hardwareblock_flow_action");
    BasicObject.formatValue(out, hardwareBlockDuration, "spam_hardwareblock_minutes");
    BasicObject.formatValue(out, spamNotifySubscriberAction, "spam_notify_subscriber_action");
    BasicObject.formatValue(out, spamForwardToVasServerAction,"spam_forward_to_vas_server_action");
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    AntiSpamSettingsAction other =null;
	
    // A new object is built instead of calling super.clone, so the copy registers its own veto
    // listener on the policy when it names a notification.
    other = new AntiSpamSettingsAction(policy);
	
    other.spamSendRdrAction = this.spamSendRdrAction;
	other.spamBlockFlowAction = this.spamBlockFlowAction;
	other.setSpamNotifySubscriberAction(this.spamNotifySubscriberAction);
	other.spamForwardToVasServerAction = this.spamForwardToVasServerAction;
	other.hardwareBlockAction = this.hardwareBlockAction;
	other.hardwareBlockDuration = this.hardwareBlockDuration;

    return other;
  }
  
  /**
   * Enable/Disable sending an RDR
   * @param spamSendRdrAction
   */
  public void setSpamSendRdrAction(boolean spamSendRdrAction)
  {
	  this.spamSendRdrAction = spamSendRdrAction;
  }
  /**
 * @return the spamSendRdrAction
 */
public boolean isSpamSendRdrAction()
{
	return spamSendRdrAction;
}

/**
 * Enable/Disable dropping the traffic flow
 * @param spamBlockFlowAction	
 */
public void setSpamBlockFlowAction(boolean spamBlockFlowAction)
{
	this.spamBlockFlowAction =  spamBlockFlowAction;
	
}
/**
 * @return the spamBlockFlowAction
 */
public boolean isSpamBlockFlowAction()
{
	return spamBlockFlowAction;
}

/**
 * Set subscriber notification id based on Sub notification index. The veto listener is
 * registered when a notification is first named and removed when none is named any more.
 * @param spamNotifySubscriberAction
 */
public void setSpamNotifySubscriberAction(int spamNotifySubscriberAction) 
{
	if (spamNotifySubscriberAction == NO_SPAM_SUBSCRIBER_NOTIFY_ACTION)
		policy.getSubscriberRedirectionArray().removeVetoableChangeListener(getVetoNotifRemoveListener());
	else if (this.spamNotifySubscriberAction == NO_SPAM_SUBSCRIBER_NOTIFY_ACTION)
		policy.getSubscriberRedirectionArray().addVetoableChangeListener(getVetoNotifRemoveListener());
	this.spamNotifySubscriberAction = spamNotifySubscriberAction;
}

/**
 * @return spamNotifySubscriberAction
 */
public int getSpamNotifySubscriberAction()
{
	return spamNotifySubscriberAction;
}

/**
 * Forward spam traffic to VAS server
 * @param spamForwardToVasServerAction
 */
public void setSpamForwardToVasServerAction(int spamForwardToVasServerAction)
{
	this.spamForwardToVasServerAction = spamForwardToVasServerAction;
}

/**
 * Return true if forward to vas is enabled
 */
public boolean isSpamForwardToVasAciton() {
	// 255 (NO_SPAM_VAS_ACTION) means no forwarding; any other value, 0 included, counts as
	// enabled.
	if ( this.spamForwardToVasServerAction != NO_SPAM_VAS_ACTION )
		return true;
	return false;
}

/**
 * @return the spamForwardToVasServerAction
 */
public int getSpamForwardToVasServerAction() {
	return spamForwardToVasServerAction;
}

/**
 * Set the Anti Spam action settings
 * 	
 	spamBlockFlowAction <Boolean> = "0"-Disable  <Boolean>"1"- enable
    spamSendRdrAction =<Boolean> = "0"-Disable  <Boolean>"1"- enable
 */
public void setAntiSpamSettingsAction(int spamForwardToVasServerAction,
			int spamNotifySubscriberAction,boolean spamBlockFlowAction,boolean spamSendRdrAction)
{
	setSpamForwardToVasServerAction(spamForwardToVasServerAction);
	setSpamNotifySubscriberAction(spamNotifySubscriberAction);
	setSpamBlockFlowAction(spamBlockFlowAction);
	setSpamSendRdrAction(spamSendRdrAction);
}

public boolean isSpamHardBlockAction()
{
	return hardwareBlockAction;
}

/**
 * Returns the hardware block duration, read and written under "spam_hardwareblock_minutes".
 */
public int getHardwareThreshold()
{
	return hardwareBlockDuration;
}

public void setHardwareBlockAction(boolean hardwareBlockAction)
{
	this.hardwareBlockAction = hardwareBlockAction;
}

public void setHardwareBlockDuration(int hardwareBlockDuration)
{
	this.hardwareBlockDuration = hardwareBlockDuration;
}

}
