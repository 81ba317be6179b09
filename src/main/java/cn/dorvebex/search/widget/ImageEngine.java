package cn.dorvebex.search.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loading strategy supplied by the caller so widgets do not depend on one image library.
 */
public interface ImageEngine {

    /**
     * 加载图片
     * @param context Context
     * @param uri Uri
     * @param imageView ImageView
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    /**
     * 加载gif图
     * @param context Context
     * @param uri Uri
     * @param imageView ImageView
     */
    void loadGif(Context context, Uri uri, ImageView imageView);

    /**
     * 加载gif图
     * @param context Context
     * @param uri Uri
     * @param imageView ImageView
     */
    void loadGifAsBitmap(Context context, Uri uri, ImageView imageView);

    /**
     * 缓存图片
     * @param context Context
     */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
