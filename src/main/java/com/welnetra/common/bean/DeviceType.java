/*
 * Registry of the supported device models. Each constant binds a model tag string to a
 * display-name string resource, a camera-facing name, and the drawable and audio file names used
 * in the device lists, the add-device pairing steps, the pairing result page and the naming
 * screen. getDeviceType turns a tag string back into a constant by scanning values() in
 * declaration order. The many static predicates classify a constant by identity against fixed
 * lists, so a new model gains a feature only when it is added to each list that should include it.
 * The constants also hold mutable state: the setters, isResultWifi and deviceUUID change the
 * single process-wide instance of a constant, so every holder of that constant sees the change.
 */
package com.welnetra.common.bean;

import android.text.TextUtils;

import com.welnetra.common.R;
import com.welnetra.common.util.StringUtils;

/**
 * Constructor arguments arrive in this order: tag, camera name, name string, list icon, first-step
 * image, first-step audio file, second-step image, second-step audio file, second-step text, wifi
 * result image, naming image, small list icon. The int slots are interchangeable to the compiler,
 * so a drawable placed in the wrong int slot still compiles and only shows up on screen.
 */
public enum DeviceType {

    /**
     * The first-step image, wifi result image and naming image all reuse the list icon here. The
     * audio slots name mp3 files by bare file name, and getFirstStepVoice and getSecondStepVoice
     * return those strings unchanged.
     */
    A3("A3", "A3",
            R.string.device_type_A2,
            R.drawable.equipment_icon_a3,
            R.drawable.equipment_icon_a3,
            "GreenFlashes.mp3",
            R.drawable.wifi_icon_socket,
            "PressSettingBtn.mp3",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_a3,
            R.drawable.equipment_icon_a3,
            R.drawable.home_icon_a5
    ),
    /**
     * A6 below differs from this constant only in its tag, camera name and name string. Its list,
     * guide, result and naming drawables and both audio files are the same a5 set as here.
     */
    A5("A5", "A5",
            R.string.device_type_A5,
            R.drawable.equipment_icon_a5,
            R.drawable.equipment_icon_a5,
            "GreenFlashes.mp3",
            R.drawable.wifi_icon_socket,
            "PressSettingBtn.mp3",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_a5,
            R.drawable.equipment_icon_a5,
            R.drawable.home_icon_a5
    ),
    A6("A6", "A6",
            R.string.device_type_A6,
            R.drawable.equipment_icon_a5,
            R.drawable.equipment_icon_a5,
            "GreenFlashes.mp3",
            R.drawable.wifi_icon_socket,
            "PressSettingBtn.mp3",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_a5,
            R.drawable.equipment_icon_a5,
            R.drawable.home_icon_a5
    ),
    /**
     * E1 and E2 pass identical arguments apart from tag, camera name and name string. Both leave
     * the two audio slots as empty strings, which the voice getters then return as they are.
     */
    E1("E1", "E1",
            R.string.device_type_E1,
            R.drawable.equipment_icon_q2,
            R.drawable.light_q1,
            "",
            R.drawable.reset_icon_q1,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q2,
            R.drawable.home_icon_q1
    ),
    E2("E2", "E2",
            R.string.device_type_E2,
            R.drawable.equipment_icon_q2,
            R.drawable.light_q1,
            "",
            R.drawable.reset_icon_q1,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q2,
            R.drawable.home_icon_q1
    ),
    /**
     * E3, CE2M01 and CQ3M01 carry the same name string and the same drawables, so only tag, camera
     * name and predicate membership tell them apart.
     */
    E3("E3", "E3",
            R.string.device_type_E2, // 设备名称
            R.drawable.equipment_icon_q1, // 设备列表图标
            R.drawable.light_q1, // 已添加设备时的引导图
            "",
            R.drawable.reset_icon_q1, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            R.string.DeviceAddSecond_text, // 如何进入配网状态描述
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q1,
            R.drawable.home_icon_q1
    ),
    /**
     * The tag and camera name are "C-E2M01", not the Java name CE2M01. getDeviceType("C-E2M01")
     * finds this constant while getDeviceType("CE2M01") returns null, and DeviceType.valueOf works
     * only with the Java name.
     */
    CE2M01("C-E2M01", "C-E2M01",
            R.string.device_type_E2, // 设备名称
            R.drawable.equipment_icon_q1, // 设备列表图标
            R.drawable.light_q1, // 已添加设备时的引导图
            "",
            R.drawable.reset_icon_q1, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            R.string.DeviceAddSecond_text, // 如何进入配网状态描述
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q1,
            R.drawable.home_icon_q1
    ),
    /**
     * Its arguments match E3's apart from tag and camera name, but its predicate membership
     * differs: camNewProxy includes it and E3 does not, and isSonicWaveCamera lists CE2M01 but not
     * this constant.
     */
    CQ3M01("C-Q3M01", "C-Q3M01",
            R.string.device_type_E2, // 设备名称
            R.drawable.equipment_icon_q1, // 设备列表图标
            R.drawable.light_q1, // 已添加设备时的引导图
            "",
            R.drawable.reset_icon_q1, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            R.string.DeviceAddSecond_text, // 如何进入配网状态描述
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q1,
            R.drawable.home_icon_q1
    ),
    /**
     * The camera name is empty and the first-step image, second-step image and second-step text
     * slots are 0. Android never assigns 0 as a resource id, so loading these slots through
     * Resources throws NotFoundException; only the name, list icons and result image hold real
     * resources here.
     */
    G3("G3", "",
            R.string.device_type_G3, // 设备名称
            R.drawable.equipment_icon_g3, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_g3s, // 配网结果页图片
            R.drawable.equipment_icon_g3,
            R.drawable.home_icon_g3
    ),
    /**
     * G6 and G7 copy the G3 layout apart from the name string and list icons. All three share the
     * g3s wifi result image and the g3 small list icon.
     */
    G6("G6", "",
            R.string.device_type_G6, // 设备名称
            R.drawable.equipment_icon_g6, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_g3s, // 配网结果页图片
            R.drawable.equipment_icon_g6,
            R.drawable.home_icon_g3
    ),
    G7("G7", "",
            R.string.device_type_G7, // 设备名称
            R.drawable.equipment_icon_g7, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_g3s, // 配网结果页图片
            R.drawable.equipment_icon_g7,
            R.drawable.home_icon_g3
    ),
    /**
     * OD is the only constant that isPetFeed accepts. During pairing it names the same two mp3
     * files as A3, A5 and A6.
     */
    OD("OD", "OD",
            R.string.pel_feed_device,
            R.drawable.equipment_icon_feeder,
            R.drawable.cam_icon_petfeed,
            "GreenFlashes.mp3",
            R.drawable.reset_icon_petfeed,
            "PressSettingBtn.mp3",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_feeder,
            R.drawable.equipment_icon_feeder,
            R.drawable.home_icon_feeder_d
    ),
    /**
     * Its pairing images (light_q1, reset_icon_q1, wifi_icon_q1) are the same ones E1, E2 and E3
     * use, and its list and naming icons match E3's rather than E1's and E2's q2 icon.
     */
    Q1("Q1", "Q1",
            R.string.device_type_Q1,
            R.drawable.equipment_icon_q1,
            R.drawable.light_q1,
            "",
            R.drawable.reset_icon_q1,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_q1,
            R.drawable.equipment_icon_q1,
            R.drawable.home_icon_q1
    ),
    /**
     * The camera name "Q1 Pro" contains a space and differs from the tag "Q1P". getDeviceType
     * compares only tags, so passing the camera name returns null.
     */
    Q1P("Q1P", "Q1 Pro",
            R.string.device_type_Q1_Pro,
            R.drawable.equipment_icon_q1pro,
            R.drawable.light_q1pro,
            "",
            R.drawable.reset_icon_q1pro,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_q1pro,
            R.drawable.equipment_icon_q1pro,
            R.drawable.home_icon_q1pro
    ),
    /**
     * Q2 and Q3 pass identical arguments apart from tag and camera name. Both put
     * equipment_icon_q2 in every icon slot, including the second-step image, and both show the Q1
     * Pro name string.
     */
    Q2("Q2", "Q2",
            R.string.device_type_Q1_Pro,
            R.drawable.equipment_icon_q2,
            R.drawable.light_q1pro,
            "",
            R.drawable.equipment_icon_q2,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_q2,
            R.drawable.equipment_icon_q2,
            R.drawable.home_icon_q2
    ),
    /**
     * It shares the Q1 Pro name string and light guide image with Q1P but has its own q2pro list,
     * result and naming icons; the camera name again differs from the tag.
     */
    Q2P("Q2P", "Q2 Pro",
            R.string.device_type_Q1_Pro,
            R.drawable.equipment_icon_q2pro,
            R.drawable.light_q1pro,
            "",
            R.drawable.reset_icon_q1pro,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_q2pro,
            R.drawable.equipment_icon_q2pro,
            R.drawable.home_icon_q2pro
    ),
    Q3("Q3", "Q3",
            R.string.device_type_Q1_Pro,
            R.drawable.equipment_icon_q2,
            R.drawable.light_q1pro,
            "",
            R.drawable.equipment_icon_q2,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_q2,
            R.drawable.equipment_icon_q2,
            R.drawable.home_icon_q2
    ),
    /**
     * isQT2 tests for this one constant alone. QT2 is also in the cry, people, voice and music
     * detection predicates but not in isQSeries.
     */
    QT2("QT2", "QT2",
            R.string.device_type_QT_2,
            R.drawable.equipment_icon_qt2,
            R.drawable.light_q2,
            "",
            R.drawable.reset_icon_q2,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.equipment_icon_qt2,
            R.drawable.equipment_icon_qt2,
            R.drawable.home_icon_qt2
    ),
    /**
     * The tag is "R2" while the constant and camera name are R1S. getDeviceType("R2") returns R1S,
     * and getDeviceType("R1S") returns null because no declared tag equals that string. Its audio
     * file names carry a RES_ prefix that the A-series files lack.
     */
    R1S("R2", "R1S",
            R.string.device_type_R1S,
            R.drawable.equipment_icon_r2s,
            R.drawable.light_r2s,
            "RES_GreenFlashes.mp3",
            R.drawable.reset_icon_r2s,
            "RES_PressSettingBtn.mp3",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_r2s,
            R.drawable.equipment_icon_r2s,
            R.drawable.home_icon_r2s
    ),
    /**
     * R2P is listed in isA5Series, hasCloudCtrl and isCameraDevice, but not in isR2S1Series or
     * isHasCameraDevice.
     */
    R2P("R2P", "R2P",
            R.string.device_type_R2P,
            R.drawable.equipment_icon_r2p,
            R.drawable.light_r2p,
            "",
            R.drawable.reset_icon_r2p,
            "",
            R.string.DeviceAddSecond_text,
            R.drawable.wifi_icon_r2p,
            R.drawable.equipment_icon_r2p,
            R.drawable.home_icon_r2p
    ),
    /**
     * It reuses the G3 name string, result image and small icon. As with G3, hasVoices and hasTalk
     * both return false for it.
     */
    TMC1("TMC1", "",
            R.string.device_type_G3,
            R.drawable.equipment_icon_tmc1,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_tmc1,
            R.drawable.home_icon_g3
    ),
    /**
     * The tag "G6-M" uses a hyphen. The constant is in g3Series, isG3Series and isG7Series, but
     * unlike G6 it is not in hasDecode or isOfflineHelp2, and hasTalk returns true for it.
     */
    G6_M("G6-M", "",
            R.string.device_type_G6_M,
            R.drawable.equipment_icon_g6,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_g6,
            R.drawable.home_icon_g3
    ),
    /**
     * G400, CG3M08, CG4M06 and G400P make up isG400Series and share the g400 name string family
     * and icons. CG4M06 is the one of them that hasDecode leaves out.
     */
    G400("G400", "G400",
            R.string.device_type_G400,
            R.drawable.equipment_icon_g400,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_g400,
            R.drawable.home_icon_g3
    ),
    CG3M08("C-G3M08", "C-G3M08",
            R.string.device_type_G400,
            R.drawable.equipment_icon_g400,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_g400,
            R.drawable.home_icon_g3
    ),
    /**
     * The camera name is "G400" while the tag is "C-G4M06", so two constants report the camera
     * name G400. Only the tag tells them apart in getDeviceType.
     */
    CG4M06("C-G4M06", "G400",
            R.string.device_type_G400,
            R.drawable.equipment_icon_g400,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_g400,
            R.drawable.home_icon_g3
    ),
    G400P("G400P", "G400P",
            R.string.device_type_G400P,
            R.drawable.equipment_icon_g400p,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_g3s,
            R.drawable.equipment_icon_g400p,
            R.drawable.home_icon_g3
    ),


