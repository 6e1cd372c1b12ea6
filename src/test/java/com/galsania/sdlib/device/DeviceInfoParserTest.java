package com.galsania.sdlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoParserTest {

    /**
     * Bytes 1 and 2 hold the data length big-endian, the MAC sits at 3 to 8, the IP at 12 to 15
     * and a UTF-8 name from 16. Each part is written only if the array is large enough.
     */
    private static byte[] packet(int dataLen, int size) {
        byte[] p = new byte[size];
        p[1] = (byte) (dataLen >> 8);
        p[2] = (byte) dataLen;
        byte[] mac = {(byte) 0x00, (byte) 0xe0, (byte) 0x4c, (byte) 0xab, (byte) 0x0c, (byte) 0xff};
        System.arraycopy(mac, 0, p, 3, Math.min(6, Math.max(0, size - 3)));
        if (size >= 16) {
            byte[] ip = {(byte) 192, (byte) 168, 1, (byte) 200};
            System.arraycopy(ip, 0, p, 12, 4);
        }
        if (size >= 80) {
            byte[] name = "门锁 lock".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, p, 16, name.length);
        }
        return p;
    }

    @Test
    public void readsMacIpAndNameAsFarAsLengthAndDataAllow() {
        // 81 bytes minus the 3 header bytes leaves 78 bytes of data, enough to cover every field.
        DeviceInfo full = DeviceInfoParser.parse(packet(78, 81));
        assertEquals("00:e0:4c:ab:0c:ff", full.getMAC_ADD());
        assertEquals("192.168.1.200", full.getIP());
        assertEquals("门锁 lock", full.getUUID());

        // the length field says the name is not there, though the bytes are
        DeviceInfo noName = DeviceInfoParser.parse(packet(13, 81));
        assertEquals("192.168.1.200", noName.getIP());
        assertEquals("", noName.getUUID());

        // too short for anything but the MAC
        DeviceInfo macOnly = DeviceInfoParser.parse(packet(78, 10));
        assertEquals("00:e0:4c:ab:0c:ff", macOnly.getMAC_ADD());
        assertEquals("", macOnly.getIP());

        // A null packet gives empty fields, not an exception.
        DeviceInfo empty = DeviceInfoParser.parse(null);
        assertEquals("", empty.getMAC_ADD());
        assertEquals("", empty.getIP());
    }

    @Test
    public void devicesAreTheSameByMacOnly() {
        // Equality uses the MAC only. Two packets that differ only in their length field collapse
        // to one set entry, while changing byte 8, the last MAC byte, makes the devices differ.
        DeviceInfo a = DeviceInfoParser.parse(packet(78, 81));
        DeviceInfo b = DeviceInfoParser.parse(packet(13, 81));
        Set<DeviceInfo> set = new HashSet<>();
        set.add(a);
        set.add(b);
        assertEquals(1, set.size());

        byte[] other = packet(78, 81);
        other[8] = 0x01;
        assertNotEquals(a, DeviceInfoParser.parse(other));
    }
}
