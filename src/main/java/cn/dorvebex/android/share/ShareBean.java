/*
 * Serializable holder of the content for one share, filled by callers and read by ShareUtil to
 * build ShareSDK parameters.
 */
package cn.dorvebex.android.share;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public String imagePath;
    public Bitmap imageData;
    public Integer shareType;

    //微信小程序
    public String wxPath; // 页面路径
    public String wxUserName; // 小程序原始Id
    public int miniprogramType; //小程序版本 : 正式版为0，测试版为1，体验版为2

    public String site;
    public String siteUrl;

    public int sub_type;

    /**
     * The mini-program share method reads this path; the chat share method reads wxPath instead.
     */
    public String wxPathScene;//小程序页面路径
    public String wxScene;
    public ShareBean() {
    }
}