    /**
     * M30 and M50 make up isBleLockSeries and are absent from isDoorLock. Their wifi result image
     * slot is 0 as well as the guide slots.
     */
    M30("M30", "",
            R.string.device_lock_M30, //设备名称
            R.drawable.equipment_icon_m30, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            0, // 配网结果页图片
            R.drawable.equipment_icon_m30,
            R.drawable.home_icon_i9
    ),
    M50("M50", "",
            R.string.device_lock_M50, //设备名称
            R.drawable.equipment_icon_m50, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            0, // 配网结果页图片
            R.drawable.equipment_icon_m50,
            R.drawable.home_icon_i9
    ),
    /**
     * D3 is in isDoorLock, isVirtualDevice, isI9Series, isF3Series and usNewProxy at once. Each
     * list is separate, so changing its membership in one predicate does not carry over to the
     * others.
     */
    D3("D3", "",
            R.string.device_lock_d3,
            R.drawable.equipment_icon_d3,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_d3,
            R.drawable.home_icon_i9
    ),
    /**
     * It uses the L6P name string and l6pro icons under the tag "V2". isF3Series and usNewProxy
     * both include it.
     */
    V2("V2", "",
            R.string.device_lock_l6P,
            R.drawable.equipment_icon_l6pro,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_l6pro,
            R.drawable.home_icon_l6pro
    ),
    /**
     * V3, D6 and D6S share the d5 name string and icons, and only predicates separate them; for
     * example hasLockStatus accepts D6 alone.
     */
    V3("V3", "",
            R.string.device_lock_d5,
            R.drawable.equipment_icon_d5,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_d5,
            R.drawable.home_icon_i9
    ),
    D6("D6", "",
            R.string.device_lock_d5,
            R.drawable.equipment_icon_d5,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_d5,
            R.drawable.home_icon_i9
    ),
    /**
     * The tag is "D6-S" with a hyphen. D6S falls in the I10M-family predicates (isI10MSeries,
     * isS50MSeries) while D6 falls in the I9M ones (isI9MAX, useOldProxy, hasMoreOpera).
     */
    D6S("D6-S", "",
            R.string.device_lock_d5,
            R.drawable.equipment_icon_d5,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_d5,
            R.drawable.home_icon_i9
    ),
    /**
     * F3 uses the f5 icons with its own name string. Its result image slot is 0, unlike V1P, F5P
     * and F6, which get wifi_icon_i9m.
     */
    F3("F3", "",
            R.string.device_lock_f3,
            R.drawable.equipment_icon_f5,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_f5,
            R.drawable.home_icon_i9
    ),
    /**
     * V1P uses the device_lock_f5 name string while F5P and F6 both use device_lock_f5P. The three
     * together are exactly the set isF5PLock accepts.
     */
    V1P("V1P", "",
            R.string.device_lock_f5,
            R.drawable.equipment_icon_f5,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_f5,
            R.drawable.home_icon_i9m),
    F5P("F5P", "",
            R.string.device_lock_f5P,
            R.drawable.equipment_icon_f5,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_f5,
            R.drawable.home_icon_i9m),
    F6("F6", "",
            R.string.device_lock_f5P,
            R.drawable.equipment_icon_f5,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_f5,
            R.drawable.home_icon_i9m
    ),
    /**
     * The result image is 0 here, while L5, L6 and Q7 in the same isI9Series group get
     * wifi_icon_i9m.
     */
    I9("I9", "",
            R.string.device_lock_one, //设备名称
            R.drawable.equipment_icon_i9, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            0, // 配网结果页图片
            R.drawable.equipment_icon_i9,
            R.drawable.home_icon_i9
    ),
    /**
     * I9M and I9MH carry the same icons with different name strings. Both are in useOldProxy,
     * hasMoreOpera and isI9MAX, but only I9MH is in isI9MAXH.
     */
    I9M("I9M", "",
            R.string.device_lock_I9M, //设备名称
            R.drawable.equipment_icon_i9m, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i9m,
            R.drawable.home_icon_i9m
    ),
    I9MH("I9M-H", "",
            R.string.device_lock_I9MH, //设备名称
            R.drawable.equipment_icon_i9m, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i9m,
            R.drawable.home_icon_i9m
    ),
    /**
     * I9P and I9PH share the PRO name string but not their list icons. They also sit in different
     * proxy groups: I9P in useOldProxy, I9PH in usNewProxy.
     */
    I9P("I9P", "",
            R.string.device_lock_PRO, //设备名称
            R.drawable.equipment_icon_i9, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i9,
            R.drawable.home_icon_i9
    ),
    I9PH("I9P-H", "",
            R.string.device_lock_PRO, //设备名称
            R.drawable.equipment_icon_i9pro, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i9pro,
            R.drawable.home_icon_i9
    ),
    /**
     * I10M and I20M share their icons. isS50MSeries takes I20M but not I10M, and isHasVirtual
     * takes I10M but not I20M.
     */
    I10M("I10M", "",
            R.string.device_lock_I1M, //设备名称
            R.drawable.equipment_icon_i10, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i10,
            R.drawable.home_icon_i9m
    ),
    I20M("I20M", "",
            R.string.device_lock_I2M, //设备名称
            R.drawable.equipment_icon_i10, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_i10,
            R.drawable.home_icon_i9m
    ),
    /**
     * The generic LOCK entry uses its list icon as the first-step image and a sensor tip string as
     * the second-step text. It is in isDoorLock, useOldProxy, isI9PSeries and
     * isGatewayChildDevice, but in none of the three isUnBind predicates.
     */
    LOCK("LOCK", "LOCK",
            R.string.device_LOCK, //设备名称
            R.drawable.equipment_icon_l6pro, // 设备列表图标
            R.drawable.equipment_icon_l6pro, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            R.string.add_sensor_tips_first_ir_tips, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_l6pro,
            R.drawable.home_icon_l6pro
    ),
    /**
     * L5 uses its own l5 icons for every icon slot but the result image, which is the shared
     * wifi_icon_i9m.
     */
    L5("L5", "",
            R.string.device_lock_three, //设备名称
            R.drawable.equipment_icon_l5, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_l5,
            R.drawable.home_icon_l5
    ),
    L6("L6", "",
            R.string.device_lock_l6, //设备名称
            R.drawable.equipment_icon_l6, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_l6,
            R.drawable.home_icon_l6
    ),
    /**
     * L6P and L6PH pass identical arguments except the tag "L6P-H". L6P unbinds through
     * isUnBindGatewayChild, while L6PH is in isUnBindNormal.
     */
    L6P("L6P", "",
            R.string.device_lock_l6P, //设备名称
            R.drawable.equipment_icon_l6pro, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_l6pro,
            R.drawable.home_icon_l6pro
    ),
    L6PH("L6P-H", "",
            R.string.device_lock_l6P, //设备名称
            R.drawable.equipment_icon_l6pro, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_l6pro,
            R.drawable.home_icon_l6pro
    ),
    /**
     * Q7 counts as a lock in isDoorLock, isVirtualDevice and isI9Series, and isCameraDevice also
     * lists it.
     */
    Q7("Q7", "",
            R.string.device_lock_Q7, //设备名称
            R.drawable.equipment_icon_q7, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_q7,
            R.drawable.home_icon_q7
    ),
    /**
     * CH1 and CH2 form isCHSeries, and CH1M and CH2M form isCHMSeries. All four, and TC, share the
     * airdryer small list icon.
     */
    CH1("CH1", "CH1",
            R.string.device_ch_ly100,
            R.drawable.equipment_icon_ly100,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ly100,
            R.drawable.home_icon_airdryer
    ),
    CH1M("CH1M", "CH1M",
            R.string.device_ch_ly100M,
            R.drawable.equipment_icon_ly100max,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ly100max,
            R.drawable.home_icon_airdryer
    ),
    CH2("CH2", "CH2",
            R.string.device_ch_ly500,
            R.drawable.equipment_icon_ly500,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ly500,
            R.drawable.home_icon_airdryer
    ),
    CH2M("CH2M", "CH2M",
            R.string.device_ch_ly500M,
            R.drawable.equipment_icon_ly500max,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ly500max,
            R.drawable.home_icon_airdryer
    ),
    /**
     * In the lamp constants CL100, CL200, CL200A and EL100, the list icon doubles as the small
     * list icon.
     */
    CL100("CL100", "CL100",
            R.string.device_cl100,
            R.drawable.equipment_icon_cl100,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_cl100,
            R.drawable.equipment_icon_cl100
    ),
    CL200("CL200", "CL200",
            R.string.device_cl200,
            R.drawable.equipment_icon_cl200,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_cl200,
            R.drawable.equipment_icon_cl200
    ),
    /**
     * The tag is "200A", not "CL200A", though the camera name is CL200A. getDeviceType("200A")
     * returns this constant, getDeviceType("CL200A") returns null, and isHasDeviceType(CL200A,
     * "CL") is false.
     */
    CL200A("200A", "CL200A",
            R.string.device_cl200A,
            R.drawable.equipment_icon_cl200,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_cl200,
            R.drawable.equipment_icon_cl200
    ),
    EL100("EL100", "EL100",
            R.string.device_el,
            R.drawable.equipment_icon_el100,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_el100,
            R.drawable.equipment_icon_el100
    ),
    /**
     * GCW and the other gateway light, sensor and switch constants put their reset image in the
     * first-step slot, 0 in the second-step image slot and a tip string in the second-step text
     * slot. They reuse the reset image as the small list icon.
     */
    GCW("G-CW", "G-CW",
            R.string.device_GDL,
            R.drawable.equipment_icon_dl100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_dl100,
            R.drawable.reset_icon_so100
    ),
    GDL("G-DL", "G-DL",
            R.string.device_GDL,
            R.drawable.equipment_icon_dl100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_dl100,
            R.drawable.reset_icon_so100
    ),
    /**
     * GDLG and GSLG are the constants isLightGroup accepts. They also count in isLight,
     * isVirtualDevice and isUnBindNormal.
     */
    GDLG("G-DLG", "G-DLG",
            R.string.device_dlg,
            R.drawable.equipment_icon_groupdl100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_groupdl100,
            R.drawable.reset_icon_so100),
    GL1("G-L1", "G-L1",
            R.string.device_GL1,
            R.drawable.equipment_icon_l100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l100,
            R.drawable.reset_icon_so100),
    GSL("G-SL", "G-SL",
            R.string.device_GSL,
            R.drawable.equipment_icon_sl100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_sl100,
            R.drawable.reset_icon_so100
    ),
    GSLG("G-SLG", "G-SLG",
            R.string.device_slg,
            R.drawable.equipment_icon_groupsl100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_groupsl100,
            R.drawable.reset_icon_so100
    ),
    /**
     * B1, B5, B7 and W5 share the b1 name string and small icon. isDoorbell and
     * isSonicWaveDoorBell accept exactly these four, and isDoorLock includes them too.
     */
    B1("B1", "",
            R.string.device_b1, //设备名称
            R.drawable.equipment_icon_b1, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_b1,
            R.drawable.home_icon_b1_n
    ),
    B5("B5", "",
            R.string.device_b1, //设备名称
            R.drawable.equipment_icon_b5, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_b5,
            R.drawable.home_icon_b1_n
    ),
    B7("B7", "",
            R.string.device_b1, //设备名称
            R.drawable.equipment_icon_b7, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_b7,
            R.drawable.home_icon_b1_n),
    W5("W5", "",
            R.string.device_b1, //设备名称
            R.drawable.equipment_icon_w5, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_w5,
            R.drawable.home_icon_b1_n
    ),
    /**
     * The tag is "GW" while the constant is GW5. isGateway accepts this constant and OneKey.
     */
    GW5("GW", "GW",
            R.string.device_gw5,
            R.drawable.equipment_icon_gw05,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_gw05,
            R.drawable.pro_gateway_gw05
    ),
    /**
     * The tag "One-Key" has a hyphen and the camera name is empty. With GW5, this is one of the
     * two constants isGateway accepts.
     */
    OneKey("One-Key", "",
            R.string.device_pad, //设备名称
            R.drawable.equipment_icon_onekey, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_i9m, // 配网结果页图片
            R.drawable.equipment_icon_onekey,
            R.drawable.home_icon_i9m
    ),
    GGA("G-GA", "G-GA",
            R.string.device_GGA,
            R.drawable.equipment_icon_ga100,
            R.drawable.reset_icon_ga100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ga100,
            R.drawable.reset_icon_ga100
    ),
    GIR("G-IR", "G-IR",
            R.string.device_GIR,
            R.drawable.equipment_icon_ir100,
            R.drawable.reset_icon_ir100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ir100,
            R.drawable.reset_icon_ir100
    ),
    /**
     * GMC, GTE, GWA and the three radar constants take add_sensor_tips_first_tips in the
     * second-step text slot, while the other gateway sensors take the ir variant.
     */
    GMC("G-MC", "G-MC",
            R.string.device_GMC,
            R.drawable.equipment_icon_mc100,
            R.drawable.reset_icon_mc100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_mc100,
            R.drawable.reset_icon_mc100
    ),
    GSM("G-SM", "G-SM",
            R.string.device_GSM,
            R.drawable.equipment_icon_sm100,
            R.drawable.reset_icon_sm100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_sm100,
            R.drawable.reset_icon_sm100
    ),
    GSO("G-SO", "G-SO",
            R.string.device_GSO,
            R.drawable.equipment_icon_so100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_so100,
            R.drawable.reset_icon_so100
    ),
    GTE("G-TE", "G-TE",
            R.string.device_GTE,
            R.drawable.equipment_icon_te100,
            R.drawable.reset_icon_te100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_te100,
            R.drawable.reset_icon_te100),
    GWA("G-WA", "G-WA",
            R.string.device_GWA,
            R.drawable.equipment_icon_wa100,
            R.drawable.reset_icon_wa100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_wa100,
            R.drawable.reset_icon_wa100
    ),
    /**
     * RF01, RHE and RB01 share every drawable and differ only in tag, camera name and name string.
     * isRadarSensor accepts exactly these three.
     */
    RF01("R-F01", "R-F01",
            R.string.device_RFA,
            R.drawable.equipment_icon_radar,
            R.drawable.reset_icon_radar,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_radar,
            R.drawable.reset_icon_radar),
    RHE("R-HE", "R-HE",
            R.string.device_RHE,
            R.drawable.equipment_icon_radar,
            R.drawable.reset_icon_radar,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_radar, R.drawable.reset_icon_radar),
    RB01("R-B01", "R-B01",
            R.string.device_RS,
            R.drawable.equipment_icon_radar,
            R.drawable.reset_icon_radar,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_radar, R.drawable.reset_icon_radar),
    /**
     * C1 and MPK4 share the smart plug name string; MPK4's camera name "MP-K4" has a hyphen that
     * its tag lacks.
     */
    C1("C1", "C1",
            R.string.device_smart_plug,
            R.drawable.equipment_icon_c1,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_c1,
            R.drawable.home_icon_socket
    ),
    /**
     * It is the only constant with the socket tip string in the second-step text slot. It counts
     * in isSocketSeries together with C1 and MPK4.
     */
    GC1("G-C1", "G-C1",
            R.string.device_GC1,
            R.drawable.equipment_icon_socket_c1,
            R.drawable.reset_icon_c1,
            "",
            0,
            "",
            R.string.add_socket_tips_first_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_socket_c1, R.drawable.reset_icon_c1),
    MPK4("MPK4", "MP-K4",
            R.string.device_smart_plug,
            R.drawable.equipment_icon_c3,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_c3,
            R.drawable.home_icon_c3_n
    ),
    /**
     * The switch constants GK1, GK2, GK3, GSK4 and GSK6 all use the one-switch tip string, and
     * GSK4 and GSK6 share the k4 reset image.
     */
    GK1("G-K1", "G-K1",
            R.string.device_GK1,
            R.drawable.equipment_icon_switch1,
            R.drawable.reset_icon_k1,
            "",
            0,
            "",
            R.string.add_sensor_one_switch_tips_first,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_switch1,
            R.drawable.reset_icon_k1
    ),
    GK2("G-K2", "G-K2",
            R.string.device_GK2,
            R.drawable.equipment_icon_switch2,
            R.drawable.reset_icon_k2,
            "",
            0,
            "",
            R.string.add_sensor_one_switch_tips_first,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_switch2,
            R.drawable.reset_icon_k2
    ),
    GK3("G-K3", "G-K3",
            R.string.device_GK3,
            R.drawable.equipment_icon_switch3,
            R.drawable.reset_icon_k3,
            "",
            0,
            "",
            R.string.add_sensor_one_switch_tips_first,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_switch3,
            R.drawable.reset_icon_k3
    ),
    /**
     * The tag "G-S-K4" has two hyphens. isHasDeviceType(GSK4, "K4") is true because that check is
     * a substring test on the tag.
     */
    GSK4("G-S-K4", "G-S-K4",
            R.string.device_GSK4,
            R.drawable.equipment_icon_switch4,
            R.drawable.reset_icon_k4,
            "",
            0,
            "",
            R.string.add_sensor_one_switch_tips_first,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_switch4,
            R.drawable.reset_icon_k4
    ),
    GSK6("G-S-K6", "G-S-K6",
            R.string.device_GSK6,
            R.drawable.equipment_icon_gk6,
            R.drawable.reset_icon_k4,
            "",
            0,
            "",
            R.string.add_sensor_one_switch_tips_first,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_gk6,
            R.drawable.reset_icon_k4
    ),
    HUA007A("HUA-007A", "HUA-007A",
            R.string.device_HUA007A, R.drawable.equipment_icon_hua007a_n,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_hua007a_n,
            R.drawable.reset_icon_so100
    ),
    HUA6("HUA6", "HUA6",
            R.string.device_hua6, R.drawable.equipment_icon_aaa,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_aaa,
            R.drawable.reset_icon_so100
    ),
    /**
     * The list icon, both guide images, wifi result image and small list icon are all 0, and the
     * name string is wind_machine_title; only the naming image holds a drawable.
     */
    HUA160("HUA-160", "HUA-160",
            R.string.wind_machine_title, 0,
            0,
            "",
            0,
            "",
            R.string.DeviceAddSecond_text,
            0, R.drawable.equipment_icon_hua120,
            0
    ),
    HUA320("HUA-320", "HUA-320",
            R.string.device_HUA320, R.drawable.equipment_icon_hua320,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_hua320,
            R.drawable.reset_icon_so100
    ),
    /**
     * HUAD350 appears in no static predicate of this enum. Every predicate except hasVoices and
     * hasTalk therefore returns false for it.
     */
    HUAD350("HUA-D350", "HUA-D350",
            R.string.device_HUAD350,
            R.drawable.equipment_icon_huad350,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_huad350,
            R.drawable.reset_icon_so100
    ),
    WP1("WP1", "WP1",
            R.string.device_WP1,
            R.drawable.equipment_icon_dls75g,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_dls75g,
            R.drawable.reset_icon_so100
    ),
    GCM("G-CM", "G-CM",
            R.string.device_GCM,
            R.drawable.equipment_icon_wo100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_wo100,
            R.drawable.reset_icon_so100
    ),
    GRM("G-RM", "G-RM",
            R.string.device_GRM,
            R.drawable.equipment_icon_wr100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_wr100,
            R.drawable.reset_icon_so100
    ),
    /**
     * IR01 is in isSmartConfig and isUnBindNormal, but not in any infrared predicate, which match
     * only I-prefixed constants.
     */
    IR01("IR01", "IR01",
            R.string.device_iro1,
            R.drawable.equipment_icon_ir01,
            0,
            "",
            0,
            "",
            0, R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ir01,
            R.drawable.pro_soc_sce_ir01),
    /**
     * Its small list icon is accontrol_pic_top, not the reset image the neighbouring gateway
     * constants repeat.
     */
    GCAC("G-CAC", "G-CAC",
            R.string.center_ac_ctrl,
            R.drawable.equipment_icon_ca100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ca100,
            R.drawable.accontrol_pic_top
    ),
    GI1("G-I1", "G-I1",
            R.string.device_GI1,
            R.drawable.equipment_icon_control,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_control,
            R.drawable.reset_icon_so100
    ),
    /**
     * The list icon is 0 here while the naming image is equipment_icon_ht03.
     */
    IAVS("I-AVS", "I-AVS",
            R.string.device_IAVS,
            0,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ht03,
            R.drawable.reset_icon_so100
    ),
    /**
     * Thirteen infrared constants pass distinct small integer literals from 1 to 13 in the
     * list-icon slot instead of an R reference (8 here). getListIcon returns that number
     * unchanged.
     */
    IAC("I-AC", "I-AC",
            R.string.device_IAC,
            8,
            R.drawable.con_pic_ac,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ac,
            R.drawable.con_pic_ac
    ),
    IWH("I-WH", "I-WH",
            R.string.device_IWH,
            9,
            R.drawable.con_pic_waterheater,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_heater,
            R.drawable.con_pic_waterheater
    ),
    IBU("I-BU", "I-BU",
            R.string.device_IBL,
            10,
            R.drawable.con_pic_lamp,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_lamp,
            R.drawable.con_pic_lamp
    ),
    /**
     * It shares the device_ISR name string and yk_socket naming icon with ISR. It is in
     * isInfraredEle, while ISR is only in isInfraredChildDevice.
     */
    IPLUGR("I-PLUGR", "I-PLUGR",
            R.string.device_ISR,
            11,
            R.drawable.con_pic_socket,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_yk_socket,
            R.drawable.con_pic_socket
    ),
    IPA("I-PA", "I-PA",
            R.string.device_IPA,
            12,
            R.drawable.con_pic_waterheater,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_pa,
            R.drawable.con_pic_waterheater
    ),
    IFS("I-FS", "I-FS",
            R.string.device_IFS,
            13,
            R.drawable.con_pic_waterheater,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_sm,
            R.drawable.con_pic_waterheater
    ),
    /**
     * ICUS appears in no static predicate. Its icons are the equipment_icon_control pair that GI1
     * also uses.
     */
    ICUS("I-CUS", "I-CUS",
            R.string.device_ICUS,
            R.drawable.equipment_icon_control,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_control,
            R.drawable.reset_icon_so100
    ),
    IPR("I-PR", "I-PR",
            R.string.device_IPR,
            2,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_projector,
            R.drawable.reset_icon_so100
    ),
    ISTB("I-STB", "I-STB",
            R.string.device_STB,
            3,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_stb,
            R.drawable.reset_icon_so100
    ),
    /**
     * ITV and IIPTVR both use equipment_icon_tv as their naming image; in the list-icon slot they
     * hold 1 and 5.
     */
    ITV("I-TV", "I-TV",
            R.string.device_ITV,
            1,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_tv,
            R.drawable.reset_icon_so100
    ),
    IDVD("I-DVD", "I-DVD",
            R.string.device_IDVD,
            4,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_dvd,
            R.drawable.reset_icon_so100
    ),
    IIPTVR("I-IPTVR", "I-IPTVR",
            R.string.device_IIPTVR,
            5,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_tv,
            R.drawable.reset_icon_so100
    ),
    IAP("I-AP", "I-AP",
            R.string.device_IAP,
            6,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_iptv,
            R.drawable.con_pic_airpurifier
    ),
    IEF("I-EF", "I-EF",
            R.string.device_IEF,
            7,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_fun,
            R.drawable.con_pic_fan
    ),
    /**
     * Unlike the I- constants, its tag has no hyphen. isUnBindNormal lists it, but
     * isInfraredChildDevice does not.
     */
    IYK("IYK", "IYK",
            R.string.device_IYK,
            R.drawable.reset_icon_so100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_ht03,
            R.drawable.reset_icon_so100
    ),
    ISR("I-SR", "I-SR",
            R.string.device_ISR,
            R.drawable.reset_icon_so100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_yk_socket,
            R.drawable.reset_icon_so100
    ),
    IBL("I-BL", "I-BL",
            R.string.device_IBL,
            R.drawable.reset_icon_so100,
            R.drawable.reset_icon_so100,
            "",
            0,
            "",
            R.string.add_sensor_tips_first_ir_tips,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_lamp,
            R.drawable.reset_icon_so100
    ),

