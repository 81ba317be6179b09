/*
 * Splits a task response into three lists of GoldTask, one for each of the arrays
 * "new_person_task", "daily_task" and "advanced_task". Each array is walked in order and every
 * element is turned into a GoldTask, so a list keeps the server's order. A missing or non-array
 * key leaves its list empty.
 */
package cn.dorvebex.search.account.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 医友 成长值 任务
 */

public class GoldTaskType implements Serializable {

    public ArrayList<GoldTask> new_person_task;//新手任务
    public ArrayList<GoldTask> daily_task;//每日必做任务
    public ArrayList<GoldTask> advanced_task;//进阶任务

    public GoldTaskType(JSONObject goldJson) {
        // The lists are created before the null check, so none of the three is ever null, even
        // when goldJson is null.
        new_person_task = new ArrayList<>();
        daily_task = new ArrayList<>();
        advanced_task = new ArrayList<>();
        if (goldJson != null) {
            //新人必做任务
            JSONArray newPersonArray = goldJson.optJSONArray("new_person_task");
            // A null or empty array adds nothing. The length check only skips a loop that would
            // not run anyway.
            if (null != newPersonArray && newPersonArray.length() > 0) {
                for (int i = 0; i < newPersonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and
                    // GoldTask(null) still yields an all-default task that gets added. For
                    // example, [{...}, "x", {...}] produces three entries, and the middle one has
                    // task_id 0 and null strings.
                    JSONObject newPersonJson = newPersonArray.optJSONObject(i);
                    GoldTask newPerson = new GoldTask(newPersonJson);
                    new_person_task.add(newPerson);
                }
            }

            JSONArray dailyArray = goldJson.optJSONArray("daily_task");
            if (null != dailyArray && dailyArray.length() > 0) {
                for (int i = 0; i < dailyArray.length(); i++) {
                    JSONObject dailyArrayJson = dailyArray.optJSONObject(i);
                    GoldTask daily = new GoldTask(dailyArrayJson);
                    daily_task.add(daily);
                }
            }

            JSONArray advancedArray = goldJson.optJSONArray("advanced_task");
            if (null != advancedArray && advancedArray.length() > 0) {
                for (int i = 0; i < advancedArray.length(); i++) {
                    JSONObject advancedJson = advancedArray.optJSONObject(i);
                    GoldTask advanced = new GoldTask(advancedJson);
                    advanced_task.add(advanced);
                }
            }
        }
    }


}
