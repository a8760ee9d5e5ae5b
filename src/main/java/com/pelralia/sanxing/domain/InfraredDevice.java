/*
 * Holds one infrared-controlled device. It carries identity and placement values, sync bookkeeping
 * ints, air-conditioner style state, and per-key control strings for TV, heater and floor-heating
 * remotes. Instances come from the thirteen-argument constructor, from the empty constructor plus
 * setters, or in bulk from fromJson, which turns each element of a JSON object's "list" array into
 * a new device. To pass between Android components the object is a Parcelable: writeToParcel and
 * CREATOR share one fixed order of thirteen identity values followed by ten heater and
 * floor-heating strings. Any field outside that order starts at its Java default on the receiving
 * side.
 */
package com.pelralia.sanxing.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外类设备是包含的属性
 */
public class InfraredDevice implements Parcelable{
    
    /**
     * Plain int codes 1 to 4. Nothing in this class checks them: setType accepts any int, and
     * fromJson copies whatever the JSON "type" key holds, or 0 when the key is absent.
     */
    public static final int TYPE_SWITCH = 1;//个性化开关
    public static final int TYPE_DIMMER = 2;//调光器
    public static final int TYPE_CURTAIN = 3;//窗帘
    public static final int TYPE_THERMOSTAT = 4;//温控器
    
    /**
     * Filled by the full constructor and written first to the parcel, but fromJson never sets it,
     * so every parsed device keeps id 0.
     */
    private int id;                             //id
    /**
     * Read from the JSON key "macAddress" in fromJson. optString gives an empty string rather than
     * null when that key is missing.
     */
    private String mac;                         //mac地址
    private String addressCode;                 //地址码
    /**
     * Not parcelled and not set by fromJson. It starts false, and only setIsOpen changes it, so a
     * copy rebuilt from a Parcel always reads false.
     */
    private boolean isOpen = false;                  //是否开启
    /**
     * A selection flag independent of the checked field further down. Neither flag is parcelled,
     * so both come back false after unparcelling.
     */
    private boolean isCheckBoxChecked = false;       //checkbox是否被选中
    private String name;                        //备注名称
    private String imageName;                   //图片名称
    /**
     * fromJson reads it with optInt, so devices whose JSON lacks "orderNumber" all share the value
     * 0.
     */
    private int orderNumber;                    //排序值
    /**
     * Written as the fifth parcel value, an int between imageName and addressCode, and read from
     * the JSON key "deviceId".
     */
    private int deviceId;                       //deviceId
    
    /**
     * The only long field. fromJson reads it with optLong and stores 0 when the key is absent; it
     * is not parcelled, so a rebuilt copy also reads 0.
     */
    private long lastOperation;                 //最后操作时间
    /**
     * operationType, isDeleted and isSynch are ints rather than booleans, are set only through
     * their setters, and are never written to the parcel.
     */
    private int operationType;                  //操作类型
    private int isDeleted;                      //是否被删除
    private int isSynch;                        //是否同步
    
    /**
     * fromJson fills this from the JSON key "brand", not "infraredBrands".
     */
    private String infraredBrands;              //红外品牌
    /**
     * fromJson fills this from the JSON key "series".
     */
    private String infraredLabel;               //红外型号
    /**
     * No JSON key maps to this field, so fromJson leaves it null; only the constructor or
     * setInfraredLocation fills it.
     */
    private String infraredLocation;            //红外所在的位置
    /**
     * Parcelled as an int right after the location string. fromJson does not set it, so parsed
     * devices hold 0.
     */
    private int infraredKeySquency;             //红外控制编码中控制的控制位
    /**
     * fromJson fills this from the JSON key "fid". It is the twelfth parcel value and the last
     * string before intelligentMatching.
     */
    private String infraredFormatId;            //遥控器品牌的id
    /**
     * Not part of the parcel order, so a type read by fromJson is 0 again on a copy rebuilt
     * through CREATOR.
     */
    private int type;                           //该设备具体分类
    