    /**
     * SD1 has 0 in the list icon, both guide images, result image and small icon. It is in
     * hasCloudCtrl, the detection predicates and isQSeries, but not in isCameraDevice.
     */
    SD1("SD1", "SD1",
            R.string.device_type_SD1,
            0,
            0,
            "",
            0,
            "",
            R.string.DeviceAddSecond_text,
            0,
            R.drawable.equipment_icon_desk,
            0
    ),
    /**
     * The constant QJ is found by the tag "D1", not by its Java name. Its name string is Bullet.
     */
    QJ("D1", "",
            R.string.Bullet,
            R.drawable.equipment_icon_d1,
            0,
            "",
            0,
            "",
            0,
            0,
            R.drawable.equipment_icon_d1,
            R.drawable.home_icon_d1
    ),
    /**
     * S1 has its own wifi_icon_s1 result image and appears in no static predicate.
     */
    S1("S1", "",
            R.string.device_type_S1, //设备名称
            R.drawable.equipment_icon_s1, // 设备列表图标
            0, // 已添加设备时的引导图
            "",
            0, // 如何进入配网状态引导图
            "", // 如何进入配网状态语音
            0, // 如何进入配网状态描述
            R.drawable.wifi_icon_s1, // 配网结果页图片
            R.drawable.equipment_icon_s1,
            R.drawable.home_icon_s1
    ),
    /**
     * The semicolon after this constant ends the list, so a new model goes before it with a comma.
     * getDeviceType checks constants in this declaration order.
     */
    TC("TC", "TC",
            R.string.device_tc,
            R.drawable.equipment_icon_tc1,
            0,
            "",
            0,
            "",
            0,
            R.drawable.wifi_icon_i9m,
            R.drawable.equipment_icon_tc1,
            R.drawable.home_icon_airdryer
    );

