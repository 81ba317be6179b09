/*
 * Holds the summary figures for the task page, filled from one JSON object. A null object, or the
 * no-argument constructor, leaves every field at 0 or null.
 */
package cn.dorvebex.search.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @desc   成长值任务说明
 */
public class GoldTaskInfo implements Serializable {
    public int daily_task_get_maili;//已完成的每日必做任务麦粒
    public int daily_task_total_maili;//每日必做任务总麦粒
    public String daily_task_progress;//每日必做任务完成进度
    public String daily_task_tips;//每日必做任务提示
    public int advanced_task_total_maili;//进阶任务可获得麦粒总数
    public String advanced_task_tips;//进阶任务可获得麦粒总数 提示
    public int show_maili;
    public int daily_task_sum;//每日必做任务总数
    public int new_person_task_sum;//新手任务总数
    public int advanced_task_sum;//进阶任务总数

    public GoldTaskInfo() {

    }

    /**
     * Only the seven progress and tip fields are read here. daily_task_sum, new_person_task_sum
     * and advanced_task_sum are not touched and stay 0 after this constructor.
     */
    public GoldTaskInfo(JSONObject goldTaskJson) {
        if (goldTaskJson != null) {
            daily_task_get_maili = goldTaskJson.optInt("daily_task_get_maili");
            daily_task_total_maili = goldTaskJson.optInt("daily_task_total_maili");
            daily_task_progress = goldTaskJson.optString("daily_task_progress");
            daily_task_tips = goldTaskJson.optString("daily_task_tips");
            advanced_task_total_maili = goldTaskJson.optInt("advanced_task_total_maili");
            advanced_task_tips = goldTaskJson.optString("advanced_task_tips");
            show_maili = goldTaskJson.optInt("show_maili");
        }
    }
}