    /**
     * switchs, mode, temperature, windspeed and swing are plain ints whose setters store any value
     * without a range check. None of them is parcelled or filled by fromJson.
     */
    private int switchs;//开关
    private int mode;//模式
    private int temperature;//温度
    private int windspeed;//风速
    private int swing;//风向
    /**智能配对辅助*/
    private String tele_control_single_data;//遥控单条数据
    /**
     * An int flag that is the constructor's last argument and the thirteenth parcel value.
     * fromJson does not set it.
     */
    private int intelligentMatching;//启用智能配对
    /**
     * tele_control_single_data, this field and tele_control_data below are not parcelled, and
     * fromJson does not fill them.
     */
    private String tele_control_power_data;//遥控电源键数据
    private String tele_control_data;//遥控所有数据
    /**遥控辅助*/
    private String tv_home_data;//电视home按钮
    /**
     * The twenty-one tv_ key strings, from tv_home_data above down to tv_ok_data, exist only in
     * memory. writeToParcel and fromJson never touch them, so each starts null on a new or rebuilt
     * instance.
     */
    private String tv_menu_data;//电视menu按钮
    private String tv_sound_data;//电视声道按钮
    private String tv_power_data;//电视power按钮
    private String tv_one_data;//电视1按钮
    private String tv_two_data;//电视2按钮
    private String tv_three_data;//电视3按钮
    private String tv_four_data;//电视4按钮
    private String tv_five_data;//电视5按钮
    private String tv_six_data;//电视6按钮
    private String tv_seven_data;//电视7按钮
    private String tv_eight_data;//电视8按钮
    private String tv_nine_data;//电视9按钮
    private String tv_plus_data;//电视plus按钮
    private String tv_zero_data;//电视0按钮
    private String tv_alter_data;//电视alter按钮
    private String tv_voladd_data;//电视音量按钮
    private String tv_volplus_data;//电视音量按钮
    private String tv_chadd_data;//电视频道按钮
    private String tv_chplus_data;//电视频道按钮
    private String tv_ok_data;//电视ok按钮
    
    /**取暖器*/
    private String power_data;
    /**
     * power_data above and hum_data are the first two of the ten strings that writeToParcel sends
     * after intelligentMatching. CREATOR assigns them back straight into these fields.
     */
    private String hum_data;
    private String immediate_heating_data;//立即取暖
    private String fast_heat_capacity_data;//快速热容
    private String add_temperature_data;//升高温度
    private String reduce_temperature_data;//降低温度
    /**地暖*/
    private String heating_choose_data;//模式选择
    private String peak_valley_price_data;//峰谷电价
    private String time_setting_data;//时间调节
    private String order_timer_data;//定时/预约
    
    /**
     * Leaves every field at its default. fromJson builds each list entry this way and then fills
     * only the keys it knows.
     */
    public InfraredDevice() {
    }
    
    /**
     * CREATOR passes parcel reads to this constructor by position. Reordering or retyping any
     * parameter therefore needs the same change to the first thirteen writes in writeToParcel, or
     * every later value is read into the wrong field.
     */
    public InfraredDevice(int id ,String mac,String name,String imageName,int deviceId,String addressCode,int orderNumber,String infraredBrands,
            String infraredLabel,String infraredLocation,int infraredKeySquency,String infraredFormatId,int intelligentMatching){
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.imageName = imageName;
        this.deviceId = deviceId;
        this.addressCode = addressCode;
        this.orderNumber = orderNumber;
        this.infraredBrands = infraredBrands;
        this.infraredLabel = infraredLabel;
        this.infraredLocation = infraredLocation;
        this.infraredKeySquency = infraredKeySquency;
        this.infraredFormatId = infraredFormatId;
        this.intelligentMatching = intelligentMatching;
    }

    public int getSwing() {
        return swing;
    }