    /**
     * The key that getDeviceType, isHasDeviceId and isHasDeviceType compare against. It is not
     * always the Java name: R1S holds "R2" and CL200A holds "200A".
     */
    private String deviceTAG;
    /**
     * String resource id for the shown name. Several constants share one id; for example Q1P, Q2,
     * Q2P and Q3 all hold device_type_Q1_Pro.
     */
    private int deviceName;
    /**
     * A plain string, empty for the G3 group, the locks and the doorbells. It can differ from the
     * tag, as "Q1 Pro" does for tag "Q1P".
     */
    private String cameraName;
    /**
     * Usually a drawable id, but 0 for some constants and a small literal for most infrared ones.
     */
    private int listIcon;
    /**
     * firstStepGif through wifiConnectGif hold the pairing assets. The int fields may be 0 and the
     * voice fields may be empty strings, and none of these six has a setter, so nothing in the
     * enum changes them after the constructor.
     */
    private int firstStepGif;
    private String firstStepVoice;
    private int secondStepGif;
    private int secondStepText;
    private String secondStepVoice;
    private int wifiConnectGif;
    private int setNameImg;

    /**
     * Not a constructor argument. It starts false on every constant and changes only through
     * setResultWifi, and being on an enum constant it is one value shared by every user of that
     * type.
     */
    private boolean isResultWifi = false;

