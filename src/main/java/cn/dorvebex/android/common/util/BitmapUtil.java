/*
 * Decodes images at a power-of-two reduced size, writes JPEG copies into PathUtil's cache
 * directory, and draws views into bitmaps. compressImage relies on decodeBitmap to bound memory
 * before it re-encodes the image at the given quality.
 */
package cn.dorvebex.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.dorvebex.search.common.util.PathUtil;

/**
 * 图片工具
 */
public class BitmapUtil {
    // 压缩上传图片时的最长边目标尺寸
    private static final int COMPRESS_MAX_SIZE = 1280;

    /**
     * 压缩图片为 JPEG，写到缓存目录（由 ClearCacheService 定期清理）下的 destName，返回新文件路径
     */
    public static String compressImage(String srcPath, String destName, int quality) throws IOException {
        // Both bounds are 1280, so sides are only halved while they stay at or above 1280; the
        // result is not scaled to an exact size.
        Bitmap bitmap = decodeBitmap(srcPath, COMPRESS_MAX_SIZE, COMPRESS_MAX_SIZE);
        if (bitmap == null) {
            // decodeFile returns null for missing or undecodable files; this turns that into an
            // IOException, so callers have one failure path.
            throw new IOException("无法读取图片：" + srcPath);
        }
        File dest = new File(PathUtil.getCachePath(), destName);
        // try-with-resources closes the stream even if compress throws; an existing file named
        // destName is overwritten.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return dest.getAbsolutePath();
    }

    /**
     * 按目标宽高采样解码（结果不小于目标尺寸）；宽高未知（<= 0）时按原图解码
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; for an unreadable file they are negative, so the loop never runs.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while both halved sides still reach the target. Example:
            // 4000x3000 against 1280x1280 gives sample 2 (2000x1500); 4 would give 1000, which is
            // below 1280.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把 View 当前显示的内容画成图片（白底）；尚未布局的 View 得到 1x1 的白图
     */
    public static Bitmap viewTOBitmap(Context context, View view) {
        // createBitmap rejects zero sizes, hence the 1px minimum for views not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first makes transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
