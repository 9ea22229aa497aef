/*
 * Helpers that turn files, MediaStore URIs, Glide's disk cache and base64 text into Bitmaps and
 * back, plus a few pixel transforms. Decoding either samples against the screen size held in
 * AppGlobals or opens a MediaStore URI found or created from a file path. The MediaStore helpers
 * query by the path column and insert a row when the file exists but is not indexed. The
 * transforms draw a mask shape into a new ARGB_8888 bitmap, then composite the source with SRC_IN
 * so only pixels inside the shape survive. Many helpers report failure as null.
 */
package com.calnelor.baselib.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 与Bitmap相关的工具类
 */
public class BitmapUtils {
    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽、高
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Each ratio is rounded and the smaller is used. Example: 4000x3000 with a request of
        // 1080x1920 gives widthRatio round(3.70) = 4 and heightRatio round(1.56) = 2, so
        // inSampleSize is 2. An image within both bounds keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算实际宽、高和请求宽、高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * 判断url对应的图片是否已有Glide缓存文件
     */
    public static boolean isCached(Context context, String url) {
        // Returns false both when no entry exists and when opening the cache throws IOException.
        return getGlideCacheFile(context, url) != null;
    }

    /**
     * 按屏幕尺寸计算压缩比例后解码图片
     */
    public static Bitmap decodeSampledFile(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decodeFile only fills outWidth and outHeight, so the sample size is chosen
        // before any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, AppGlobals.screenWidth, AppGlobals.screenHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 takes two bytes per pixel and has no alpha, halving memory against ARGB_8888;
        // dithering softens the reduced colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 根据文件路径直接返回bitmap
     */
    public static Bitmap decodeFromPath(String imagePath) {
        // Goes through MediaStore, so an existing but unindexed file gets a row inserted by
        // getImageUriFromPath.
        Uri uri = BitmapUtils.getImageUriFromPath(imagePath);
        return decodeUri(uri);
    }

    /**
     * 根据uri返回Bitmap
     */
    public static Bitmap decodeUri(Uri imageUri) {
        // Decodes at full size with no sampling. Any exception, including an unreadable URI, is
        // printed and turned into null.
        try {
            ParcelFileDescriptor parcelFileDescriptor = AppGlobals.appContext.getContentResolver()
                    .openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据图片的存储路径，返回图片的uri
     */
    public static Uri getImageUriFromPath(String path) {
        Uri uri = null;
        Cursor cursor = AppGlobals.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{path}, null);
        // The DATA column holds the file path, and the first matching row's _ID is appended to the
        // images collection URI. Otherwise an existing file is registered by inserting a row
        // holding only its path, and the URI from insert is returned. A missing file gives null.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (new File(path).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = AppGlobals.appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * 获取glide缓存的文件
     */
    public static File getGlideCacheFile(Context context, String url) {
        // Rebuilds the key from the URL with an empty signature and hashes it with
        // SafeKeyGenerator into the entry name. Only entries stored under that same key
        // computation are found.
        GlideUrl glideUrl = new GlideUrl(url);
        SignedCacheKey key = new SignedCacheKey(glideUrl, EmptySignature.obtain());
        final String safeKey = new SafeKeyGenerator().getSafeKey(key);
        final DiskLruCache diskLruCache;
        try {
            // Opens the cache in Glide's photo cache directory with app version 1, one value per
            // entry and a cap of 250 * 1024 * 1024 bytes. Value index 0 is that single cached
            // file.
            diskLruCache = DiskLruCache.open(Glide.getPhotoCacheDir(context), 1, 1, 250 * 1024 * 1024);
            DiskLruCache.Value value = diskLruCache.get(safeKey);
            if (value != null) {
                return value.getFile(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给Bitmap加上旋转45度的蒙版
     */
    public static Bitmap applyRotatedMask(Bitmap originBmp) {
        int width = originBmp.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, originBmp.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.setDensity(originBmp.getDensity());

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        canvas.translate(width / 2f, 0f); //位移到偏移的中心处
        canvas.rotate(45f);
        // The square's side is half the width divided by sin 45°, so its diagonal equals the
        // width. Example: width 200 gives side 141; rotated about (100, 0), its corners land near
        // (100, 0), (200, 100), (100, 200) and (0, 100), a diamond touching both side edges.
        int rotateMaskWidth = (int) ((width / 2) / Math.sin(Math.toRadians(45)));
        // The float drawRoundRect overload with radius 20 exists from API 21; older releases get
        // sharp corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0f, 0f, rotateMaskWidth, rotateMaskWidth, 20f, 20f, paint);
        } else {
            canvas.drawRect(0f, 0f, rotateMaskWidth, rotateMaskWidth, paint);
        }
        // SRC_IN keeps source pixels only where the red mask has alpha, so the red never shows.
        // The canvas is unrotated first so the picture is drawn upright at its origin.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.rotate(-45f);
        canvas.translate(-width / 2f, 0f);
        canvas.drawBitmap(originBmp, 0, 0, paint);
        return bmp;
    }

    /**
     * 获取指定视频的缩略图
     *
     * @param filePath 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        ContentResolver cr = AppGlobals.appContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.VideoColumns.DATA + "=? ", new String[]{filePath}, null);
        // Only a video already indexed by MediaStore yields a thumbnail; otherwise bitmap stays
        // null.
        if (cursor != null && cursor.moveToFirst()) {
            long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }

        if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Does the same lookup-or-insert as getImageUriFromPath, but against the video collection. An
     * indexed path returns its row URI, an existing unindexed file is inserted, and a missing file
     * gives null.
     */
    public static Uri getVideoUri(String videoPath) {
        Uri uri = null;
        ContentResolver cr = AppGlobals.appContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.VideoColumns.DATA + "=? ", new String[]{videoPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        } else if (new File(videoPath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, videoPath);
            uri = AppGlobals.appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * 根据bitmap自身大小进行宽高裁剪
     *
     * @param originBmp 需要裁剪的原图
     * @return 裁剪后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap originBmp, int maxCropSize) {
        Bitmap crop = originBmp;
        //bitmap长宽比大于5或者小于0.2的时候 不进行裁剪
        float longHeightScale = (float) originBmp.getWidth() / (float) originBmp.getHeight();
        // Images whose width/height ratio is 5 or more, or 0.2 or less, are returned as they are.
        // Otherwise the image is scaled to screen width, or to height maxCropSize when that would
        // be taller, keeping the aspect ratio; this can enlarge as well as shrink. Example:
        // 1000x2000 on a 1080-wide screen targets 1080x2160, and with maxCropSize 1500 it becomes
        // 750x1500.
        if (longHeightScale < 5 && longHeightScale > 0.2) {
            //长宽都要裁剪
            try {
                int targetWidth = AppGlobals.screenWidth;
                float originWidth = originBmp.getWidth();
                float originHeight = originBmp.getHeight();
                int targetHeight = (int) (targetWidth / originWidth * originHeight);
                if (maxCropSize < targetHeight) {
                    //最大的裁剪高度
                    int maxCropWidth = (int) (maxCropSize / originHeight * originWidth);
                    crop = Bitmap.createScaledBitmap(originBmp, maxCropWidth, maxCropSize, true);
                } else {
                    crop = Bitmap.createScaledBitmap(originBmp, targetWidth, targetHeight, true);
                }
            } catch (OutOfMemoryError e) {
                //内存溢出 返回原图
                return originBmp;
            }
        }
        return crop;
    }

    /** A picture sent as base64 text (a "data:image/...;base64," prefix allowed); null if it does not decode. */
    public static Bitmap stringToBitmap(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // indexOf gives -1 when there is no comma, so +1 keeps the whole string; with a data
            // URI prefix, everything up to the first comma is dropped. Bad base64 throws
            // IllegalArgumentException, which is caught. Valid base64 that is not an image makes
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The bitmap as PNG in base64 (no line breaks). */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String base64) {
        // Invalid base64 throws IllegalArgumentException to the caller.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        // Each side is rounded on its own: 100x50 at scale 0.333 gives 33x17.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** Writes the bitmap to the file as PNG. */
    public static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static Bitmap decodeFile(String path) {
        // A missing file, which raises FileNotFoundException, gives null, and so does content
        // BitmapFactory cannot decode.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bitmap as PNG to the file (a temporary file renamed into place, so readers never see half a file). */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Parent directories are created first so the temporary file can be opened.
            parent.mkdirs();
        }
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            part.delete();
            return false;
        }
        return part.renameTo(file);
    }

    /** A copy of the bitmap with its corners rounded by radius px; null stays null. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        android.graphics.RectF rect = new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clears to fully transparent so pixels outside the rounded rectangle stay empty after
        // SRC_IN; the black fill only supplies alpha. A radius of 0 yields a plain copy.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