    /**
     * Starts as "" on every constant. setDeviceUUID keeps one value per constant, so a second call
     * for the same model overwrites the first.
     */
    private String deviceUUID = "";
    /**
     * For many gateway constants this repeats the first-step reset image rather than a separate
     * home icon.
     */
    private int listSmallIcon;

    /**
     * The parameter order differs from the field order: cameraName comes before deviceName, and
     * secondStepVoice before secondStepText. Assignments match by name, so reordering parameters
     * of the same type would silently remap that slot in every constant.
     */
    DeviceType(String deviceTAG, String cameraName, int deviceName, int listIcon, int firstStepGif, String firstStepVoice, int secondStepGif,
               String secondStepVoice, int secondStepText, int wifiConnectGif, int setNameImg, int listSmallIcon) {
        this.deviceTAG = deviceTAG;
        this.deviceName = deviceName;
        this.cameraName = cameraName;
        this.listIcon = listIcon;
        this.firstStepGif = firstStepGif;
        this.firstStepVoice = firstStepVoice;
        this.secondStepGif = secondStepGif;
        this.secondStepText = secondStepText;
        this.secondStepVoice = secondStepVoice;
        this.wifiConnectGif = wifiConnectGif;
        this.setNameImg = setNameImg;
        this.listSmallIcon = listSmallIcon;
    }


    /**
     * Returns null for input StringUtils.isEmpty rejects and for a tag no constant holds.
     * Otherwise it returns the first constant in declaration order whose tag equals the input
     * exactly, case included, so "q1" gives null and "Q1" gives Q1.
     */
    public static DeviceType getDeviceType(String deviceTag) {
        if (StringUtils.isEmpty(deviceTag)) {
            return null;
        }

        // values() returns a fresh copy of the constant array on each call, so every lookup
        // allocates before the linear scan.
        DeviceType[] values = DeviceType.values();
        for (DeviceType deviceType : values) {
            // The comparison reads the current tag, so a tag changed through setDeviceTAG is
            // matched by its new value and no longer by the declared one.
            if (deviceType.getDeviceTAG().equals(deviceTag)) {
                return deviceType;
            }
        }
        return null;
    }

    /**
     * Null or any other constant gives false. isA5Series includes all three of these constants.
     */
    public static boolean isASeries(DeviceType deviceType) {
        return deviceType == A3 || deviceType == A5 || deviceType == A6;
    }

    /**
     * A3, A5, A6, R2P, R1S, E1, E2, E3, Q1, CE2M01 and CQ3M01. It includes all of isASeries and
     * isR2S1Series.
     */
    public static boolean isA5Series(DeviceType deviceType) {
        return A3 == deviceType
                || deviceType == A5
                || deviceType == R2P
                || deviceType == R1S
                || E1 == deviceType
                || E2 == deviceType
                || E3 == deviceType
                || Q1 == deviceType
                || deviceType == A6
                || CE2M01 == deviceType
                || CQ3M01 == deviceType;
    }

    /**
     * It covers the R, Q, E and SD1 cameras and the two C- cameras, but not A3, A5, A6 or the G
     * constants.
     */
    public static boolean hasCloudCtrl(DeviceType deviceType) {
        return deviceType == R1S || deviceType == R2P || deviceType == Q1 || deviceType == Q1P || Q3 == deviceType
                || deviceType == Q2 || deviceType == Q2P || QT2 == deviceType
                || E1 == deviceType || E2 == deviceType || E3 == deviceType || SD1 == deviceType
                || CE2M01 == deviceType || CQ3M01 == deviceType;
    }

    /**
     * hasCryDetect, hasPeopleDetect, hasVoicesDetect and hasMusic test the same six constants in
     * separate lists, so adding a model to one does not add it to the others.
     */
    public static boolean hasCryDetect(DeviceType deviceType) {
        return deviceType == Q1P || Q3 == deviceType || deviceType == Q2 || deviceType == Q2P || deviceType == QT2 || SD1 == deviceType;
    }

    public static boolean hasPeopleDetect(DeviceType deviceType) {
        return deviceType == Q1P || Q3 == deviceType || deviceType == Q2 || deviceType == Q2P || deviceType == QT2 || SD1 == deviceType;
    }

    public static boolean hasVoicesDetect(DeviceType deviceType) {
        return deviceType == Q1P || Q3 == deviceType || deviceType == Q2 || deviceType == Q2P || deviceType == QT2 || SD1 == deviceType;
    }

    public static boolean hasMusic(DeviceType deviceType) {
        return deviceType == Q1P || Q3 == deviceType || deviceType == Q2 || deviceType == Q2P || QT2 == deviceType || SD1 == deviceType;
    }

    /**
     * Unlike the detection predicates above, it includes Q1 and excludes Q2, Q2P and QT2.
     */
    public static boolean hasMoveDetect(DeviceType deviceType) {
        return deviceType == Q1 || deviceType == Q1P || Q3 == deviceType || SD1 == deviceType;
    }

    public static boolean hasVoices(DeviceType deviceType) {
        // Written as exclusions, so it returns true for every constant but G3 and TMC1, including
        // locks and sensors. It also returns true for null, because null differs from both.
        return deviceType != G3 && TMC1 != deviceType;
    }

