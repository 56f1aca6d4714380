/*
 * Groups description lines under titles and renders them as one text. Lines added before the first
 * addTitle go to a "Default" group, and each addTitle starts a group that collects later lines.
 */
package com.lorsaza.dpi;

import java.util.ArrayList;

/**
 * Collects upgrade descriptions grouped under version titles.
 */
public class UpgradeDescription {
        
    ArrayList<TitledDescriptions> titledDescriptions;
    private static final String DEFAULT_TITLE = "Default";
    private TitledDescriptions currentTitle;
    public UpgradeDescription() {
        this.titledDescriptions = new ArrayList<TitledDescriptions>();
        currentTitle = new TitledDescriptions(DEFAULT_TITLE);
        titledDescriptions.add(currentTitle);
    }

    public void addDescription(String description) {
        currentTitle.addDescription(description);
    }
    public void addTitle(String title) {
        // The title is wrapped in fixed text, so it never equals the Default title.
        currentTitle = new TitledDescriptions("The content of " + title + " version is:");
        titledDescriptions.add(currentTitle);
    }

    /**
     * Each group is prepended, so the last title comes first, and the Default group is omitted.
     * Example: titles A then B render as B's block, a line break, then A's block and another line
     * break.
     */
    public String getFullDescription() {
		        String result = "";
		        for (TitledDescriptions desc : this.titledDescriptions) {
		            if(!desc.getTitle().equals(DEFAULT_TITLE))
		            result = desc.getFullDescription() +"\r\n" + result;
		}
		        return result;
    }
    
	private class TitledDescriptions {
		public String title;
		public ArrayList<String> descriptions;

		public TitledDescriptions (String title) {
			this.title = title;
			this.descriptions = new ArrayList<String>();
		}
		
		public void addDescription(String description) {
			descriptions.add(description);
		}
		public String getDescriptions() {
			String result="";
			for (String desc : descriptions) {
				result +=desc+"\r\n";
			}
			return result;
		}
		public String getTitle() {
			return title;
		}
		
        public String getFullDescription() {
            return getTitle() +"\r\n" + getDescriptions();
		}
	}

}
