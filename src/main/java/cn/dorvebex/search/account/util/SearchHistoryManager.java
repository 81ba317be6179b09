/*
 * Keeps a per-key search history in SharedPreferences as indexed strings key+0, key+1 and so on,
 * with a count stored under key+"size". setSearchHistoryArray reads the list through
 * getSearchHistoryArray, drops entries equal to the new name, and appends it. It then trims the
 * oldest entry once there are more than ten and rewrites every index. clearItemHistory removes the
 * matching index entry, and clearSearchHistory wipes the whole preference file. Each method uses
 * one editor and commits synchronously.
 */
package cn.dorvebex.search.account.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户搜索历史管理类
 */
public class SearchHistoryManager {

    /**
     * 将string存入sharedpreferences
     * @param name
     * @param key
     * @param sp
     * @return boolean
     */
    public static boolean setSearchHistoryArray(String name,String key,SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        //获取已存入历史记录
        List<String> searchHistoryList = getSearchHistoryArray(key,sp);
        //如果新加记录和原历史记录重复则删除
        for (int i = 0; i < searchHistoryList.size(); i++) {
            if(searchHistoryList.get(i).equals(name)){
                editor.remove(key+i);
                editor.remove(searchHistoryList.get(i));
                searchHistoryList.remove(i);
            }
        }
        searchHistoryList.add(name);
        editor.putInt(key+"size", searchHistoryList.size());
        //判断增加后是否大于设置个数，如果大于则删除第一条历史纪录
        if(searchHistoryList.size() > 10) {
            // New names are appended, so index 0 is the oldest; eleven entries become ten, each
            // moved down one place before the rewrite.
            searchHistoryList.remove(0);
        }
        // Rewriting from index 0 keeps positions contiguous after duplicate removal and the trim.
        for(int i=0;i<searchHistoryList.size();i++){
            editor.remove(key+i);
            editor.remove(searchHistoryList.get(i));
            editor.putString(key+i,searchHistoryList.get(i));
        }
        return editor.commit();
    }


    /**
     * 获取全部历史纪录
     * @param key
     * @param sp
     * @return List
     */
    public static List<String> getSearchHistoryArray(String key,SharedPreferences sp) {
        List<String> list = new ArrayList<>();

        // With no stored count the loop never runs and the list is empty; missing indexes are
        // skipped, so the list can be shorter than size.
        int size = sp.getInt(key + "size", 0);
        for(int i=0;i<size;i++) {
            if (sp.getString(key+i, null) != null) {
                list.add(sp.getString(key+i, null));
            }
        }
        return list;
    }

    /**
     * 清除单条历史纪录
     * @param name
     * @param key
     * @param sp
     */
    public static void clearItemHistory(String name,String key,SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        List<String> searchHistoryList = getSearchHistoryArray(key,sp);
        for(int i=0;i<searchHistoryList.size();i++){
            if(searchHistoryList.get(i).equals(name)){
                // Checks only indexes 0 to 9 and removes the first one holding the name, leaving
                // the size count unchanged; readers skip the resulting gap.
                for(int j=0;j<10;j++){
                    if(sp.getString(key+j,"").equals(name)){
                        editor.remove(key+j);
                        editor.remove(name);
                        break;
                    }
                }
            }
        }
        editor.commit();
    }

    /**
     * 清除全部历史纪录
     * @param sp
     */
    public static void clearSearchHistory(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in sp, not only this key's history, so sp should hold nothing else.
        editor.clear();
        editor.commit();
    }

}