    public static boolean hasTalk(DeviceType deviceType) {
        // It uses the same exclusion style: false only for G3, TMC1, G6 and G7, and true for null
        // and every other constant, G6_M included.
        return deviceType != G3 && TMC1 != deviceType && deviceType != G6 && deviceType != G7;
    }

    public static boolean hasDecode(DeviceType deviceType) {
        // Among the G400 family, CG4M06 is not in this list.
        return Q3 == deviceType || A6 == deviceType || G6 == deviceType || G7 == deviceType || G400 == deviceType || G400P == deviceType || CG3M08 == deviceType;
    }

    public static boolean g3Series(DeviceType deviceType) {
        // g3Series covers G3, TMC1, G6, G7 and G6_M. isG3Series adds the four G400-family
        // constants, and isG7Series is isG3Series without G3.
        return G3 == deviceType || TMC1 == deviceType || G6 == deviceType || G7 == deviceType || G6_M == deviceType;
    }

    public static boolean isG3Series(DeviceType deviceType) {
        return G3 == deviceType || TMC1 == deviceType || G6 == deviceType || G7 == deviceType || G6_M == deviceType || G400 == deviceType || G400P == deviceType || CG4M06 == deviceType || CG3M08 == deviceType;
    }

    public static boolean isG400Series(DeviceType deviceType) {
        // A subset of both isG3Series and isG7Series.
        return G400 == deviceType || G400P == deviceType || CG4M06 == deviceType || CG3M08 == deviceType;
    }

    public static boolean isG7Series(DeviceType deviceType) {
        return TMC1 == deviceType || G6 == deviceType || G7 == deviceType || G6_M == deviceType || G400 == deviceType || G400P == deviceType || CG4M06 == deviceType || CG3M08 == deviceType;
    }

    public static boolean isR2S1Series(DeviceType deviceType) {
        // It equals isA5Series without A3, A5, A6 and R2P.
        return deviceType == R1S || E1 == deviceType || E2 == deviceType || Q1 == deviceType || deviceType == E3 || CE2M01 == deviceType || CQ3M01 == deviceType;
    }

    public static boolean isQT2(DeviceType deviceType) {
        return QT2 == deviceType;
    }

    public static boolean isOfflineHelp4(DeviceType deviceType) {
        // The four isOfflineHelp predicates share no constant, so a type matches at most one of
        // them. Every constant listed here is also accepted by isSmartConfig.
        return deviceType == EL100 || deviceType == CL100 || deviceType == CL200 || deviceType == CL200A || deviceType == WP1 || deviceType == HUA160 || deviceType == HUA6
                || deviceType == HUA007A || deviceType == RF01 || deviceType == RHE
                || deviceType == RB01 || deviceType == HUA320;
    }

    public static boolean isOfflineHelp3(DeviceType deviceType) {
        // The G- gateway children, without GI1, GDLG and GSLG.
        return deviceType == GMC || deviceType == GTE || deviceType == GIR
                || deviceType == GWA || deviceType == GGA
                || deviceType == GSM || deviceType == GSO
                || deviceType == GK1 || deviceType == GK2 || deviceType == GK3 || deviceType == GSK4
                || deviceType == GSK6
                || deviceType == GC1 || deviceType == GDL || deviceType == GSL
                || deviceType == GL1 || deviceType == GCM || deviceType == GRM || deviceType == GCAC
                || deviceType == GCW;
    }

    public static boolean isOfflineHelp2(DeviceType deviceType) {
        // Unlike g3Series, it leaves out G6_M.
        return deviceType == G3 || deviceType == G6 || deviceType == G7 || deviceType == TMC1;
    }

    public static boolean isOfflineHelp1(DeviceType deviceType) {
        // It covers the A, E, Q and R1S cameras, OD, the I9M/I10M/V/F/D6 locks, CH1, CH2 and the
        // doorbells. It includes neither R2P nor the CH-M hangers.
        return deviceType == A3 || deviceType == A5 || deviceType == R1S || deviceType == E1 || deviceType == Q1 || deviceType == Q1P || deviceType == Q2
                || deviceType == Q2P || deviceType == QT2 || deviceType == OD || deviceType == A6 || deviceType == Q3 || deviceType == E2
                || deviceType == E3
                || deviceType == I9M || deviceType == I9MH || deviceType == I10M || deviceType == V1P || deviceType == F5P
                || deviceType == CH1 || CE2M01 == deviceType || CQ3M01 == deviceType
                || deviceType == CH2 || deviceType == B1 || deviceType == B5 || deviceType == B7 || deviceType == W5 || deviceType == V3 || F6 == deviceType
                || D6 == deviceType || D6S == deviceType;
    }

    public static boolean isCameraDevice(DeviceType deviceType) {
        // This set and isHasCameraDevice differ. This one adds Q7, R2P, CH1M, CH2M, E3, CE2M01,
        // the locks and the doorbells, while isHasCameraDevice has R1S and TMC1, which this one
        // lacks.
        return deviceType == A3 || deviceType == A5 || deviceType == A6 || deviceType == Q1 || deviceType == Q1P || deviceType == Q2 || deviceType == Q2P
                || deviceType == Q3 || deviceType == Q7 || deviceType == QT2 || deviceType == OD || deviceType == E1 || deviceType == E2
                || deviceType == G3 || deviceType == G6 || deviceType == G7 || deviceType == R2P || deviceType == CH1M || deviceType == CH2M || deviceType == I9M
                || deviceType == I9MH || deviceType == I10M || deviceType == V1P || deviceType == F5P || F6 == deviceType || deviceType == B1 || deviceType == B5
                || deviceType == B7 || D6 == deviceType || V3 == deviceType || E3 == deviceType || CE2M01 == deviceType;
    }

    public static boolean isPetFeed(DeviceType deviceType) {
        return deviceType == OD;
    }

    public static boolean isLamp(DeviceType deviceType) {
        // isLamp accepts four lamp constants, while isLampSeries below accepts EL100 alone.
        return EL100 == deviceType || CL100 == deviceType || CL200 == deviceType || CL200A == deviceType;
    }

    public static boolean isLampSeries(DeviceType deviceType) {
        return EL100 == deviceType;
    }

    public static boolean isLight(DeviceType deviceType) {
        // The six gateway light constants, including the two groups that isLightGroup accepts.
        return GCW == deviceType || GDL == deviceType || GSL == deviceType || GL1 == deviceType || GDLG == deviceType || GSLG == deviceType;
    }

    public static boolean isLightGroup(DeviceType deviceType) {
        return GDLG == deviceType || GSLG == deviceType;
    }

    public static boolean isDoorLock(DeviceType deviceType) {
        // It includes the doorbell constants B1, B5, B7 and W5 as well as the locks, but not M30
        // and M50.
        return deviceType == I9 || deviceType == L5 || deviceType == F3 || deviceType == L6 || deviceType == Q7 || deviceType == I9P
                || deviceType == L6P || I9M == deviceType || I9MH == deviceType
                || I9PH == deviceType
                || I10M == deviceType
                || V1P == deviceType || I20M == deviceType
                || B1 == deviceType
                || L6PH == deviceType
                || F5P == deviceType
                || LOCK == deviceType
                || B5 == deviceType || W5 == deviceType || B7 == deviceType
                || D3 == deviceType
                || V2 == deviceType
                || V3 == deviceType
                || F6 == deviceType
                || D6 == deviceType
                || D6S == deviceType;
    }

    public static boolean hasLockStatus(DeviceType deviceType) {
        return D6 == deviceType;
    }

    public static boolean hasMoreOpera(DeviceType deviceType) {
        // It matches I9M, I9MH, I10M and D6. hasLockStatus narrows to D6 only.
        return I9M == deviceType || deviceType == I9MH || I10M == deviceType || D6 == deviceType;
    }

    public static boolean lockHasGateway(DeviceType deviceType) {
        return F5P == deviceType || F6 == deviceType;
    }

    //锁端网关--新下行
    public static boolean usNewProxy(DeviceType deviceType) {
        // No constant is in both this and useOldProxy. I9, L5, L6, F3, Q7, I20M and D6S fall in
        // neither, so both return false for them.
        return I10M == deviceType
                || L6PH == deviceType
                || I9PH == deviceType
                || F5P == deviceType
                || D3 == deviceType
                || V2 == deviceType
                || V3 == deviceType
                || F6 == deviceType
                || B5 == deviceType
                || W5 == deviceType
                || B7 == deviceType
                || V1P == deviceType;
    }

    //锁端网关--老下行
    public static boolean useOldProxy(DeviceType deviceType) {
        // Like usNewProxy, every member here also passes isDoorLock.
        return I9M == deviceType
                || I9MH == deviceType
                || LOCK == deviceType
                || L6P == deviceType
                || I9P == deviceType || D6 == deviceType
                || B1 == deviceType;
    }

    public static boolean isVirtualDevice(DeviceType deviceType) {
        // Its lock members are exactly the isI9Series set; the other two are the light groups GDLG
        // and GSLG.
        return deviceType == I9 || deviceType == L5 || deviceType == L6 || deviceType == Q7 || deviceType == F3 || D3 == deviceType || deviceType == GDLG || deviceType == GSLG;
    }

