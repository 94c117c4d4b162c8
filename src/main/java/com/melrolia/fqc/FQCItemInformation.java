/*
 * Fixed catalogue of factory quality-check items. Each constant pairs a string-resource id for its
 * display title, an English item name and a boolean passed as isAuto, and also carries a mutable
 * counter. Enum constants are single shared instances, so setmTestTimes changes the count every
 * caller in the process sees. The count starts at 0 and nothing in this type saves it. Several
 * constants share a title resource or an English name, VibratorTest and SmartVibratorTest for
 * instance, so neither value identifies a constant; use the constant itself or its name().
 */
package com.melrolia.fqc;

public enum FQCItemInformation {
    /**
     * The arguments are, in order: the title resource id, the English item name returned by
     * getItemName, and the flag returned by getTestMode. Ordinals follow declaration order, so
     * inserting or reordering constants shifts the ordinal of every later constant.
     */
    RecNPlay(R.string.RecNPlay_title, "Mic Speaker Loopback Test", false),         //0
    DTVTest(R.string.DTVTest_title, "DTV Test", true),
    ShowBothSideLED(R.string.ShowBothSideLED_title, "ShowBothSideLED", false),
    Mic3HeadsetLoop(R.string.mic3heaset_title, "Mic3 Headset Loopback Test", false),
    ShowTouchKeyLed(R.string.ShowTouchKeyLED_title, "Touch key LED Test", false),
    HWSWTest(R.string.version_title, "SW & HW Version Test", false),
    TPFTest(R.string.touchpanelfirmware_title, "TouchPanel Firmware Test", false),
    RTCTest(R.string.realtime_title, "Real Time Clock", true),
    VibratorTest(R.string.vibrator_title, "Vibrator Test", false),
    SmartVibratorTest(R.string.vibrator_title, "Vibrator Test", false),
    QwertyKeyBoardTest(R.string.qwertykeyboard_title, "QwertyKeyboard Test", false),
    WirelessCharging(R.string.wireless_charging_title, "Wireless Charging Test", false),
    KeyBoardTest(R.string.keyboard_name_title, "Keyboard Test", false),
    KeyboardLightTest(R.string.keylight_title, "Keyboard Light Test", false),
    LEDTest(R.string.ShowLEDStr_title, "LED Test", false),
    SDTest(R.string.sdtest_title, "SD Card Test", true),
    SIMCardTest(R.string.simcard_title, "SIM Card Test", true),
    DetectCapTest(R.string.detected_cap_title, "Detect Cap Test", true),
    DetectSIMTest(R.string.detected_sim_title, "Detect SIMCAP Test", true),
    HDMITest(R.string.hdmi_title, "HDMI Test", false),
    MHL(R.string.mhl_title, "MHL Test", false),
    USBTest(R.string.usb_title, "USB Test", false),
    ACjack(R.string.dcjacktest_title, "DC jack Test", false),
    BatteryInfo(R.string.battery_title, "Battery Information", false),
    BrightnessTest(R.string.brightness_title, "Brightness Test", false),
    PixelColorTest(R.string.pixelcolor_title, "Pixel Color Test", false),
    TouchLensTest(R.string.touchr_title, "Touch Lens Test", false),
    /**
     * TouchLensTest and NineTouch both use R.string.touchr_title, so they show the same title
     * while keeping different English names.
     */
    NineTouch(R.string.touchr_title, "Touch Test", false),
    TouchPanelST(R.string.touchpanelselftest_title, "Touch Panel Self Test", true),
    CameraTest(R.string.cameraiqc_title, "Camera Test", false),
    FlashLightTest(R.string.flight_title, "Flash Light Test", false),
    SmartFlashLightTest(R.string.flight_title, "Flash Light Test", false),
    ALSTest(R.string.als_title, "ALS-Sensor Test", false),
    CIRTest(R.string.cir_title, "CIR test", false),
    MagSensorCalibration(R.string.magsensor_title, "Magnetic Sensor Calibration", false),
    ECompassTest(R.string.ecompass_title, "E-Compass Test", false),
    GSensorCalibration(R.string.gsensor_title, "G Sensor Calibration", false),
    GSensorAccelerometer(R.string.gself_title, "G Sensor Self-Test", false),
    GSensorRotationEnable(R.string.genable_title, "G Sensor Rotation Enable Test", false),
    GSensorRotationDisable(R.string.gdisable_title, "G Sensor Rotation Disable Test", false),
    ProximityTest(R.string.proximity_title, "Proximity Test", false),
    CapsensorTest(R.string.capsensor_title, "Cap Sensor Test", false),
    FMTest(R.string.fmtest_title, "FM Test", false),
    TVTest(R.string.tvtest_title, "TV Test", false),
    BlueToothTest(R.string.bluetooth_title, "Bluetooth Test", true),
    WifiTest(R.string.wifi_title, "WIFI Test", true),
    WiMAXTest(R.string.showwimax_title, "WiMAX Test", false),
    GPSTest(R.string.gpstest_title, "GPS Test", true),
    MicroPhoneTest(R.string.microphone_title, "Microphone Test", false),
    HandsetMicrophone(R.string.handsetmictest_title, "Handset Microphone Test", false),
    EarphoneTest(R.string.earphone_title, "Receiver Test", false),
    SpeakerTest(R.string.speaker_title, "Speaker Test", false),
    ShowExtHeadTestSharp(R.string.showexthead_title, "Headset Loopback Test", false),
    ShowIntHeadTestSharp(R.string.showinthead_title, "Handset Loopback Test", false),
    Mic1HeadsetLoop(R.string.mic1heaset_title, "Mic1 Headset Loopback Test", false),
    Mic2HeadsetLoop(R.string.mic2heaset_title, "Mic2 Headset Loopback Test", false),
    ShowCalStatusSharp(R.string.showcalstatus_title, "Calibration Data Test", false),
    OTGTest(R.string.OTG_title, "OTG Test", false),
    ScreenCalibrationTest(R.string.screen_title, "Screen Calibration", false),
    JogBallTest(R.string.jogball_title, "JogBall Test", false),
    GyroSensorTest(R.string.gyrosensor_title, "GyroSensor Test", false),
    SmartGyroSensorTest(R.string.gyrosensor_title, "GyroSensor Test", false),
    UpperTouchBoardTest(R.string.uppertouch_title, "Upper Touch Board Test", false),
    HallSensorTest(R.string.hall_title, "HallSensor Test", false),
    MultitouchTest(R.string.showmultitouch_title, "Multitouch Test", false),
    ExtendedSDCardTest(R.string.showextendedsd_title, "Extended SD Card", true),
    ExtendedHDDTest(R.string.showextendedhdd_title, "Extended HDD", true),
    PressureSensorTest(R.string.showpressuresensor_title, "Pressure Sensor Test", false),
    ShowRingSwitch(R.string.showringswitch_title, "RingSwitch Test", false),
    NFCTest(R.string.nfc_title, "NFC Test", false),
    FCI(R.string.fci_title, "Final Confirmation Information", false),
    /**
     * Shares R.string.wireless_charging_title with WirelessCharging above but has a different
     * English name, so a lookup by name tells them apart and a lookup by resource id does not.
     */
    WirelessChargingTest(R.string.wireless_charging_title, "Wireless Charging", false),
    StereoSpeakerTest(R.string.speakerstereo_title, "Setreo Speaker Test", false),
    SpeakerLTest(R.string.speakerl_title, "Speaker L Test", false),
    SpeakerRTest(R.string.speakerr_title, "Speaker R Test", false),
    MicInputTest(R.string.micinput_title, "Mic Input Test", false),
    BuzzerTest(R.string.buzzer_title, "Buzzer Test", false),
    Mic1ToBluetoothLoop(R.string.mic1tobluetoothloop_title, "Mic1 To Bluetooth Test", false),
    Mic1ToPcLoop(R.string.mic1topcloop_title, "Mic1 To PC Test", false),
    FingerPrint(R.string.FingerPrint_title, "FingerPrint Test", false),
    SmartBezel(R.string.SmartBezel_title, "SmartBezel Test", false),
    ShowEthernet(R.string.Ethernet_title, "Ethernet Test", false),
    /**
     * RunAllTest and FactoryReset are the last two constants, so values() returns them after every
     * test item, in this order.
     */
    RunAllTest(R.string.runalltest_title, "Run All Test", false),
    FactoryReset(R.string.factoryreset_title, "Factory Reset", false)   ;


    /**
     * Enum constructors are implicitly private. This one only copies the three arguments and
     * leaves mTestTimes at its initializer value 0.
     */
    private FQCItemInformation(int ItemNameString, String ItemName, boolean isAuto) {
        mItemNameString = ItemNameString;
        mItemName = ItemName;
        mAuto = isAuto;
    }

    private String mItemName;
    private int mItemNameString;

    private boolean mAuto;
    /**
     * Neither final nor volatile. Reads and writes go straight to this one field of the shared
     * constant, with no locking around them.
     */
    private int mTestTimes = 0;

    public int getmTestTimes() {
        return mTestTimes;
    }

    public void setmTestTimes(int mTestTimes) {
        this.mTestTimes = mTestTimes;
    }

    public String getItemName() {
        return mItemName;
    }

    public int getItemNameString() {
        return mItemNameString;
    }

    /**
     * Returns the isAuto constructor argument. It is true for twelve entries, such as DTVTest,
     * RTCTest, SDTest, WifiTest and GPSTest, and false for the rest.
     */
    public boolean getTestMode() {
        return mAuto;
    }
}