    public void setSwing(int swing) {
        this.swing = swing;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    
    
    public int getSwitchs() {
        return switchs;
    }

    public void setSwitchs(int switchs) {
        this.switchs = switchs;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getWindspeed() {
        return windspeed;
    }

    public void setWindspeed(int windspeed) {
        this.windspeed = windspeed;
    }   

    public String getTele_control_single_data() {
        return tele_control_single_data;
    }

    public void setTele_control_single_data(String tele_control_single_data) {
        this.tele_control_single_data = tele_control_single_data;
    }    

    public int getIntelligentMatching() {
        return intelligentMatching;
    }

    public void setIntelligentMatching(int intelligentMatching) {
        this.intelligentMatching = intelligentMatching;
    }

    public String getTele_control_power_data() {
        return tele_control_power_data;
    }

    public void setTele_control_power_data(String tele_control_power_data) {
        this.tele_control_power_data = tele_control_power_data;
    }

    public String getTele_control_data() {
        return tele_control_data;
    }

    public void setTele_control_data(String tele_control_data) {
        this.tele_control_data = tele_control_data;
    }

    

    public String getTv_home_data() {
        return tv_home_data;
    }

    public void setTv_home_data(String tv_home_data) {
        this.tv_home_data = tv_home_data;
    }

    public String getTv_menu_data() {
        return tv_menu_data;
    }

    public void setTv_menu_data(String tv_menu_data) {
        this.tv_menu_data = tv_menu_data;
    }

    public String getTv_sound_data() {
        return tv_sound_data;
    }

    public void setTv_sound_data(String tv_sound_data) {
        this.tv_sound_data = tv_sound_data;
    }

    public String getTv_power_data() {
        return tv_power_data;
    }

    public void setTv_power_data(String tv_power_data) {
        this.tv_power_data = tv_power_data;
    }

    public String getTv_one_data() {
        return tv_one_data;
    }

    public void setTv_one_data(String tv_one_data) {
        this.tv_one_data = tv_one_data;
    }

    public String getTv_two_data() {
        return tv_two_data;
    }

    public void setTv_two_data(String tv_two_data) {
        this.tv_two_data = tv_two_data;
    }

    public String getTv_three_data() {
        return tv_three_data;
    }

    public void setTv_three_data(String tv_three_data) {
        this.tv_three_data = tv_three_data;
    }

    public String getTv_four_data() {
        return tv_four_data;
    }

    public void setTv_four_data(String tv_four_data) {
        this.tv_four_data = tv_four_data;
    }

    public String getTv_five_data() {
        return tv_five_data;
    }

    public void setTv_five_data(String tv_five_data) {
        this.tv_five_data = tv_five_data;
    }

    public String getTv_six_data() {
        return tv_six_data;
    }

    public void setTv_six_data(String tv_six_data) {
        this.tv_six_data = tv_six_data;
    }

    public String getTv_seven_data() {
        return tv_seven_data;
    }

    public void setTv_seven_data(String tv_seven_data) {
        this.tv_seven_data = tv_seven_data;
    }

    public String getTv_eight_data() {
        return tv_eight_data;
    }

    public void setTv_eight_data(String tv_eight_data) {
        this.tv_eight_data = tv_eight_data;
    }

    public String getTv_nine_data() {
        return tv_nine_data;
    }

    public void setTv_nine_data(String tv_nine_data) {
        this.tv_nine_data = tv_nine_data;
    }

    public String getTv_plus_data() {
        return tv_plus_data;
    }

    public void setTv_plus_data(String tv_plus_data) {
        this.tv_plus_data = tv_plus_data;
    }

    public String getTv_zero_data() {
        return tv_zero_data;
    }

    public void setTv_zero_data(String tv_zero_data) {
        this.tv_zero_data = tv_zero_data;
    }

    public String getTv_alter_data() {
        return tv_alter_data;
    }

    public void setTv_alter_data(String tv_alter_data) {
        this.tv_alter_data = tv_alter_data;
    }

    public String getTv_voladd_data() {
        return tv_voladd_data;
    }

    public void setTv_voladd_data(String tv_voladd_data) {
        this.tv_voladd_data = tv_voladd_data;
    }

    public String getTv_volplus_data() {
        return tv_volplus_data;
    }

    public void setTv_volplus_data(String tv_volplus_data) {
        this.tv_volplus_data = tv_volplus_data;
    }

    public String getTv_chadd_data() {
        return tv_chadd_data;
    }

    public void setTv_chadd_data(String tv_chadd_data) {
        this.tv_chadd_data = tv_chadd_data;
    }

    public String getTv_chplus_data() {
        return tv_chplus_data;
    }

    public void setTv_chplus_data(String tv_chplus_data) {
        this.tv_chplus_data = tv_chplus_data;
    }

    public String getTv_ok_data() {
        return tv_ok_data;
    }

    public void setTv_ok_data(String tv_ok_data) {
        this.tv_ok_data = tv_ok_data;
    }

    public String getPower_data() {
        return power_data;
    }

    public void setPower_data(String power_data) {
        this.power_data = power_data;
    }

    public String getHum_data() {
        return hum_data;
    }

    public void setHum_data(String hum_data) {
        this.hum_data = hum_data;
    }

    public String getImmediate_heating_data() {
        return immediate_heating_data;
    }

    public void setImmediate_heating_data(String immediate_heating_data) {
        this.immediate_heating_data = immediate_heating_data;
    }

    public String getFast_heat_capacity_data() {
        return fast_heat_capacity_data;
    }

    public void setFast_heat_capacity_data(String fast_heat_capacity_data) {
        this.fast_heat_capacity_data = fast_heat_capacity_data;
    }

    public String getAdd_temperature_data() {
        return add_temperature_data;
    }

    public void setAdd_temperature_data(String add_temperature_data) {
        this.add_temperature_data = add_temperature_data;
    }

    public String getReduce_temperature_data() {
        return reduce_temperature_data;
    }

    public void setReduce_temperature_data(String reduce_temperature_data) {
        this.reduce_temperature_data = reduce_temperature_data;
    }

    public String getHeating_choose_data() {
        return heating_choose_data;
    }

    public void setHeating_choose_data(String heating_choose_data) {
        this.heating_choose_data = heating_choose_data;
    }

    public String getPeak_valley_price_data() {
        return peak_valley_price_data;
    }

    public void setPeak_valley_price_data(String peak_valley_price_data) {
        this.peak_valley_price_data = peak_valley_price_data;
    }

    public String getTime_setting_data() {
        return time_setting_data;
    }

    public void setTime_setting_data(String time_setting_data) {
        this.time_setting_data = time_setting_data;
    }

    public String getOrder_timer_data() {
        return order_timer_data;
    }

    public void setOrder_timer_data(String order_timer_data) {
        this.order_timer_data = order_timer_data;
    }             
    
    public String getInfraredFormatId() {
        return infraredFormatId;
    }

    public void setInfraredFormatId(String infraredFormatId) {
        this.infraredFormatId = infraredFormatId;
    }
    
    public int getInfraredKeySquency() {
        return infraredKeySquency;
    }

    public void setInfraredKeySquency(int infraredKeySquency) {
        this.infraredKeySquency = infraredKeySquency;
    }
    
    
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the in-memory flag only; see the field for why it is false after unparcelling.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
    
    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
    
    public String getInfraredBrands() {
        return infraredBrands;
    }

    public void setInfraredBrands(String infraredBrands) {
        this.infraredBrands = infraredBrands;
    }

    public String getInfraredLabel() {
        return infraredLabel;
    }

    public void setInfraredLabel(String infraredLabel) {
        this.infraredLabel = infraredLabel;
    }
    
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfraredLocation() {
        return infraredLocation;
    }

    public void setInfraredLocation(String infraredLocation) {
        this.infraredLocation = infraredLocation;
    }
    
    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getImageName() {
        return imageName;
    }
    
    public boolean getIsCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setIsCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public long getLastOperation() {
        return lastOperation;
    }

    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
    
    public int getIsSynch() {
        return isSynch;
    }

    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Kept apart from isCheckBoxChecked. The class never syncs the two, and setChecked affects
     * only this one.
     */
    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Android finds this public static field by its name to rebuild instances from a Parcel, so it
     * must stay named CREATOR.
     */
    public static final Parcelable.Creator<InfraredDevice> CREATOR = new Creator<InfraredDevice>() {
        @Override
        public InfraredDevice createFromParcel(Parcel source) {
            // Java evaluates arguments left to right. Each read therefore fills the constructor
            // parameter at the same position: id, mac, name, imageName, deviceId, addressCode,
            // orderNumber, brands, label, location, key sequence, format id, intelligent matching.
            // The key data written after them are read back in the same order.
            InfraredDevice device = new InfraredDevice(source.readInt(),source.readString(),source.readString(),
                    source.readString(),source.readInt(),source.readString(),source.readInt(),
                    source.readString(),source.readString(),source.readString(),source.readInt(),source.readString(),
                    source.readInt());
            // No constructor parameter exists for these ten strings, so they are assigned straight
            // into the private fields. The nested anonymous class can reach those fields.
            device.power_data = source.readString();
            device.hum_data = source.readString();
            device.immediate_heating_data = source.readString();
            device.fast_heat_capacity_data = source.readString();
            device.add_temperature_data = source.readString();
            device.reduce_temperature_data = source.readString();
            device.heating_choose_data = source.readString();
            device.peak_valley_price_data = source.readString();
            device.time_setting_data = source.readString();
            device.order_timer_data = source.readString();
            return device;
        }
        @Override
        public InfraredDevice[] newArray(int size) {
            return new InfraredDevice[size];
        }
    };

    /**
     * The first thirteen writes follow the constructor's parameters in the same order, then the
     * key data that CREATOR reads after them. Fields never written here come back at their
     * defaults after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match, in type and position, the read CREATOR performs. For
        // example, writing mac before id would make the first readInt consume string data.
        dest.writeInt(id);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(imageName);
        dest.writeInt(deviceId);
        dest.writeString(addressCode);
        dest.writeInt(orderNumber);
        dest.writeString(infraredBrands);
        dest.writeString(infraredLabel);
        dest.writeString(infraredLocation);
        dest.writeInt(infraredKeySquency);
        dest.writeString(infraredFormatId);
        
        // Written as an int to match the last readInt in the constructor call. Writing it as a
        // string would shift every later read by one value.
        dest.writeInt(intelligentMatching);
        // Parcel's writeString accepts null and readString returns null for it, so unset key
        // strings round-trip as null.
        dest.writeString(power_data);
        dest.writeString(hum_data);
        dest.writeString(immediate_heating_data);
        dest.writeString(fast_heat_capacity_data);
        dest.writeString(add_temperature_data);
        dest.writeString(reduce_temperature_data);
        dest.writeString(heating_choose_data);
        dest.writeString(peak_valley_price_data);
        dest.writeString(time_setting_data);
        dest.writeString(order_timer_data);
    }
        
    /**
     * Used only by the error log in fromJson.
     */
    private static final String TAG = "InfraredDevice";
    
    /**
     * Returns a new list and never null. The list is empty when StringUtil.isEmptyJson reports the
     * text empty, when the text does not parse as a JSON object, or when it has no "list" array.
     * For example, {"list":[{"macAddress":"AB","deviceId":5}]} yields one device with mac "AB" and
     * deviceId 5, empty strings for the other string keys, 0 for the other numbers, and id and
     * location left at their defaults.
     */
    public static List<InfraredDevice> fromJson(String json) {
        List<InfraredDevice> list = new ArrayList<InfraredDevice>();
        if (!StringUtil.isEmptyJson(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // optJSONArray gives null when "list" is missing or is not an array, so
                // {"list":{}} also ends with an empty result.
                JSONArray ja = jsonObj.optJSONArray("list");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        // getJSONObject throws if an element is not an object. The catch then ends
                        // the loop, but devices added before that element stay in the returned
                        // list.
                        JSONObject jo = ja.getJSONObject(i);
                        InfraredDevice infraredDevice = new InfraredDevice();
                        // JSON key names differ from field names here and below: "macAddress"
                        // fills mac and "deviceName" fills name.
                        infraredDevice.setMac(jo.optString("macAddress"));
                        infraredDevice.setAddressCode(jo.optString("addressCode"));
                        infraredDevice.setDeviceId(jo.optInt("deviceId"));

                        // "brand", "series" and "fid" fill the brand, label and format id fields.
                        infraredDevice.setInfraredBrands(jo.optString("brand"));
                        infraredDevice.setInfraredLabel(jo.optString("series"));
                        infraredDevice.setInfraredFormatId(jo.optString("fid"));

                        infraredDevice.setName(jo.optString("deviceName"));
                        infraredDevice.setImageName(jo.optString("imageName"));
                        infraredDevice.setOrderNumber(jo.optInt("orderNumber"));
                        infraredDevice.setLastOperation(jo.optLong("lastOperation"));
                        // Only fromJson fills type from input data; the parcel path does not carry
                        // it.
                        infraredDevice.setType(jo.optInt("type"));
                        list.add(infraredDevice);
                    }
                }
            } catch (JSONException ex) {
                // The error is logged and not rethrown, so a caller gets the same kind of list for
                // bad input as for an empty array.
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
        return list;
    }
}