    public static boolean isGateway(DeviceType deviceType) {
        return GW5 == deviceType || OneKey == deviceType;
    }

    public static boolean isCHSeries(DeviceType deviceType) {
        return deviceType == CH1 || deviceType == CH2;
    }

    public static boolean isCHMSeries(DeviceType deviceType) {
        return deviceType == CH1M || deviceType == CH2M;
    }

    public static boolean isDoorbell(DeviceType deviceType) {
        // isSonicWaveDoorBell tests the same four constants in a separate list.
        return B1 == deviceType || B5 == deviceType || W5 == deviceType || B7 == deviceType;
    }

    public static boolean isQSeries(DeviceType deviceType) {
        // The hasCryDetect set without QT2.
        return deviceType == Q1P || Q3 == deviceType || deviceType == Q2 || deviceType == Q2P || SD1 == deviceType;
    }

    public static boolean isBleLockSeries(DeviceType deviceType) {
        return M30 == deviceType || M50 == deviceType;
    }

    public static boolean isSmartConfig(DeviceType deviceType) {
        // It includes every isOfflineHelp4 constant, plus C1, MPK4, CH1, CH2 and IR01.
        return C1 == deviceType
                || MPK4 == deviceType
                || CH1 == deviceType
                || CH2 == deviceType
                || EL100 == deviceType
                || CL200A == deviceType
                || CL100 == deviceType
                || CL200 == deviceType
                || HUA6 == deviceType
                || IR01 == deviceType
                || HUA160 == deviceType
                || WP1 == deviceType
                || HUA007A == deviceType
                || RB01 == deviceType
                || RHE == deviceType
                || RF01 == deviceType
                || HUA320 == deviceType;
    }

    public static boolean isGatewaySensor(DeviceType deviceType) {
        // It includes the lock constants L6PH and I9PH alongside the G- sensors, and the curtain
        // constants GCM and GRM, but not GI1.
        return GMC == deviceType || GWA == deviceType
                || GIR == deviceType
                || GSM == deviceType
                || GGA == deviceType
                || GTE == deviceType
                || GSO == deviceType || L6PH == deviceType || I9PH == deviceType
                || GCM == deviceType || GRM == deviceType;
    }

    /**
     * 雷达传感器
     */
    public static boolean isRadarSensor(DeviceType deviceType) {
        return RHE == deviceType
                || RF01 == deviceType
                || RB01 == deviceType;
    }

    /**
     * 单键场景开关
     */
    public static boolean isSceneSwitch(DeviceType deviceType) {
        return GSK4 == deviceType || GSK6 == deviceType;
    }

    public static boolean isSwitchDevice(DeviceType deviceType) {
        return GK1 == deviceType
                || GK2 == deviceType
                || GK3 == deviceType;
    }

    /**
     * 网关外壳插座
     */
    public static boolean isSocketSeries(DeviceType deviceType) {
        // Two Wi-Fi plug constants plus the gateway child GC1.
        return C1 == deviceType || MPK4 == deviceType || GC1 == deviceType;
    }

    public static boolean isDoorCurtainSeries(DeviceType deviceType) {
        return GCM == deviceType || GRM == deviceType;
    }

