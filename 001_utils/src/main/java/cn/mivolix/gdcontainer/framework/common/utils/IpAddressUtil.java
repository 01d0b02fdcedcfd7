package cn.mivolix.gdcontainer.framework.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ip address utilities
 * 
 * usage:
 * IpAddressUtil.isIpInAddressRange("203.0.113.5", "203.0.113.1-203.0.113.10");
 */
public class IpAddressUtil {
    /**
     * Check an IP Address is in IP address range. 
     * If the argument addrRangeList is null or empty, return false.
     * If the IP is invalid, an IllegalArgumentException will be thrown.
     * 
     * @param ip
     * @param addrRangeList
     * @return
     * @throws IllegalArgumentException
     */
    public static boolean isIpInAddressRange(String ip, List<String> addrRangeList)
            throws IllegalArgumentException{
        if(addrRangeList==null || addrRangeList.isEmpty())
            return false;
        
        for(String range: addrRangeList){
            String[] iprange = range.split("-");
            long start = addressToLong(iprange[0]);
            long end = iprange.length > 1 ? addressToLong(iprange[1]) : addressToLong(iprange[0]);
            long theIp = addressToLong(ip);
            if(theIp >= start && theIp <= end)
                return true;
        }
        
        return false;
    }
    
    /**
     * Convert an ip address to a long 
     * @param ipAddr
     * @return
     * @throws IllegalArgumentException
     */
    public static long addressToLong(String ipAddr)
            throws IllegalArgumentException{
        long result = 0L;
        
        String[] parts = ipAddr.split("\\.");
        if(parts.length != 4)
            throw new IllegalArgumentException("Invalid ip address: " + ipAddr);
        for(String part: parts){
            int octet = Integer.parseInt(part);
            if(octet < 0 || octet > 255)
                throw new IllegalArgumentException("Invalid ip address: " + ipAddr);
            result = (result << 8) | octet;
        }
        
        return result;
    }
    
    /**
     * Convert an ip address number into a String
     * @param address
     * @return
     * @throws IllegalArgumentException
     */
    public static String longToAddress(long address)
            throws IllegalArgumentException{ 
        StringBuilder buf = new StringBuilder();
        buf.append((int)(address >>> 24 & 0xFF)).append('.');
        buf.append((int)(address >>> 16 & 0xFF)).append('.');
        buf.append((int)(address >>> 8 & 0xFF)).append('.');
        buf.append((int)(address & 0xFF));
        
        return buf.toString();
    }
    
    /**
     * Check an IP is in a range
     * @param startIp
     * @param endIp
     * @param ip
     * @return
     * @throws IllegalArgumentException
     */
    public static boolean isIpInAddressRange(String startIp, String endIp, String ip) 
            throws IllegalArgumentException {
        long start = addressToLong(startIp);
        long end = addressToLong(endIp);
        long theIp = addressToLong(ip);
        
        if(theIp >= start && theIp <= end)
            return true;
        
        return false;
    }
    
    /**
     * Convert a range into single ip address.
     * 192.168.1.1-192.168.1.3 will be converted to 192.168.1.1,192.168.1.2,192.168.1.3
     * @param beginIp
     * @param endIp
     * @return
     */
    public static String[] generateIpRange(String beginIp, String endIp){
        long start = addressToLong(beginIp);
        long end = addressToLong(endIp);
        if(end < start)
            return new String[0];
        List<String> ips = new ArrayList<String>();
        for(long i= start; i <= end; i++){
            ips.add(longToAddress(i));
        }
        
        return ips.toArray(new String[0]);
    }
    
    /**
     * Check an ip in a range with format: 192.168.1.1-192.168.1.3
     * @param ip
     * @param range 192.168.1.1-192.168.1.3
     * @return
     */
    public static boolean isIpInAddressRange(String ip, String range) throws IllegalArgumentException{
        String[] iprange = range.split("-");
        long start = addressToLong(iprange[0]);
        long end = iprange.length > 1 ? addressToLong(iprange[1]) : addressToLong(iprange[0]);
        long theIp = addressToLong(ip);
        if(theIp >= start && theIp <= end)
            return true;
        return false;
    }
}
