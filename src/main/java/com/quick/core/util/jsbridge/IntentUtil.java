/*
 * Maps a web link to an in-app Router Intent, returning null when the link is not a network URL or
 * matches no known page. Host substrings pick one branch: user page, guide, task, or else
 * certification or drug detail. In each branch, regexes pull the ID from the path or query and
 * pass it to the route as extras. certifyFrom is passed on only by the certification route.
 */
package com.quick.core.util.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.chenenyu.router.Router;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentUtil {
    /**
     * Group 2 captures the numeric user ID, and the trailing lazy group lets any path or query
     * follow it.
     */
    private static final String pattern_user_detail = "^(http|https)://i.portal.example/user/(\\d+)(.*?)$";
    /**
     * Group 2 tells which kind of guide page it is, and group 3 holds its numeric ID.
     */
    private static final String pattern_guide = "^(http|https)://guide.portal.example/(guideline|guidelinesub)/(\\d+)(.*?)$";
    /**
     * Mobile form: group 2 is the numeric sub type and group 3 the ID.
     */
    private static final String pattern_guide_m = "^(http|https)://m.portal.example/guide/(\\d+)/(\\d+)(.*?)$";
    private static final String pattern_user_certify = "^(http|https|portal)://setting.portal.example/user/certify";
    private static final String pattern_user_certify_m = "^(http|https|portal)://m.portal.example/certify";
    /**
     * Group 2 lazily captures detailId up to the first '&', so a link where detailId is the last
     * parameter does not match.
     */
    private static final String pattern_drugs_detail = "^(http|https)://drugs.portal.example/mobile/drug_info.do\\?detailId=(.+?)&";

    /**
     * These three are compiled once for the certification and drug branches, while the user and
     * guide patterns are compiled again on every call.
     */
    private static Pattern p_user_certify = Pattern.compile(pattern_user_certify);
    private static Pattern p_user_certify_m = Pattern.compile(pattern_user_certify_m);
    private static Pattern p_drugs_detail = Pattern.compile(pattern_drugs_detail);


    /**
     * 根据url获得点击指向的页面
     */
    public static Intent getIntent4Url(Context context, String url, String certifyFrom) {
        Intent intent = null;
        // Anything other than an http or https URL yields null.
        if(!URLUtil.isNetworkUrl(url)) return intent; // 非网络地址不处理
        if(url.contains(".portal.example")) {
            if (url.contains("i.portal.example")) { // 个人中心
                Pattern pattern = Pattern.compile(pattern_user_detail);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    long userId = Long.parseLong(matcher.group(2));
                    if (userId > 0) {
                        intent = Router.build("user").with("userId", (int) userId).getIntent(context);
                    }
                }
            } else if (url.contains("guide.portal.example") || url.contains("m.portal.example/guide/")) { // 指南
                Pattern pattern = Pattern.compile(pattern_guide);
                Pattern patternM = Pattern.compile(pattern_guide_m);
                Matcher matcher = pattern.matcher(url);
                Matcher matcherM = patternM.matcher(url);
                int subType = 1;
                long guidelineId = 0, guidelineSubId = 0;
                // The mobile pattern is tried first; if neither pattern matches, both IDs stay 0
                // and no intent is built.
                if(matcherM.find()) { // m站
                    subType = Integer.parseInt(matcherM.group(2));
                    guidelineId = Long.parseLong(matcherM.group(3));
                } else if (matcher.find()) { // pc站
                    subType = "guidelinesub".equals(matcher.group(2))?2:1;
                    guidelineId = Long.parseLong(matcher.group(3));
                }
                // Sub type 1 keeps the ID as guidelineId; any other moves it to guidelineSubId.
                // For example, m.portal.example/guide/2/15 gives subType 2, guidelineSubId 15,
                // guidelineId 0 and "id" "15".
                if (subType == 1) {
                    guidelineSubId = 0;
                } else {
                    guidelineSubId = guidelineId;
                    guidelineId = 0;
                }
                if(guidelineId > 0 || guidelineSubId > 0) {
                    Bundle b = new Bundle();
                    b.putInt("sub_type", subType);
                    b.putLong("guideline_id", guidelineId);
                    b.putLong("guideline_sub_id", guidelineSubId);
                    b.putString("id", String.valueOf(guidelineId > 0 ? guidelineId : guidelineSubId));
                    intent = Router.build("guide_detail").with(b).getIntent(context);
                }
            } else if (url.contains("//task.portal.example/wx_task")) {
                intent = Router.build("gold_task").getIntent(context);
            } else {// 认证页或药品详情
                Matcher certifyMatcher = p_user_certify.matcher(url);
                Matcher certifyMobileMatcher = p_user_certify_m.matcher(url);
                Matcher drugsDetailMatcher = p_drugs_detail.matcher(url);
                // The URL-encoded forms also match, so a certify link nested as an encoded query
                // parameter still opens certification.
                if(certifyMobileMatcher.find() || certifyMatcher.find() || url.contains("setting.portal.example%2Fuser%2Fcertify")
                        || url.contains("m.portal.example%2Fcertify")) {
                    Bundle b = new Bundle();
                    b.putString("certify_from_spread", certifyFrom);
                    intent = Router.build("user_certify").with(b).getIntent(context);
                } else if (drugsDetailMatcher.find()) {
                    String detailId = drugsDetailMatcher.group(2);
                    Bundle b = new Bundle();
                    b.putString("id", detailId);
                    intent = Router.build("drugs_detail").with(b).getIntent(context);
                }
            }
        }
        // Stays null when no pattern in the chosen branch matched.
        return intent;
    }

}
