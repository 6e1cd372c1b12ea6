/*
 * Holds one set of sensor readings as strings, each tagged with a @Field name, and turns them into
 * chart values. computeRate derives a horizontal value from logData: an hour taken from
 * dash-separated text for the water type, or an HHMM time for the others. computeScore picks the
 * reading that matches the SensorType, scales it by that type's y factor, and relates it to
 * endTime and a range.
 */
package com.welnetra.common.widget;

import com.norbenia.projectframe.annotation.Field;

public class SensorData {
    @Field("sensor_pm25")
    private String pm25;
    @Field("sensor_co2")
    private String co2;
    @Field("sensor_hcho")
    private String hcho;
    @Field("sensor_voc")
    private String voc;
    @Field("sensor_t")
    private String temperature;
    @Field("sensor_h")
    private String humidity;
    @Field("water_cnt")
    private String waterCount;
    @Field("log_x")
    private String logData;

    @Field("radar_breath")
    private String radarBreath;
    @Field("radar_body_value")
    private String radarBody;//体动
    @Field("radar_sleep_check")
    private String radarSleep;
    @Field("date")
    private String date;

    public String getDate() {
        return date;
    }

    public String getHcho() {
        return hcho;
    }

    public String getLogData() {
        return logData;
    }

    /**
     * 频率
     * @param extraTime     额外的时间 单位小时
     * @param beginHour     开始的时间 单位小时
     */
    public float computeRate(int extraTime, int beginHour,SensorType sensorType){
        float rate = 0F;
        if(sensorType==SensorType.WATER){
            //饮水机
            String[] split = logData.split("-");
            String onLineHour="0";
            if(split.length>=3){
                onLineHour = split[2];
            }else if(split.length==2){
                onLineHour = split[1];
            }
            // Example: onLineHour 15, beginHour 9, x factor 1 and extraTime 24 give |15 - 9| / 24
            // = 0.25.
            rate = Math.abs(Integer.parseInt(onLineHour) / sensorType.getXUnitOffset() - beginHour / sensorType.getXUnitOffset()) / extraTime;
        }else {
            // 前两位为小时，后两位为分钟
            String logData_H = logData.substring(0,2);
            String logData_M = logData.substring(2,4);
            // Example: "0630" gives (6 + 30/60) / 4 = 1.625. logData needs at least four digit
            // characters, and extraTime and beginHour are not used here.
            rate = (Integer.parseInt(logData_H)+(Integer.parseInt(logData_M)/60f))/4f;
        }
        return rate;
    }

    /**
     * 计算比例
     * @param sensorType    设备数据类型
     */
    public float computeScore(float ranger,int extraTime,float endTime, SensorType sensorType) {
        // The range is spread over extraTime before it divides the difference below.
        ranger /= extraTime;
        float score = 0F;
        float yDiffer = 0F;
        switch (sensorType) {
            case PM25:
                yDiffer = Integer.parseInt(pm25) / sensorType.getYUnitOffset();
                break;
            case CO2:
                yDiffer = Integer.parseInt(co2) / sensorType.getYUnitOffset();
                break;
            case HCHO:
                yDiffer = Integer.parseInt(hcho) / sensorType.getYUnitOffset();
                break;
            case TVOC:
                yDiffer = Integer.parseInt(voc) / sensorType.getYUnitOffset();
                break;
            case TEMPERA:
                yDiffer = Integer.parseInt(temperature) / sensorType.getYUnitOffset();
                break;
            case HUMID:
                yDiffer = Integer.parseInt(humidity) / sensorType.getYUnitOffset();
                break;
            case WATER:
                yDiffer = Integer.parseInt(waterCount) / sensorType.getYUnitOffset();
                break;
            case RADAR_BODY:
                yDiffer = Integer.parseInt(radarBody) / sensorType.getYUnitOffset();
                break;
            case RADAR_BREATH:
                yDiffer = Integer.parseInt(radarBreath) / sensorType.getYUnitOffset();
                break;
            case RADAR_SLEEP:
                yDiffer = Integer.parseInt(radarSleep) / sensorType.getYUnitOffset();
                break;
            default:
                yDiffer = Integer.parseInt(pm25) / sensorType.getYUnitOffset();
                break;
        }
        // A zero reading returns 0 at once, before endTime is scaled.
        if(yDiffer==0){
            return score;
        }
        endTime/= sensorType.getYUnitOffset();
        // Example: HCHO "50" with y factor 1000 is 0.05; endTime 0, ranger 2 and extraTime 1 give
        // 0.05 / 2 = 0.025. Readings go through parseInt, so each must be a whole-number string.
        score = Math.abs(yDiffer - endTime)/ranger;
        return score;
    }
}
