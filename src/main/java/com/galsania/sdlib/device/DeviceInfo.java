/*
 * Serializable holder for a device's MAC, IP and UUID strings whose equality depends on the MAC
 * alone, so two records for one device match whatever their IP or UUID.
 */
package com.galsania.sdlib.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable
{
    private String MAC_ADD;
    private String IP;
    private String UUID;


    public DeviceInfo() {
    }

    public String getMAC_ADD() {
        return MAC_ADD;
    }

    public void setMAC_ADD(String MAC_ADD) {
        this.MAC_ADD = MAC_ADD;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public int hashCode() {
       // A constant hash stays consistent with MAC-only equals, but every instance shares one hash
       // bucket.
       return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null)
            return false;
        if(getClass() != obj.getClass()){
            return false;
        }

        DeviceInfo deviceInfo = (DeviceInfo)obj;
        //只比较MAC地址
        if(!getMAC_ADD().equals(deviceInfo.getMAC_ADD())) {
            return false;
        }
        return true;
    }

}
