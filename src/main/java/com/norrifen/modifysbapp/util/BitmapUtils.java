/*
 * Loads image files or in-memory bitmaps at a reduced size and shrinks their JPEG encoding, plus
 * small helpers that save a bitmap to external storage, format the current time and throttle
 * clicks. The file loaders first read only the dimensions. They derive a subsample factor from the
 * longer side or from a target box, then decode again with that factor. Several then pass the
 * result to compressBitmap, which re-encodes at falling JPEG quality until the bytes fit about 100
 * KB and decodes them back. The only shared state is the static last-click time used by the
 * throttle.
 */
package com.norrifen.modifysbapp.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

    //上次按键时间
    static long lastClickTime = 0;

    /**
     * 压缩图片至100K
     */
    @SuppressLint("NewApi")
    public static Bitmap compressBitmap(Bitmap image) {
        // The 100 KB limit applies to the JPEG bytes, not to the returned bitmap. Pixel dimensions
        // stay the same and only JPEG loss is added, because the result is decoded back from the
        // final encoding.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division means the loop stops once the size is below 101 KB; for example,
        // 102,900 bytes gives 100 and ends it. Quality steps through 100, 90, ... 0, so there are
        // at most eleven encodings, and if quality 0 is still too large that last encoding is
        // returned.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            // compress appends to the stream, so without reset the buffer would hold every attempt
            // back to back and the size test would grow with each try.
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 以40的质量压缩一次，返回原图
     */
    public static Bitmap compressPreview(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 40;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.decodeStream(isBm, null, null);
        return image;
    }

    /**
     * 读入图片，按720x1280采样后压缩
     */
    public static Bitmap loadScaledBitmap(String imagePath) {
        // Two passes share one Options object. The first, with inJustDecodeBounds, only fills
        // outWidth and outHeight and returns no bitmap; the second decodes pixels with the derived
        // inSampleSize. The RGB_565 and purgeable settings made here stay in effect for the second
        // pass.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // 也可以设置为更低一些的途化值
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        op.inPurgeable = true;
        op.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);

        op.inJustDecodeBounds = false;
        float maxWidth = 720f;
        float maxHeight = 1280f;
        // 图片原始尺寸
        int originalWidth = op.outWidth;
        int originalHeight = op.outHeight;
        int be = 1;
        // Only the longer side is checked against its limit. Square images are checked by height.
        if (originalWidth > originalHeight) {// 横向图片以宽度为基准
            if (originalWidth > maxWidth) {
                // Example: a 3000x2000 landscape image gives 3000 / 720 = 4.16, truncated to 4, so
                // it decodes at 750x500. The decoder rounds factors that aren't powers of two
                // down, so a factor of 3 acts as 2.
                be = (int) (op.outWidth / maxWidth);
            }
        } else {// 纵向图片以高度为基准
            if (originalHeight > maxHeight) {
                // A 1080x1920 portrait gives 1.5, truncated to 1, so it decodes at full size even
                // though 1920 exceeds 1280; halving only starts once a side is at least twice its
                // limit.
                be = (int) (op.outHeight / maxHeight);
            }
        }

        if (be <= 0) {
            be = 1;
        }
        op.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, op);

        // The sampled bitmap still goes through compressBitmap, so the returned image carries JPEG
        // loss.
        return compressBitmap(bitmap);
    }

    /**
     * 读入图片，按720x380采样后压缩
     */
    public static Bitmap loadScaledBitmapShort(String imagePath) {

        // Same two-pass scheme as loadScaledBitmap with a 720x380 limit. Here the decode settings
        // are applied after the bounds pass, which is enough because that pass reads no pixels.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);

        op.inJustDecodeBounds = false;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        op.inPurgeable = true;
        op.inInputShareable = true;
        float maxWidth = 720f;
        float maxHeight = 380f;
        // 图片原始尺寸
        int originalWidth = op.outWidth;
        int originalHeight = op.outHeight;
        int be = 1;
        if (originalWidth > originalHeight) {// 横向图片以宽度为基准
            if (originalWidth > maxWidth)
                be = (int) (op.outWidth / maxWidth);
        } else {// 纵向图片以高度为基准
            // The height limit is low: a 1080x1920 portrait gives 1920 / 380 = 5.05, truncated to
            // 5 and applied as 4, decoding at 270x480.
            if (originalHeight > maxHeight)
                be = (int) (op.outHeight / maxHeight);
        }

        if (be <= 0)
            be = 1;
        op.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(imagePath, op);

        return compressBitmap(bitmap);
    }


    /**
     * 读取图片的旋转角度
     */
    private static int readRotationDegrees(String path) {
        int degrees = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        }
        return degrees;
    }

    /**
     * 纠正旋转过的图片
     */
    private static Bitmap rotateBitmap(Bitmap src, int rotate) {
        Bitmap bitmap = null;
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            try {
                bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                        src.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                bitmap = src;
            }
            if (src != bitmap) {
                src.recycle();
            }
        }
        return bitmap;
    }

    /**
     * 按540x960采样读入图片
     */
    public static Bitmap loadBitmapFixed(String path) {
        // Unlike the other loaders, this one samples against both sides through
        // calculateInSampleSize and returns the decoded bitmap without JPEG re-encoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, 540, 960);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Expects options already filled by a bounds-only decode. Returns 1 when the image fits inside
     * the requested box; otherwise it returns the smaller of the two rounded ratios. For example,
     * 3000x4000 against 540x960 gives widthRatio round(5.56) = 6 and heightRatio round(4.17) = 4,
     * so 4 and a 750x1000 decode.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 压缩图片并降低分辨率
     */
    public static Bitmap compressAndDownscale(Bitmap bitmap) {
        // Encodes the bitmap once at quality 100, and if that exceeds 1024 KB re-encodes a single
        // time at 50 with no further check. Those bytes are then sampled with the same 720x380
        // limits as loadScaledBitmapShort and passed through compressBitmap, so the image is
        // JPEG-encoded at least twice.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            options = 50;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap image = BitmapFactory.decodeStream(isBm, null, op);
        op.inJustDecodeBounds = false;

        float maxWidth = 720f;
        float maxHeight = 380f;
        // 图片原始尺寸
        int originalWidth = op.outWidth;
        int originalHeight = op.outHeight;
        int be = 1;
        if (originalWidth > originalHeight) {// 横向图片以宽度为基准
            if (originalWidth > maxWidth)
                be = (int) (op.outWidth / maxWidth);
        } else {// 纵向图片以高度为基准
            if (originalHeight > maxHeight)
                be = (int) (op.outHeight / maxHeight);
        }

        if (be <= 0)
            be = 1;
        op.inSampleSize = be;

        // A fresh stream over the same bytes is needed because the bounds pass has already read
        // the first one to its end.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        image = BitmapFactory.decodeStream(isBm, null, op);

        return compressBitmap(image);
    }

    /**
     * 读入图片，并进行压缩
     */
    public static Bitmap loadBitmapSmall(String imagePath) {

        // Same two-pass sampling with a 480x800 limit. The sampled bitmap is returned directly,
        // with the default pixel config and no JPEG re-encoding.
        BitmapFactory.Options op = new BitmapFactory.Options();

		/*
		 * 设置为 true，图片不会被加载到内存，但可以获取到图片的基本信息就尺寸信息，Option中的outWidth，outHeight就可以得到图片的原始尺寸
		 */
        op.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);

        op.inJustDecodeBounds = false;
        float maxWidth = 480f;
        float maxHeight = 800f;
        // 图片原始尺寸
        int originalWidth = op.outWidth;
        int originalHeight = op.outHeight;
        int be = 1;
        if (originalWidth > originalHeight) {// 横向图片以宽度为基准
            if (originalWidth > maxWidth)
                be = (int) (op.outWidth / maxWidth);
        } else {// 纵向图片以高度为基准
            if (originalHeight > maxHeight)
                be = (int) (op.outHeight / maxHeight);
        }

        if (be <= 0)
            be = 1;
        op.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(imagePath, op);

        return bitmap;
    }

    /**
     * 保存图片至临时文件夹
     */
    public static File saveToTemp(String fileName, Bitmap bitmap) {
        // Creates the temp directory on first use; mkdir makes only that one level under the
        // external storage root.
        File tempfile = new File(Environment.getExternalStorageDirectory()
                + "/temp/");
        if (!tempfile.exists()) {
            tempfile.mkdir();
        }

        // An existing file with the same name is replaced, since FileOutputStream truncates by
        // default.
        File outpath = new File(Environment.getExternalStorageDirectory()
                + "/temp/" + fileName);
        BufferedOutputStream out = null;
        try {
            // 创建文件
            out = new BufferedOutputStream(
                    new FileOutputStream(outpath));
            // 写入文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned whether or not opening and writing succeeded; such errors are only
        // printed.
        return outpath;
    }

    /**
     * 返回当前日期
     */
    public static String currentTimeText() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Formats with minute precision in the default time zone, so two calls within the same
        // minute return the same text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = formatter.format(curDate);
        return date;
    }

    /**
     * 判断是否快速点击
     */
    public static boolean isClickAllowed() {
        // lastClickTime is static, so one window is shared by every caller. It is updated only
        // when a click is allowed, so denied taps don't push the window out: allowed at 0 ms,
        // denied at 500 and at exactly 1000, allowed at 1001.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
