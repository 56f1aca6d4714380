package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentLegacy;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing the Quota Buckets a service is charged against.
 * According to quota profile type displays either one bucket for Gy/Gx profiles
 * or three buckets - UP, DOWN and SESSION for legacy ones.
 */
public class QuotaBucketSelectPanel extends JPanel{
	
	JPanel topLabelsPanel=new JPanel();
	JPanel combosPanel=new JPanel();
    JLabel topLabel1 = new JLabel();
	JLabel upComboLabel = new JLabel();
	JLabel downComboLabel = new JLabel();
	JLabel sessionComboLabel = new JLabel();
	VerticalFlowLayout quotaBucketsLayout = new VerticalFlowLayout();
	VerticalFlowLayout topLabelsLayout = new VerticalFlowLayout();
	private QuotaProfileData myProfile=null;
	private QuotaServiceAttachment[] myAttachemnts=null;
	private ServiceRule myServiceRule=null;
	private int mytimeFarme=-1;
	public QuotaBucketSelectPanel() {
	}
	

	/**
	 * @param profile the data of the quota profile the bucket names are taken from
	 * @param serviceRule service rule containing quota attachment
	 * @param accessMode access mode used when there is no service rule
	 */
	public void setBuckets(QuotaProfileData profile,ServiceRule serviceRule, int accessMode)
	{
		// Reset before delegating so the service rule path always uses the non-framed bucket ids.
		mytimeFarme=-1;
		myServiceRule=serviceRule;
		if (serviceRule==null){
			setBuckets (profile,(Service) null, accessMode);
		} else{
			try{
			 // If the default rule is missing the exception is only printed, and the panel keeps
			 // the buckets it showed before.
			 setBuckets (profile,serviceRule.getDefaultRule().getService(), serviceRule.getDefaultRule().getPreBreachAccessMode());
			} catch(ItemNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * @param profile the data of the quota profile the bucket names are taken from
	 * @param service the service to take buckets for
	 * @param accessMode if there is 0 access then we are not interested in
	 * any buckets and they should be displayed as "None(unlimited)" 
	 */
	public void setBuckets(QuotaProfileData profile , Service service ,int accessMode)
	{
		mytimeFarme=-1;
		myProfile=profile;
		if (service==null){
			// No service means no attachments, which shows every bucket as unlimited and makes
			// isLimited return false.
			myAttachemnts=new QuotaServiceAttachment[0];
		} else{
			myAttachemnts=profile.getQuotaServiceAttachment(service, mytimeFarme);
		}
		updateBucketsDisplay(accessMode);
	}
	
	   /**
	 * @param profile the data of the quota profile the bucket names are taken from
	 * @param service the service to take buckets for
	 * @param timeFrame the time frame to take buckets for.
	 * @param accessMode if there is 0 access then we are not interested in
	 * any buckets and they should be displayed as "None(unlimited)" 
	 */
	public void setBuckets(QuotaProfileData profile,Service service, TimeFrame timeFrame, int accessMode) {
		// timeFrame must be non-null; its int value selects the framed bucket id in
		// updateBucketsDisplay.
		mytimeFarme=timeFrame.getIntValue();
		myProfile=profile;
		if (service==null){
			myAttachemnts=new QuotaServiceAttachment[0];
		} else{		
			myAttachemnts=profile.getQuotaServiceAttachment(service, timeFrame.getIntValue());
		}
		updateBucketsDisplay(accessMode);
 	}

	/**
	 * Method to update the visual display state of buckets 
	 */
	public void updateBucketsDisplay (int accessMode){
		// Rebuilds every child component on each call so switching between the legacy three-row
		// layout and the single-row layout leaves nothing behind.
		removeAll();
		topLabelsPanel=new JPanel();
		combosPanel=new JPanel();
	    topLabel1 = new JLabel();
		upComboLabel = new JLabel();
		downComboLabel = new JLabel();
		sessionComboLabel = new JLabel();
		quotaBucketsLayout = new VerticalFlowLayout();
		topLabelsLayout = new VerticalFlowLayout();
		quotaBucketsLayout.setHgap(12);
		quotaBucketsLayout.setVgap(12);
		topLabelsLayout.setHgap(0);
		topLabelsLayout.setVgap(0);
		setLayout(quotaBucketsLayout);
		topLabelsPanel.setLayout(topLabelsLayout);
		combosPanel.setLayout(new GridBagLayout());
		topLabel1.setText("Package Profile: "+(myProfile!=null?myProfile.getMyName():""));
		topLabelsPanel.add(topLabel1);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.ipadx=3;
		c.ipady=3;
		c.insets=new Insets(3,18,3,18);
		add(topLabelsPanel);
		// A null profile falls into the single-bucket branch, which then reads the profile only if
		// there are attachments.
		if (myProfile!=null&&!(myProfile.getType()==QuotaInterfaceType.Gy||myProfile.getType()==QuotaInterfaceType.Gx)){
			upComboLabel.setText("Quota Bucket for upstream traffic");
	        downComboLabel.setText("Quota Bucket for downstream traffic");
	        sessionComboLabel.setText("Quota Bucket for sessions");
	        JLabel ulabel=new JLabel("None (unlimited)");
	        JLabel dlabel=new JLabel("None (unlimited)");
	        JLabel slabel=new JLabel("None (unlimited)");
	        // Only legacy attachments are read, and when several share a direction the last one
	        // wins. An access mode of 0 leaves all three rows as unlimited.
	        for (int i=0; i<myAttachemnts.length; i++){
	        	if (myAttachemnts[i] instanceof QuotaServiceAttachmentLegacy)
	        	{
		        	QuotaServiceAttachmentLegacy att=(QuotaServiceAttachmentLegacy) myAttachemnts[i];
		        		if (att.isSessionType()&&accessMode!=0){
		        			// -1 means no time frame was given, so the plain bucket id is used
		        			// instead of the framed one.
		        			if (mytimeFarme==-1){
		        				slabel=new JLabel(myProfile.getBucketById(att.getBucketId()).getName());
		        			} else{
		        				slabel=new JLabel(myProfile.getBucketById(att.getFramedServiceBucketId(mytimeFarme)).getName());
		        			}	 
		        		} else if (att.isUpstream()&&accessMode!=0) {
		        			if (mytimeFarme==-1){
		        				ulabel=new JLabel(myProfile.getBucketById(att.getBucketId()).getName());
		        			} else{
		        				ulabel=new JLabel(myProfile.getBucketById(att.getFramedServiceBucketId(mytimeFarme)).getName());
		        			}
		        		}else if( att.isDownstream()&&accessMode!=0){
		        			if (mytimeFarme==-1){
		        				dlabel=new JLabel(myProfile.getBucketById(att.getBucketId()).getName());
		        			} else{
		        				dlabel=new JLabel(myProfile.getBucketById(att.getFramedServiceBucketId(mytimeFarme)).getName());
		        			}
		        		}
	        	}     	
	        }
	        c.gridy=0;
	        c.gridx=0;
	        combosPanel.add(upComboLabel,c);
			
			c.gridy=1;
			c.gridx=0;
			combosPanel.add(downComboLabel,c);
			
			c.gridy=2;
			c.gridx=0;
			combosPanel.add(sessionComboLabel,c);
						
			c.gridy=0;
			c.gridx=1;
			combosPanel.add(ulabel,c);
			
			c.gridy=1;
			c.gridx=1;
			combosPanel.add(dlabel,c);
			
			c.gridy=2;
			c.gridx=1;
			combosPanel.add(slabel,c);
		} else{
			JLabel ulabel=new JLabel("None (unlimited)");
			// Only the first attachment is shown; any further ones in the array are ignored.
			if (!(myAttachemnts.length==0||accessMode==0)){
				if (mytimeFarme==-1){
					ulabel=new JLabel(myProfile.getBucketById(myAttachemnts[0].getBucketId()).getName());
				} else{
					ulabel=new JLabel(myProfile.getBucketById(myAttachemnts[0].getFramedServiceBucketId(mytimeFarme)).getName());
				}
			}
			upComboLabel.setText("Quota Bucket Attached to service");
			c.gridy=0;
	        c.gridx=0;
	        combosPanel.add(upComboLabel,c);
	        c.gridy=0;
	        c.gridx=1;
	   		combosPanel.add(ulabel,c);
		}
		upComboLabel.setForeground(Color.black);
		downComboLabel.setForeground(Color.black);
		sessionComboLabel.setForeground(Color.BLACK);
		add(combosPanel);
		invalidate();
		validate();
		repaint();
	}
	
	public boolean isLimited(){
		// Depends only on attachments, not on access mode, so a zero access mode with attachments
		// still counts as limited; throws if no setBuckets call was made first.
		if (myAttachemnts.length>0){
			return true;
		} else{
			return false;
		}
	}
}
