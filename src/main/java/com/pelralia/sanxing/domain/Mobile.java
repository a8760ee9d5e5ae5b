/*
 * Process-wide holder, reached through getInstance, for a connection flag, interval, phone
 * address, work server host and port, and a key, all stored as public mutable fields.
 */
package com.pelralia.sanxing.domain;

public class Mobile {
    
    private static Mobile instance;
    
    public boolean connected;
    public int interval;
    
    public String mobileMac;
    
    public String workServerIp;
    public int workServerPort;
    
    public String key;
    
    public static Mobile getInstance(){
        if(instance == null){
            instance = new Mobile();
        }
        return instance;
    }
    
    private Mobile(){}
    
}
