/*
 * Turns a raw device reply into a DeviceInfo by reading fields at fixed offsets after a three-byte
 * header whose bytes 1 and 2 give the body length. Each field is read only when both that length
 * and the real array size reach the field's end, so short or null input yields empty strings
 * instead of exceptions. Only MAC, IP and the 64-byte name are stored; status, device type and the
 * PIN flag are only logged.
 */
package com.galsania.sdlib.device;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class DeviceInfoParser
{

    public static DeviceInfo parse(byte[] separatedData) {

        DeviceInfo device = new DeviceInfo();

        int available = separatedData == null ? 0 : separatedData.length;
        // Big-endian 16-bit length: bytes 0x00 and 0x4D give 77, just enough for the name field.
        int dataLen = available >= 3
                ? ((separatedData[1] << 8) & 0x0000FF00) | (separatedData[2] & 0x000000FF)
                : 0;

        StringBuilder stringBuilder1 = new StringBuilder();
        if (available >= 9) {
            byte[] macAdd = new byte[6];
            System.arraycopy(separatedData, 3, macAdd, 0, macAdd.length);
            for (int i = 0; i < macAdd.length; i++)
            {
                // %02x on a byte prints its unsigned value, so 0xAB shows as ab.
                stringBuilder1.append(String.format("%02x", macAdd[i]));
                if (i < 5) {
                    stringBuilder1.append(":");  //MAC地址之间加冒号
                }
            }
        }
        Log.d("AAA", "MAC地址为 : " + stringBuilder1);
        device.setMAC_ADD(stringBuilder1 + "");

        //解析状态：第9个字节
        if (dataLen >= 7 && available >= 10) {
            String status = String.format("Status: %02x", separatedData[9]);
            Log.d("AAA", "status : " + status);
        }

        //解析设备类型：第10、11个字节
        if (dataLen >= 9 && available >= 12) {
            StringBuilder deviceTypeS = new StringBuilder();
            byte[] deviceType = new byte[2];
            System.arraycopy(separatedData, 10, deviceType, 0, deviceType.length);
            for (int i = 0; i < deviceType.length; i++) {
                deviceTypeS.append(String.format("%02x", deviceType[i]));
            }
            Log.d("AAA", "deviceTypeS : " + deviceTypeS);
        }

        //解析IP地址
        String ip = "";
        if (dataLen >= 13 && available >= 16) {
            byte[] ipAdd = new byte[4];
            System.arraycopy(separatedData, 12, ipAdd, 0, ipAdd.length);
            ip = String.format("%d.%d.%d.%d", (ipAdd[0] & 0xff), (ipAdd[1] & 0xff), (ipAdd[2] & 0xff), (ipAdd[3] & 0xff));
            Log.d("AAA", "IP地址为 : " + ip);
        }
        device.setIP(ip);

        //解析Name
        String name = "";
        if (dataLen >= 77 && available >= 80) {
            byte[] deviceName = new byte[64];
            System.arraycopy(separatedData, 16, deviceName, 0, deviceName.length);
            // Bytes 16 to 79 are decoded as UTF-8, and trim strips padding such as trailing zero
            // bytes before the name is stored as the UUID.
            name = new String(deviceName, StandardCharsets.UTF_8).trim();
            Log.d("AAA", "Name为 : " + name);
        }
        device.setUUID(name);

        //是否使用PIN配网：1个字节
        if (dataLen >= 78 && available >= 81) {
            Log.d("AAA", "Use PIN or NOT : " + (separatedData[80] > 0));
        }

        return device;
    }
}
