package com.cisco.scasbb.agents.mbean.sce.urlfilter;

/**
 * This object represents a request/response from the CPA Server.
 * The request is filled with a URL to query, and the response provides a 
 * matching category ID from the CPA Server.
 */
public class CpaTransaction { 
    private String host;
    private String path;
    private int categoryId; 
    private int timestamp; 
    
    public CpaTransaction(String host, String path){
        categoryId = -4;
        this.host = host;
        this.path = path;
        timestamp = (int)System.currentTimeMillis();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public int getSequenceNumber() {
        // FIXME: should be implemented.
        return 0;
    }

    public int getTimestampe() {
        return timestamp;
    }

    public void validateReponse(int sequenceNumber, int timestamp, int cmdId) {
        // FIXME: should be implemented.
    }

    protected void setCategoryId(int id) {
        categoryId = id;
    }
}