    public static boolean isHasDeviceId(DeviceType deviceType, String deviceId) {
        // Returns false for a null type or for an id TextUtils.isEmpty rejects, which covers null
        // and "".
        if (deviceType == null || TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // A substring test: isHasDeviceId(I9MH, "I9") is true because "I9M-H" contains "I9", while
        // isHasDeviceId(I9, "I9M") is false.
        return deviceType.getDeviceTAG().contains(deviceId);
    }

    public static boolean isHasDeviceType(DeviceType deviceType, String type) {
        if (deviceType == null || TextUtils.isEmpty(type)) {
            return false;
        }
        // Same check as isHasDeviceId under another parameter name. isHasDeviceType(GSK6, "K6") is
        // true since "G-S-K6" contains "K6".
        return deviceType.getDeviceTAG().contains(type);
    }

    public static boolean isSonicWaveCamera(DeviceType deviceType) {
        // It matches isHasCameraDevice without OD and the G3 group, plus E3 and CE2M01.
        return A3 == deviceType || A5 == deviceType
                || R1S == deviceType
                || E1 == deviceType
                || Q1 == deviceType
                || Q1P == deviceType
                || Q2 == deviceType
                || Q2P == deviceType
                || QT2 == deviceType
                || A6 == deviceType
                || Q3 == deviceType
                || E2 == deviceType
                || E3 == deviceType
                || CE2M01 == deviceType;
    }

    public static boolean isI9MAXH(DeviceType deviceType) {
        // isI9MAX below is this set plus I9M and D6.
        return I9MH == deviceType
                || B1 == deviceType
                || B5 == deviceType || W5 == deviceType || B7 == deviceType;
    }

    public static boolean isI9MAX(DeviceType deviceType) {
        return I9M == deviceType
                || I9MH == deviceType
                || B1 == deviceType
                || B5 == deviceType || W5 == deviceType || B7 == deviceType
                || D6 == deviceType;
    }

    public static boolean isI10MSeries(DeviceType deviceType) {
        // isS50MSeries is this set without I10M, and isS50OrF5Series further drops I20M.
        return I10M == deviceType
                || I20M == deviceType
                || V1P == deviceType || V3 == deviceType
                || F5P == deviceType || F6 == deviceType || D6S == deviceType;
    }

    public static boolean isPHSeries(DeviceType deviceType) {
        return L6PH == deviceType
                || I9PH == deviceType;
    }

    public static boolean isS50MSeries(DeviceType deviceType) {
        return I20M == deviceType
                || V1P == deviceType || V3 == deviceType
                || F5P == deviceType || F6 == deviceType || D6S == deviceType;
    }

    public static boolean isF5PLock(DeviceType deviceType) {
        return V1P == deviceType
                || F5P == deviceType || F6 == deviceType;
    }

    public static boolean isF3Series(DeviceType deviceType) {
        return deviceType == F3 || D3 == deviceType || V2 == deviceType;
    }

    public static boolean isS50OrF5Series(DeviceType deviceType) {
        return V1P == deviceType || V3 == deviceType
                || F5P == deviceType || F6 == deviceType || D6S == deviceType;
    }

    public static boolean isI9PSeries(DeviceType deviceType) {
        // It covers the gateway-proxied lock models, and LOCK is included.
        return deviceType == I9P || deviceType == L6P || L6PH == deviceType || I9PH == deviceType || LOCK == deviceType;
    }

    public static boolean isI9Series(DeviceType deviceType) {
        // It equals the lock members of isVirtualDevice.
        return deviceType == I9 || deviceType == L5 || deviceType == L6 || deviceType == Q7 || deviceType == F3 || D3 == deviceType;
    }

    public static boolean isSonicWaveDoorLock(DeviceType deviceType) {
        // isSmartLock and isLockWithCatEye test the same nine constants as this one, each in its
        // own list.
        return I9M == deviceType || I9MH == deviceType
                || I10M == deviceType
                || V1P == deviceType || F5P == deviceType || V3 == deviceType || F6 == deviceType || D6 == deviceType
                || D6S == deviceType;
    }

    public static boolean isSmartLock(DeviceType deviceType) {
        return V1P == deviceType || F5P == deviceType
                || I10M == deviceType
                || I9MH == deviceType
                || I9M == deviceType || V3 == deviceType || F6 == deviceType || D6 == deviceType
                || D6S == deviceType;
    }

    public static boolean isSonicWaveHanger(DeviceType deviceType) {
        return CH1M == deviceType || CH2M == deviceType;
    }

    public static boolean isSonicWaveDoorBell(DeviceType deviceType) {
        return B1 == deviceType || B5 == deviceType || W5 == deviceType || B7 == deviceType;
    }

    public static boolean isHasCameraDevice(DeviceType deviceType) {
        return A3 == deviceType || A5 == deviceType
                || R1S == deviceType
                || E1 == deviceType
                || Q1 == deviceType
                || Q1P == deviceType
                || Q2 == deviceType
                || Q2P == deviceType
                || QT2 == deviceType
                || OD == deviceType
                || A6 == deviceType
                || Q3 == deviceType
                || E2 == deviceType
                || G3 == deviceType
                || G6 == deviceType
                || G7 == deviceType
                || TMC1 == deviceType;
    }

    public static boolean isFamilyShareCanSee(DeviceType deviceType) {
        // It covers the cameras and OD, plus B1 among the doorbells.
        return deviceType == A3 || deviceType == A5 || deviceType == A6
                || deviceType == G3 || deviceType == G6 || deviceType == G7
                || deviceType == R1S || deviceType == E1 || deviceType == E2 || deviceType == E3
                || deviceType == Q1 || deviceType == Q1P
                || deviceType == Q2 || deviceType == Q2P
                || deviceType == Q3
                || deviceType == QT2
                || deviceType == TMC1
                || deviceType == OD || deviceType == B1 || CE2M01 == deviceType || CQ3M01 == deviceType;
    }

    public static boolean isGatewayChildDevice(DeviceType deviceType) {
        // It includes the plugs C1 and MPK4 and the locks LOCK, L6PH and I9PH. GI1 is here, though
        // isGatewaySensor omits it.
        return GK1 == deviceType
                || GK2 == deviceType
                || GK3 == deviceType
                || GSK4 == deviceType
                || GSK6 == deviceType
                || GC1 == deviceType
                || GMC == deviceType
                || GWA == deviceType
                || GIR == deviceType
                || GSM == deviceType
                || GGA == deviceType
                || GTE == deviceType
                || GSO == deviceType
                || L6PH == deviceType
                || LOCK == deviceType
                || I9PH == deviceType
                || GCM == deviceType
                || GRM == deviceType
                || GI1 == deviceType
                || GDL == deviceType
                || GSL == deviceType
                || GL1 == deviceType
                || C1 == deviceType
                || MPK4 == deviceType
                || GCAC == deviceType
                || GCW == deviceType;
    }

    public static boolean isUnBindNormal(DeviceType deviceType) {
        // isUnBindNormal, isUnBindGatewayChild and isUnBindDeleteCloud share no constant, so a
        // type matches at most one. Some, such as LOCK, SD1, S1 and G400, match none, and all
        // three return false.
        return deviceType == I9
                || deviceType == I9PH
                || deviceType == L5
                || deviceType == L6
                || deviceType == L6PH
                || deviceType == Q7
                || deviceType == F3
                || deviceType == CH1
                || deviceType == CH2
                || deviceType == EL100
                || deviceType == CL100
                || deviceType == CL200
                || deviceType == CL200A
                || deviceType == GDL
                || deviceType == GSL
                || deviceType == GL1
                || deviceType == GMC
                || deviceType == GTE
                || deviceType == GIR
                || deviceType == GWA
                || deviceType == GGA
                || deviceType == GSM
                || deviceType == GSO
                || deviceType == GK1
                || deviceType == GK2
                || deviceType == GK3
                || deviceType == GSK4
                || deviceType == GSK6
                || deviceType == GC1
                || deviceType == WP1
                || deviceType == HUA160
                || deviceType == HUA6
                || deviceType == GCM
                || deviceType == GRM
                || deviceType == IR01
                || deviceType == IAVS
                || deviceType == ITV
                || deviceType == IAC
                || deviceType == ISTB
                || deviceType == IPR
                || deviceType == GCAC
                || deviceType == GDLG
                || deviceType == GSLG
                || deviceType == IDVD
                || deviceType == IIPTVR
                || deviceType == IAP
                || deviceType == IEF
                || deviceType == IYK
                || deviceType == C1
                || deviceType == MPK4
                || deviceType == M30
                || deviceType == M50
                || deviceType == HUA007A
                || deviceType == D3
                || deviceType == V2
                || deviceType == RF01
                || deviceType == RHE
                || deviceType == RB01
                || deviceType == HUA320
                || deviceType == IPA
                || deviceType == IWH
                || deviceType == ISR
                || deviceType == IFS
                || deviceType == IBU;
    }

    public static boolean isUnBindGatewayChild(DeviceType deviceType) {
        // It covers the two gateways plus I9P and L6P, whose PH counterparts are in
        // isUnBindNormal.
        return deviceType == I9P || deviceType == L6P || deviceType == GW5 || deviceType == OneKey;
    }

    public static boolean isUnBindDeleteCloud(DeviceType deviceType) {
        // It covers the cameras, the sonic-wave locks, the CH-M hangers and the doorbells.
        return deviceType == A3 || deviceType == A5
                || deviceType == G3 || deviceType == G6 || deviceType == G7
                || deviceType == R1S || deviceType == E1 || deviceType == Q1
                || deviceType == Q1P || deviceType == Q2 || deviceType == Q2P
                || deviceType == QT2 || deviceType == TMC1 || deviceType == OD
                || deviceType == A6 || deviceType == Q3 || deviceType == E2
                || deviceType == E3
                || deviceType == I9M || deviceType == I9MH
                || deviceType == I10M
                || deviceType == V1P || deviceType == F5P
                || deviceType == CH1M || CE2M01 == deviceType || CQ3M01 == deviceType
                || deviceType == CH2M || deviceType == B1 || deviceType == B5
                || deviceType == B7 || deviceType == W5 || deviceType == V3
                || F6 == deviceType
                || D6 == deviceType
                || D6S == deviceType;
    }

    public static boolean isInfraredChildDevice(DeviceType deviceType) {
        // Exactly the union of isInfraredDevice and isInfraredEle, plus ISR and IBL; IYK and ICUS
        // are not in it.
        return deviceType == IAVS ||
                ITV == deviceType
                || ISTB == deviceType || IPR == deviceType || IDVD == deviceType
                || IIPTVR == deviceType || IPA == deviceType || IFS == deviceType
                || IAC == deviceType || IAP == deviceType || IEF == deviceType
                || IWH == deviceType || IBU == deviceType || IPLUGR == deviceType || ISR == deviceType
                || IBL == deviceType;
    }

    public static boolean isInfraredDevice(DeviceType deviceType) {
        return deviceType == IAVS ||
                ITV == deviceType
                || ISTB == deviceType || IPR == deviceType || IDVD == deviceType
                || IIPTVR == deviceType || IPA == deviceType || IFS == deviceType;
    }

    public static boolean isInfraredEle(DeviceType deviceType) {
        return IAC == deviceType
                || IAP == deviceType
                || IEF == deviceType
                || IWH == deviceType
                || IBU == deviceType
                || IPLUGR == deviceType;
    }

    public static boolean isDeviceSettingPageDevice(DeviceType deviceType) {
        // It delegates to isInfraredDevice, isInfraredEle, isRadarSensor, isGateway,
        // isSceneSwitch, isSwitchDevice and isGatewaySensor, so adding a constant to any of them
        // also makes this return true. GCM and GRM match both directly and through
        // isGatewaySensor.
        return deviceType == GCM
                || isInfraredDevice(deviceType)
                || isInfraredEle(deviceType)
                || isRadarSensor(deviceType)
                || deviceType == GRM
                || isGateway(deviceType)
                || isSceneSwitch(deviceType)
                || deviceType == GC1
                || isSwitchDevice(deviceType)
                || deviceType == WP1
                || deviceType == HUA007A || isGatewaySensor(deviceType)
                || deviceType == MPK4;
    }

    public static boolean isLockWithCatEye(DeviceType deviceType) {
        return deviceType == I9M
                || deviceType == I9MH
                || deviceType == I10M
                || deviceType == V1P
                || deviceType == F5P || deviceType == V3
                || deviceType == F6 || D6 == deviceType || D6S == deviceType;
    }

    public static boolean isHasVirtual(DeviceType deviceType) {
        // isF5PLock plus I10M.
        return deviceType == I10M
                || deviceType == V1P
                || deviceType == F5P || F6 == deviceType;
    }

    public static boolean camNewProxy(DeviceType deviceType) {
        // It mixes the two C- cameras with the doorbells B5, B7 and W5; B1 is not included.
        return CE2M01 == deviceType || B5 == deviceType || W5 == deviceType || B7 == deviceType || CQ3M01 == deviceType;
    }

    public boolean isResultWifi() {
        return isResultWifi;
    }

    public void setResultWifi(boolean resultWifi) {
        // Writes the flag on the shared constant. The value persists until set again, since
        // nothing in the enum resets it.
        isResultWifi = resultWifi;
    }

    public int getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(int deviceName) {
        // Replaces the name id on the shared constant, so every screen that reads this type
        // afterwards gets the new id.
        this.deviceName = deviceName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getDeviceTAG() {
        return deviceTAG;
    }

    public void setDeviceTAG(String deviceTAG) {
        // Changing the tag changes what getDeviceType, isHasDeviceId and isHasDeviceType match.
        // After Q1's tag is set to "X", getDeviceType("Q1") returns null and getDeviceType("X")
        // returns Q1.
        this.deviceTAG = deviceTAG;
    }

    public int getListIcon() {
        return listIcon;
    }

    public void setListIcon(int listIcon) {
        this.listIcon = listIcon;
    }

    public int getFirstStepGif() {
        return firstStepGif;
    }

    public String getFirstStepVoice() {
        return firstStepVoice;
    }

    public int getSecondStepGif() {
        return secondStepGif;
    }

    public int getSecondStepText() {
        return secondStepText;
    }

    public String getSecondStepVoice() {
        return secondStepVoice;
    }

    public int getWifiConnectGif() {
        return wifiConnectGif;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        // Stores one UUID per constant, not per device, for every later caller.
        this.deviceUUID = deviceUUID;
    }

    public int getSetNameImg() {
        return setNameImg;
    }

    public void setSetNameImg(int setNameImg) {
        // As with the other setters, the change applies to the single shared constant.
        this.setNameImg = setNameImg;
    }

    public int getListSmallIcon() {
        return listSmallIcon;
    }

    public void setListSmallIcon(int listSmallIcon) {
        this.listSmallIcon = listSmallIcon;
    }
}
