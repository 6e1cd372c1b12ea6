/*
 * Holds a lock's feature flags plus its language and volume, and converts them to and from a
 * 4-byte bitmap. toOptionsBitMap packs the flags into bytes 0, 2 and 3 and leaves byte 1 zero. The
 * byte-array constructor reads the same bit positions back, so the flags survive a round trip. The
 * no-arg constructor starts every field false or zero.
 */
package com.example.bluetoothlib.lock;

import java.io.Serializable;

public class DeviceOptions implements Serializable {

    private boolean passageway;//是否为通道模式

    private boolean antiThief;//防盗模式报警提醒

    private boolean humanDetect;//人体感应

    private boolean keyDetect;//钥匙感应

    private boolean rfic;

    private boolean fingerprintSmartUpdate;//是否开启指纹智能更新

    private boolean unlockWarningTone;//开锁过程中，是否提示

    /**
     * Volume takes bits 4 and 5 of byte 2 and language takes bits 0 to 3, so only volumes 0 to 3
     * and languages 0 to 15 survive a round trip.
     */
    private int volumeSetting;
    private int language;

    public DeviceOptions(){
    }

    public int getLanguage() {
        return language;
    }

    public int getVolumeSetting() {
        return volumeSetting;
    }

    public boolean isAntiThief() {
        return antiThief;
    }

    public boolean isFingerprintSmartUpdate() {
        return fingerprintSmartUpdate;
    }

    public boolean isHumanDetect() {
        return humanDetect;
    }

    public boolean isKeyDetect() {
        return keyDetect;
    }

    public boolean isPassageway() {
        return passageway;
    }

    public boolean isRfic() {
        return rfic;
    }

    public boolean isUnlockWarningTone() {
        return unlockWarningTone;
    }

    public void setAntiThief(boolean antiThief) {
        this.antiThief = antiThief;
    }

    public void setFingerprintSmartUpdate(boolean fingerprintSmartUpdate) {
        this.fingerprintSmartUpdate = fingerprintSmartUpdate;
    }

    public void setHumanDetect(boolean humanDetect) {
        this.humanDetect = humanDetect;
    }

    public void setKeyDetect(boolean keyDetect) {
        this.keyDetect = keyDetect;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setPassageway(boolean passageway) {
        this.passageway = passageway;
    }

    public void setRfic(boolean rfic) {
        this.rfic = rfic;
    }

    public void setUnlockWarningTone(boolean unlockWarningTone) {
        this.unlockWarningTone = unlockWarningTone;
    }

    public void setVolumeSetting(int volumeSetting) {
        this.volumeSetting = volumeSetting;
    }

    public byte[] toOptionsBitMap() {
        final byte[] bitMap = new byte[4];
        // lowest byte
        bitMap[0] = 0;
        bitMap[0] |= (passageway    ? 1 : 0);
        bitMap[0] |= (antiThief     ? 1 : 0) << 1;
        bitMap[0] |= (humanDetect   ? 1 : 0) << 2;
        bitMap[0] |= (keyDetect     ? 1 : 0) << 3;

        // not in use
        bitMap[1] = 0x00;

        // middle byte
        bitMap[2]  = 0;
        // Language and volume are ORed in unmasked, so a language above 15 spills into the volume
        // bits. Example: language 2, volume 1, warning tone on and fingerprint update off give
        // 0x02 | 0x10 | 0x40 = 0x52.
        bitMap[2] |= (language);
        bitMap[2] |= (volumeSetting << 4);
        bitMap[2] |= (unlockWarningTone ? 1 : 0) << 6;
        bitMap[2] |= (fingerprintSmartUpdate ? 1 : 0) << 7;

        // highest byte
        bitMap[3] = 0;
        bitMap[3] |= (rfic ? 1 : 0);
        return bitMap;
    }

    @Override
    public String toString() {
        return "YnBleOptions{" +
                "passageway=" + passageway +
                ", antiThief=" + antiThief +
                ", humanDetect=" + humanDetect +
                ", keyDetect=" + keyDetect +
                ", rfic=" + rfic +
                ", fingerprintSmartUpdate=" + fingerprintSmartUpdate +
                ", unlockWarningTone=" + unlockWarningTone +
                ", volumeSetting=" + volumeSetting +
                ", language=" + language +
                '}';
    }

    /**
     * Needs at least four bytes, and a shorter array throws ArrayIndexOutOfBoundsException; byte 1
     * is ignored.
     */
    public DeviceOptions(byte[] options) {
        passageway = (options[0] & 0x01) == 0x01;
        antiThief = (options[0] >> 1 & 0x01) == 0x01;
        humanDetect = (options[0] >> 2 & 0x01) == 0x01;
        keyDetect = (options[0] >> 3 & 0x01) == 0x01;
        language = options[2] & 0x0F;
        // Decoding 0x52 gives language 0x52 & 0x0F = 2 and volume (0x52 >> 4) & 0x03 = 1.
        volumeSetting = options[2] >> 4 & 0x03;
        unlockWarningTone = (options[2] >> 6 & 0x01) == 0x01;
        // Bit 7 makes byte 2 negative and the right shift sign-extends it, but masking with 0x01
        // still isolates the single bit.
        fingerprintSmartUpdate = (options[2] >> 7 & 0x01) == 0x01;
        rfic = (options[3] & 0x01) == 0x01;
    }
}
