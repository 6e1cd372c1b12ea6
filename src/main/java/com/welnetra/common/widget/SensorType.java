/*
 * Lists the kinds of sensor data a chart can show, each with a display name, a unit label, x and y
 * scale factors and a format pattern. Most units and some names come from string resources through
 * BaseContext.instance while the enum initialises. That instance must therefore exist before
 * SensorType is first used, and the texts are fixed at that moment.
 */
package com.welnetra.common.widget;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

public enum SensorType {

    PM25("PM2.5", BaseContext.instance.getString(R.string.air_unit,"μg/m³"), 1, 1, "000"),
    CO2("CO2", BaseContext.instance.getString(R.string.air_unit,"ppm"), 1, 1, "0000"),
    /**
     * HCHO and TVOC use a y factor of 1000, so computeScore turns a stored reading of 50 into
     * 0.05.
     */
    HCHO("HCHO", BaseContext.instance.getString(R.string.air_unit,"mg/m³"), 1, 1000, "0.00"),
    TVOC("TVOC", BaseContext.instance.getString(R.string.air_unit,"mg/m³"), 1, 1000, "0.00"),
    TEMPERA(BaseContext.instance.getString(R.string.temperature), BaseContext.instance.getString(R.string.air_unit,"℃"), 1, 1, "-00"),
    HUMID(BaseContext.instance.getString(R.string.humidity), BaseContext.instance.getString(R.string.air_unit,"%"), 1, 1, "000"),
    WATER(BaseContext.instance.getString(R.string.water_purifier_water_day_use), BaseContext.instance.getString(R.string.air_unit,"L"), 1, 1, "000"),
    /**
     * The radar entries use literal texts, so they are not looked up through BaseContext.
     */
    RADAR_BREATH("呼吸状态", "频率/次", 1, 1, "000"),
    RADAR_BODY("运动体征", "频率/%", 1, 1, "000"),
    RADAR_SLEEP("睡眠状态", "%", 1, 1, "0"),
    ;
    private String typeName;
    private String typeUnit;//单位
    private float xUnitOffset;//X轴单位比例
    private float yUnitOffset;//Y轴单位比例
    private String dataType;//数据格式化

    SensorType(String typeName, String typeUnit, float xUnitOffset, float yUnitOffset, String dataType) {
        this.typeName = typeName;
        this.typeUnit = typeUnit;
        this.xUnitOffset = xUnitOffset;
        this.yUnitOffset = yUnitOffset;
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeUnit() {
        return typeUnit;
    }

    public float getXUnitOffset() {
        return xUnitOffset;
    }

    public float getYUnitOffset() {
        return yUnitOffset;
    }

    /**
     * Enum constants are shared singletons, so any setter changes the value for every user of that
     * type across the app.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeUnit(String typeUnit) {
        this.typeUnit = typeUnit;
    }

    public void setXUnitOffset(float xUnitOffset) {
        this.xUnitOffset = xUnitOffset;
    }

    public void setYUnitOffset(float yUnitOffset) {
        this.yUnitOffset = yUnitOffset;
    }
}
