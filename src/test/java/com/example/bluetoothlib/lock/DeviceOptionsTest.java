package com.example.bluetoothlib.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceOptionsTest {

    @Test
    public void optionBitsParseAndPackBackTheSame() {
        // passageway + human detect + key detect; language 5, volume 2, tone on, fingerprint update on; rfic
        byte[] bits = {0x0D, 0x00, (byte) 0xE5, 0x01};
        DeviceOptions options = new DeviceOptions(bits);
        assertTrue(options.isPassageway());
        assertFalse(options.isAntiThief());
        assertTrue(options.isHumanDetect());
        assertTrue(options.isKeyDetect());
        assertEquals(5, options.getLanguage());
        assertEquals(2, options.getVolumeSetting());
        assertTrue(options.isUnlockWarningTone());
        assertTrue(options.isFingerprintSmartUpdate());
        assertTrue(options.isRfic());
        assertArrayEquals(bits, options.toOptionsBitMap());

        // the settings screen flips one switch and the volume, the rest stays
        options.setUnlockWarningTone(false);
        options.setVolumeSetting(3);
        options.setAntiThief(true);
        // 0x0D to 0x0F sets bit 1, anti-thief. 0xE5 to 0xB5 clears bit 6, the tone, and moves
        // volume in bits 4–5 from 2 to 3. The language stays in the low nibble as 5.
        assertArrayEquals(new byte[]{0x0F, 0x00, (byte) 0xB5, 0x01}, options.toOptionsBitMap());
        DeviceOptions none = new DeviceOptions(new byte[4]);
        assertFalse(none.isPassageway() || none.isRfic() || none.isUnlockWarningTone());
        // All-zero bytes read as every switch off and volume 0.
        assertEquals(0, none.getVolumeSetting());
    }
}
