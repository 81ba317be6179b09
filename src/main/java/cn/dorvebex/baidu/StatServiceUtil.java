/*
 * Reports each event to Baidu Mobile Stat with a count of 1 and mirrors it to SensorsData under an
 * id prefixed "d_", so "home_view" is tracked as "d_home_view". The remain and attribute overloads
 * skip that prefix for ids listed in ACTION_REMAIN.
 */
package cn.dorvebex.baidu;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatServiceUtil {
    /**
     * This is a shared mutable ArrayList matched with case-sensitive equals. It is not
     * synchronized.
     */
    static List<String> ACTION_REMAIN = new ArrayList<>();
    public static void statService(Context context,String id,String event){
        StatService.onEvent(context, id, event, 1, null);
        sensorData(String.format("d_%s",id));
    }

    public static void statService(Context context,String id,String event,boolean remain){
        StatService.onEvent(context, id, event, 1, null);
        // With remain false, only Baidu receives the event.
        if (remain){
            if (ACTION_REMAIN.contains(id)) {
                sensorData(id);
            }else{
                sensorData(String.format("d_%s",id));
            }
        }
    }

    public static void statService(Context context,String id, String event, Map<String,String> attrs){
        StatService.onEvent(context, id, event, 1, attrs);


        if (ACTION_REMAIN.contains(id)){
            sensorData(id, attrs);
        }else {
            sensorData(String.format("d_%s",id), attrs);
        }
    }

    public static void sensorData(String id){
        SensorsDataAPI.sharedInstance().track(id,null);
    }

    public static void sensorData(String id, Map<String,String> attrs){
        // A null map sends nothing to SensorsData, so the attribute overload of statService
        // mirrors an event only when attributes are present.
        if (null != attrs) {
            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // An entry that fails is skipped, and the remaining entries are still tracked.
                    e.printStackTrace();
                }
            }
            SensorsDataAPI.sharedInstance().track(id, jsonObject);
        }
    }
}
