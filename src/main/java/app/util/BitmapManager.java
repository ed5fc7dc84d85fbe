/*
 * Decodes images from files, content URIs, drawable resources and bundled assets into bitmaps
 * scaled to about the screen size. It keeps them in a shared in-memory LRU cache and either shows
 * them in ImageViews or hands them to Glide listeners. Each decoder first reads only the image
 * bounds, then picks a sample size, decodes for real and, for files and URIs, applies the image's
 * rotation. The load methods sit on top of the decoders. They check the cache under the path or
 * URI string, decode, retry with smaller target sizes when memory runs out, and store the result
 * when caching is asked for. loadImage, displayLocalImage and loadResourceOrFile try named
 * drawables, material assets, local files and, in some cases, a remote URL through Glide, each in
 * a fixed order.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import app.export.AnalyticsLogger;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapManager {

    /**
     * Set once by getInstance; volatile so that the double-checked lock in getInstance never hands
     * out a partly built object.
     */
    public static volatile BitmapManager instance;

    /**
     * Capacity is a tenth of the VM's maximum heap, counted in kilobytes to match sizeOf; a 256 MB
     * heap gives 262144 / 10 = 26214 KB. File paths, asset paths and URI strings all share this
     * one key space.
     */
    public LruCache<String, Bitmap> cache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024L) / 10);

    public class BitmapLruCache extends LruCache<String, Bitmap> {

        /**
         * The manager argument is not stored; only the capacity in kilobytes reaches LruCache.
         */
        public BitmapLruCache(BitmapManager bitmapManager, int i) {
            super(i);
        }

        @Override
        public int sizeOf(String str, Bitmap bitmap) {
            return (bitmap.isRecycled() ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()) / 1024;
        }
    }

    /**
     * Reads only the bounds from the stream and returns options ready for a second decode with the
     * chosen sample size, or null when the bounds are unreadable. This pass consumes the stream,
     * so callers must reopen or reset it before decoding. Example: a 4000 by 3000 image with
     * target 1080 halves to 2000 by 1500, which is too big, so the sample becomes 2. It then
     * halves to 1000 by 750, which fits, so 2 is returned. A target of zero or less keeps the
     * sample at 1.
     */
    public static BitmapFactory.Options decodeSampleOptions(InputStream inputStream, int i) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, new Rect(), options);
        int i2 = options.outWidth;
        int i3 = options.outHeight;
        if (i2 <= 0 || i3 <= 0) {
            return null;
        }
        int i4 = 1;
        if (i > 0) {
            // double the sample size until the halved bounds fit within the target size
            while (true) {
                i2 /= 2;
                i3 /= 2;
                if (i2 <= i && i3 <= i) {
                    break;
                }
                i4 *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i4;
        return options;
    }

    /**
     * Decodes a file so that its pixel count stays near the requested width and height. It uses
     * computeSampleSize rather than the halving loop the other decoders use; the first decode only
     * fills outWidth and outHeight.
     */
    public static Bitmap decodeSampledFile(String str, int i, int i2) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap decodeFile = BitmapFactory.decodeFile(str, options);
        if (decodeFile != null) {
            decodeFile.recycle();
        }
        options.inSampleSize = computeSampleSize(options, i, i2);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(str, options);
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises it one step at a
     * time until the decoded area is at most twice the requested area. Example: a 4000 wide, 3000
     * high image for 1000 by 800 gives ratios round(3.75) = 4 and 4, and 12000000 / 16 = 750000 is
     * within 1600000, so 4 is returned. Images already within both limits get 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int i, int i2) {
        int i3 = options.outHeight;
        int i4 = options.outWidth;
        if (i3 <= i2 && i4 <= i) {
            return 1;
        }
        int round = Math.round(((float) i3) / ((float) i2));
        int round2 = Math.round(((float) i4) / ((float) i));
        if (round >= round2) {
            round = round2;
        }
        // keep the decoded pixel count within twice the requested area
        while (((float) (i4 * i3)) / ((float) (round * round)) > ((float) (i * i2 * 2))) {
            round++;
        }
        return round;
    }

    /**
     * Builds an ARGB_8888 bitmap of the given size filled with the fixed color constant;
     * getMediaThumbnail uses it when a video frame cannot be loaded.
     */
    public static Bitmap createPlaceholder(int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        new Canvas(createBitmap).drawColor(-3355444);
        return createBitmap;
    }

    /**
     * The read outside the lock keeps later calls lock-free, and the second check inside the lock
     * stops two threads from each creating an instance.
     */
    public static BitmapManager getInstance() {
        if (instance == null) {
            synchronized (BitmapManager.class) {
                if (instance == null) {
                    instance = new BitmapManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true as soon as one file exists. An empty array gives false; a null array or a null
     * element throws.
     */
    public static boolean anyExists(File[] fArr) {
        for (File file : fArr) {
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a bitmap to a Glide listener as if Glide had loaded it. A non-null bitmap goes to
     * onResourceReady and null goes to onLoadFailed, with model, target and data source passed as
     * null and isFirstResource as true. A null listener means nothing is reported.
     */
    public static void notifyListener(Bitmap bitmap, com.bumptech.glide.request.RequestListener<Bitmap> listener) {
        if (listener != null) {
            if (bitmap != null) {
                listener.onResourceReady(bitmap, null, null, null, true);
            } else {
                listener.onLoadFailed(null, null, null, true);
            }
        }
    }

    /**
     * Grants the named package access to the URI with flag value 1 through the application
     * context; any exception is swallowed and reported as false.
     */
    public static boolean grantUriPermission2(String str, Uri uri) {
        try {
            MvpMDApp.getInstance().grantUriPermission(str, uri, 1);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Lets the app grant the URI to itself before reading it, as loadFromUri and getMediaThumbnail
     * do; those callers ignore the result.
     */
    public static boolean grantUriToSelf(Uri uri) {
        return grantUriPermission2(MvpMDApp.getInstance().getPackageName(), uri);
    }

    /**
     * Uses the same two-pass decode as decodeSampleOptions, but the height is halved only after a
     * failed check, so the test compares the next half of the height. A 4000 by 3000 drawable with
     * target 1080: width 2000 fails, so height becomes 1500 and the sample 2; then width 1000 and
     * 1500 / 2 = 750 both fit, so the sample stays 2. Null Resources or unreadable bounds give
     * null.
     */
    public final Bitmap decodeSampledResource(Resources resources, int i, int i2) {
        if (resources == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, i, options);
        int i3 = options.outWidth;
        int i4 = options.outHeight;
        if (i3 <= 0 || i4 <= 0) {
            return null;
        }
        int i5 = 1;
        if (i2 > 0) {
            while (true) {
                i3 /= 2;
                if (i3 <= i2 && i4 / 2 <= i2) {
                    break;
                }
                i4 /= 2;
                i5 *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i5;
        return BitmapFactory.decodeResource(resources, i, options);
    }

    /**
     * Opens the URI twice through the content resolver: once for the bounds pass in
     * decodeSampleOptions and once for the sampled decode. It then rotates the result by the angle
     * ViewUtils.getImageRotation reports. A missing file gives null. Out-of-memory errors are
     * rethrown after the stream is closed, so callers can retry at a smaller size.
     */
    public final Bitmap decodeSampledUri(Uri uri, int i) {
        InputStream openInputStream = null;
        Bitmap decodeStream;
        int imageRotation;
        try {
            openInputStream = MvpMDApp.getInstance().getContentResolver().openInputStream(uri);
            BitmapFactory.Options a = decodeSampleOptions(openInputStream, i);
            // A zero target returns null before any full decode, which is what ends the halving
            // retry loop in loadFromUri.
            if (i == 0) {
                BitmapUtils.closeStreamsSilently(openInputStream);
                return null;
            }
            Rect rect = new Rect();
            BitmapUtils.closeStreamsSilently(openInputStream);
            // the bounds pass consumed the stream, so open it again for the real decode
            openInputStream = MvpMDApp.getInstance().getContentResolver().openInputStream(uri);
            decodeStream = BitmapFactory.decodeStream(openInputStream, rect, a);
            imageRotation = ViewUtils.getImageRotation(uri);
            if (imageRotation == 0) {
                BitmapUtils.closeStreamsSilently(openInputStream);
                return decodeStream;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            BitmapUtils.closeStreamsSilently(openInputStream);
            return null;
        } catch (OutOfMemoryError e) {
            BitmapUtils.closeStreamsSilently(openInputStream);
            throw e;
        }
        // If rotation throws, the unrotated bitmap is still returned rather than nothing.
        Bitmap rotateBitmap;
        try {
            rotateBitmap = BitmapUtils.rotateBitmap(decodeStream, imageRotation);
        } catch (Exception e) {
            BitmapUtils.closeStreamsSilently(openInputStream);
            return decodeStream;
        }
        // A new bitmap was produced, so the source is recycled to free its pixels before the
        // rotated copy is returned; if recycling throws, the source is returned instead.
        if (rotateBitmap != decodeStream) {
            try {
                BitmapUtils.recycle(decodeStream);
            } catch (Exception e) {
                BitmapUtils.closeStreamsSilently(openInputStream);
                return decodeStream;
            }
            BitmapUtils.closeStreamsSilently(openInputStream);
            return rotateBitmap;
        }
        BitmapUtils.closeStreamsSilently(openInputStream);
        return decodeStream;
    }

    /**
     * Decodes from one stream in two passes and calls reset between them so the real decode starts
     * from the beginning; this needs a stream that supports reset. If reset fails, the trace is
     * printed and the second decode reads from wherever the stream was left. The sample size
     * follows the same halving rule as decodeSampledResource.
     */
    public final Bitmap decodeSampledStream(InputStream inputStream, int i) {
        if (inputStream == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect g = new Rect();
        BitmapFactory.decodeStream(inputStream, g, options);
        int i2 = options.outWidth;
        int i3 = options.outHeight;
        if (i2 <= 0 || i3 <= 0) {
            return null;
        }
        int i4 = 1;
        if (i > 0) {
            while (true) {
                i2 /= 2;
                if (i2 <= i && i3 / 2 <= i) {
                    break;
                }
                i3 /= 2;
                i4 *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i4;
        try {
            inputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(inputStream, g, options);
    }

    /**
     * Finds a bitmap for a name and reports it to the listener, trying in order: a drawable with
     * that name, a material asset ending in .webp, one ending in .png, the first existing file in
     * the array, and finally the remote URL in str2. The first source that matches is reported,
     * and later sources are not tried even if that decode returned null. An out-of-memory error
     * shows a toast, logs an analytics event and reports failure. When no source applies and str2
     * is blank, the listener is not called.
     */
    public void loadImage(Context context, String str, File[] fileArr, String str2, com.bumptech.glide.request.RequestListener<Bitmap> listener) {
        int identifier = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
        Bitmap bitmap = null;
        if (identifier != 0) {
            try {
                bitmap = loadResource(context, identifier);
            } catch (OutOfMemoryError unused) {
                ViewUtils.showToastSafe(context, R.string.sw);
                AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24755a - line 464");
            }
            notifyListener(bitmap, listener);
            return;
        }
        if (AssetListCache.getInstance().hasMaterial(str + ".webp")) {
            try {
                bitmap = loadAsset(context, "material" + File.separator + str + ".webp");
            } catch (OutOfMemoryError unused2) {
                ViewUtils.showToastSafe(context, R.string.sw);
                AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24755a - line 474");
            }
            notifyListener(bitmap, listener);
            return;
        }
        if (AssetListCache.getInstance().hasMaterial(str + ".png")) {
            try {
                bitmap = loadAsset(context, "material" + File.separator + str + ".png");
            } catch (OutOfMemoryError unused3) {
                ViewUtils.showToastSafe(context, R.string.sw);
                AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24755a - line 484");
            }
            notifyListener(bitmap, listener);
        } else if (fileArr != null && fileArr.length > 0 && anyExists(fileArr)) {
            // anyExists has already guaranteed a match, so this loop always reports from the first
            // existing file.
            for (File file : fileArr) {
                if (file.exists()) {
                    try {
                        bitmap = loadUriBitmap(context, Uri.fromFile(file), true);
                    } catch (OutOfMemoryError unused4) {
                        ViewUtils.showToastSafe(context, R.string.sw);
                        AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24755a - line 494");
                    }
                    notifyListener(bitmap, listener);
                    return;
                }
            }
        } else if (!UiUtils.isNullOrBlank(str2)) {
            // Sets no disk caching as the request manager's default options, then loads the URL as
            // a bitmap. The listener receives Glide's result directly, and submit starts the load
            // without a target view.
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE));
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
            requestBuilder.load(str2);
            requestBuilder.listener(listener);
            requestBuilder.submit();
        }
    }

    /**
     * Shows a local image and returns whether it found a source, trying in order: a drawable named
     * str, an existing file, the URI, then a material .webp or .png asset. It returns false only
     * when none of these applies, which is what lets displayImage fall back to a URL. A file or
     * URI whose decode yields null still counts as handled, and the view is then given a null
     * bitmap.
     */
    public final boolean displayLocalImage(Context context, String str, File file, Uri uri, ImageView imageView) {
        int identifier;
        if (UiUtils.isNullOrBlank(str)) {
            identifier = 0;
        } else {
            identifier = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
        }
        if (identifier != 0) {
            imageView.setImageResource(identifier);
        } else {
            Bitmap bitmap;
            if (file != null && file.exists()) {
                bitmap = loadBitmapFromPath(context, file.getAbsolutePath(), true);
            } else if (uri != null) {
                bitmap = loadUriBitmap(context, uri, true);
            } else {
                StringBuilder sb;
                // Material assets are looked up by file name in the asset list cache and loaded
                // from the material folder, with .webp taking precedence over .png.
                if (AssetListCache.getInstance().hasMaterial(str + ".webp")) {
                    sb = new StringBuilder();
                    sb.append("material");
                    sb.append(File.separator);
                    sb.append(str);
                    sb.append(".webp");
                } else {
                    if (!AssetListCache.getInstance().hasMaterial(str + ".png")) {
                        return false;
                    }
                    sb = new StringBuilder();
                    sb.append("material");
                    sb.append(File.separator);
                    sb.append(str);
                    sb.append(".png");
                }
                bitmap = loadAsset(context, sb.toString());
            }
            imageView.setImageBitmap(bitmap);
        }
        return true;
    }

    /**
     * Tries local sources first and, only when none was found, loads str2 into the view through
     * Glide. It uses the given options or, when those are null, options that skip the disk cache.
     * Returns true only when the URL load was started, so a successful local display returns
     * false.
     */
    public boolean displayImage(Context context, String str, File file, Uri uri, String str2, ImageView imageView, com.bumptech.glide.request.RequestOptions requestOptions) {
        if (!displayLocalImage(context, str, file, uri, imageView) && !UiUtils.isNullOrBlank(str2)) {
            com.bumptech.glide.request.RequestOptions options = requestOptions == null ? new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE) : requestOptions;
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(options);
            com.bumptech.glide.RequestBuilder<Drawable> k = requestManager.asDrawable();
            k.load(str2);
            k.into(imageView);
            return true;
        }
        return false;
    }

    /**
     * Same as displayImage with no URI, so the local order is drawable, file, then material asset,
     * all before the URL.
     */
    public boolean displayFileOrUrl(Context context, String str, File file, String str2, ImageView imageView, com.bumptech.glide.request.RequestOptions requestOptions) {
        return displayImage(context, str, file, null, str2, imageView, requestOptions);
    }

    /**
     * Null keys are skipped before LruCache sees them.
     */
    public void cacheBitmapByKey(String str, Bitmap bitmap) {
        if (str != null) {
            this.cache.put(str, bitmap);
        }
    }

    /**
     * Keys by the URI's string form, the same key getCachedUri reads.
     */
    public void cacheBitmapByUri(Uri uri, Bitmap bitmap) {
        if (uri != null) {
            this.cache.put(uri.toString(), bitmap);
        }
    }

    /**
     * Loads a file path at up to i pixels per side, using the cache when z is true; a recycled
     * cached bitmap counts as a miss. On an out-of-memory error it retries at half and then a
     * quarter of the size, logging analytics along the way, and a third out-of-memory error
     * propagates. Any other exception from the first decode gives null. Only a live, non-null
     * bitmap is cached.
     */
    public Bitmap loadBitmap(Context context, String str, int i, boolean z) {
        Bitmap bitmap;
        if (UiUtils.isNullOrBlank(str)) {
            return null;
        }
        if (!z || (bitmap = getInstance().getCached(str)) == null || bitmap.isRecycled()) {
            try {
                bitmap = decodeSampledPath(str, i);
            } catch (OutOfMemoryError unused) {
                if (context != null) {
                    AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24754a - line 194");
                }
                try {
                    bitmap = decodeSampledPath(str, i / 2);
                } catch (OutOfMemoryError unused2) {
                    bitmap = decodeSampledPath(str, i / 4);
                    if (context != null) {
                        AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24754a - line 201");
                    }
                }
            } catch (Exception e) {
                // an unreadable file yields no bitmap
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled() && z) {
                getInstance().cacheBitmapByKey(str, bitmap);
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Loads a media item's cover or thumbnail sized to the larger screen dimension.
     */
    public Bitmap getThumbnail(Context context, MediaInfo mediaInfo, boolean z) {
        return getCoverBitmap(mediaInfo, getMaxScreenDimension(context), z);
    }

    /**
     * Images go straight to loadFromUri. Videos are loaded as a bitmap through Glide, and get
     * blocks the calling thread until the load finishes. A failed load is replaced by a
     * placeholder three fifths as wide as it is tall, so i = 1920 gives 1152 by 1920. That
     * placeholder is also cached under the content URI when z is true.
     */
    public Bitmap getMediaThumbnail(MediaInfo mediaInfo, int i, boolean z) {
        Bitmap bitmap;
        if (mediaInfo == null || UiUtils.isNullOrBlank(mediaInfo.getContentUri())) {
            return null;
        }
        Uri parse = mediaInfo.parseContentUri();
        if (!mediaInfo.isVideo()) {
            return loadFromUri(parse, i, z);
        }
        if (!z || (bitmap = getInstance().getCachedUri(parse)) == null || bitmap.isRecycled()) {
            grantUriToSelf(parse);
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(MvpMDApp.getInstance()).asBitmap();
            requestBuilder.load(parse);
            Bitmap bitmap2 = null;
            try {
                bitmap2 = (Bitmap) requestBuilder.submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap2 == null) {
                bitmap2 = createPlaceholder((i * 3) / 5, i);
            }
            if (bitmap2 != null && !bitmap2.isRecycled() && z) {
                getInstance().cacheBitmapByUri(parse, bitmap2);
            }
            return bitmap2;
        }
        return bitmap;
    }

    /**
     * Loads a URI sized to the larger screen dimension.
     */
    public Bitmap loadUriBitmap(Context context, Uri uri, boolean z) {
        return loadFromUri(uri, getMaxScreenDimension(context), z);
    }

    /**
     * Returns a live cached bitmap when z is true and decodes otherwise. URIs that point into the
     * app's asset folder have their prefix stripped and go to decodeAsset, which uses the cache
     * under the asset path whatever z is. Other URIs are granted to the app and decoded with
     * decodeSampledUri.
     */
    public Bitmap loadFromUri(Uri uri, int i, boolean z) {
        Bitmap bitmap;
        if (uri == null) {
            return null;
        }
        if (!z || (bitmap = getInstance().getCachedUri(uri)) == null || bitmap.isRecycled()) {
            String uri2 = uri.toString();
            if (uri2.startsWith("file:///android_asset/")) {
                return decodeAsset(MvpMDApp.getInstance(), uri2.replace("file:///android_asset/", ""), i, true);
            }
            Bitmap bitmap2 = null;
            try {
                grantUriToSelf(uri);
                bitmap2 = decodeSampledUri(uri, i);
            } catch (OutOfMemoryError unused) {
                // retry at ever smaller sizes until the decode fits in memory
                while (true) {
                    // Each failed attempt halves the target. Starting from 1080, the tries are
                    // 540, 270, 135, 67, 33, 16, 8, 4, 2, 1 and then 0, where decodeSampledUri
                    // returns null and the loop ends.
                    i /= 2;
                    try {
                        bitmap2 = decodeSampledUri(uri, i);
                        break;
                    } catch (OutOfMemoryError unused2) {
                    }
                }
            } catch (Exception e) {
                // an unreadable uri yields no bitmap
            }
            if (bitmap2 != null && !bitmap2.isRecycled() && z) {
                getInstance().cacheBitmapByUri(uri, bitmap2);
            }
            return bitmap2;
        }
        return bitmap;
    }

    /**
     * Returns the bitmap for a key, or null for a null key or a miss; a hit also marks the entry
     * as recently used in the LRU order.
     */
    public Bitmap getCached(String str) {
        if (str != null) {
            return (Bitmap) this.cache.get(str);
        }
        return null;
    }

    /**
     * Prefers the item's cover URI and falls back to the media thumbnail when there is no cover or
     * the cover fails to decode.
     */
    public Bitmap getCoverBitmap(MediaInfo mediaInfo, int i, boolean z) {
        if (mediaInfo == null) {
            return null;
        }
        Bitmap bitmap = null;
        Uri parseCoverUri = mediaInfo.parseCoverUri();
        if (parseCoverUri != null) {
            bitmap = loadFromUri(parseCoverUri, i, z);
        }
        if (bitmap == null) {
            return getMediaThumbnail(mediaInfo, i, z);
        }
        return bitmap;
    }

    /**
     * Loads a file path sized to the larger screen dimension.
     */
    public Bitmap loadBitmapFromPath(Context context, String str, boolean z) {
        return loadBitmap(context, str, getMaxScreenDimension(context), z);
    }

    /**
     * Decodes a file path with the same halving sample rule as decodeSampledResource, then turns
     * the bitmap upright by its EXIF rotation. When a rotation is applied, the unrotated source is
     * recycled and the rotated copy is returned. Blank paths and files whose bounds cannot be read
     * give null.
     */
    public final Bitmap decodeSampledPath(String str, int i) {
        if (UiUtils.isNullOrBlank(str)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        int i2 = options.outWidth;
        int i3 = options.outHeight;
        if (i2 <= 0 || i3 <= 0) {
            return null;
        }
        int i4 = 1;
        if (i > 0) {
            while (true) {
                i2 /= 2;
                if (i2 <= i && i3 / 2 <= i) {
                    break;
                }
                i3 /= 2;
                i4 *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i4;
        Bitmap decodeFile = BitmapFactory.decodeFile(str, options);
        int rotation = ViewUtils.getExifRotationFromPath(str);
        if (rotation == 0) {
            return decodeFile;
        }
        Bitmap rotateBitmap = BitmapUtils.rotateBitmap(decodeFile, rotation);
        BitmapUtils.recycle(decodeFile);
        return rotateBitmap;
    }

    /**
     * Reads the entry that cacheBitmapByUri stored under the URI's string form.
     */
    public Bitmap getCachedUri(Uri uri) {
        if (uri != null) {
            return (Bitmap) this.cache.get(uri.toString());
        }
        return null;
    }

    /**
     * Takes the larger of the display's width and height in pixels, so portrait and landscape give
     * the same target; 1080 by 2400 gives 2400. A null context falls back to the application.
     */
    public int getMaxScreenDimension(Context context) {
        if (context == null) {
            context = MvpMDApp.getInstance();
        }
        return Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public Bitmap loadResource(Context context, int i) {
        return decodeResource(context, i, getMaxScreenDimension(context));
    }

    /**
     * Decodes a drawable at up to i2 pixels per side, retrying at half and then a quarter of the
     * size on out-of-memory errors and logging analytics events; a third failure propagates. A
     * null context or Resources, or any other exception from the first decode, gives null.
     */
    public Bitmap decodeResource(Context context, int i, int i2) {
        if (context == null || context.getResources() == null) {
            return null;
        }
        Resources resources = context.getResources();
        try {
            return decodeSampledResource(resources, i, i2);
        } catch (OutOfMemoryError unused) {
            AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24739a - line 72");
            Bitmap bitmap;
            try {
                bitmap = decodeSampledResource(resources, i, i2 / 2);
            } catch (OutOfMemoryError unused2) {
                bitmap = decodeSampledResource(resources, i, i2 / 4);
                AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24739a - line 79");
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads an asset path sized to the larger screen dimension, with caching on.
     */
    public Bitmap loadAsset(Context context, String str) {
        return loadAsset(context, str, true);
    }

    /**
     * Decodes an asset by path, returning a live cached copy first when z is true. On an
     * out-of-memory error the stream is rewound and decoded at half, then a quarter, of the size,
     * and the stream is closed in every case. A null context, a blank path or an asset that cannot
     * be opened gives null.
     */
    public Bitmap decodeAsset(Context context, String str, int i, boolean z) {
        Bitmap bitmap = null;
        if (context != null && !UiUtils.isNullOrBlank(str)) {
            if (z) {
                Bitmap cached = getInstance().getCached(str);
                if (cached != null && !cached.isRecycled()) {
                    return cached;
                }
            }
            InputStream inputStream;
            try {
                inputStream = context.getAssets().open(str);
            } catch (IOException e) {
                e.printStackTrace();
                inputStream = null;
            }
            if (inputStream == null) {
                return null;
            }
            try {
                bitmap = decodeSampledStream(inputStream, i);
            } catch (OutOfMemoryError unused) {
                try {
                    rewindStream(inputStream);
                    bitmap = decodeSampledStream(inputStream, i / 2);
                } catch (OutOfMemoryError unused2) {
                    rewindStream(inputStream);
                    bitmap = decodeSampledStream(inputStream, i / 4);
                }
            } catch (Exception e) {
                // an unreadable asset yields no bitmap
            } finally {
                BitmapUtils.closeStreamsSilently(inputStream);
            }
            if (bitmap != null && !bitmap.isRecycled() && z) {
                getInstance().cacheBitmapByKey(str, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Moves the stream back for a retry decode; a failed reset is only printed, and the stream
     * stays where it was.
     */
    private static void rewindStream(InputStream inputStream) {
        try {
            inputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the asset sized to the larger screen dimension.
     */
    public Bitmap loadAsset(Context context, String str, boolean z) {
        return decodeAsset(context, str, getMaxScreenDimension(context), z);
    }

    /**
     * Returns a bitmap for a name instead of reporting it. It tries a drawable, then existing
     * files, then material .webp and .png assets; unlike loadImage, files come before assets and
     * there is no URL fallback. If any file exists, assets are not tried even when every file
     * fails. Out-of-memory errors show a toast and give null, and the resource and asset branches
     * each log one analytics event labelled with the branch.
     */
    public Bitmap loadResourceOrFile(Context context, String str, File[] fileArr) {
        int identifier = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
        String line;
        if (identifier != 0) {
            try {
                return loadResource(context, identifier);
            } catch (OutOfMemoryError unused) {
                ViewUtils.showToastSafe(context, R.string.sw);
                line = "mo24755a - line 538";
            }
        } else {
            if (fileArr != null && fileArr.length > 0 && anyExists(fileArr)) {
                // An out-of-memory error on one file moves on to the next existing file instead of
                // giving up.
                for (File file : fileArr) {
                    if (file.exists()) {
                        try {
                            return loadUriBitmap(context, Uri.fromFile(file), true);
                        } catch (OutOfMemoryError unused4) {
                            ViewUtils.showToastSafe(context, R.string.sw);
                            AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", "mo24755a - line 574");
                        }
                    }
                }
                return null;
            }
            if (AssetListCache.getInstance().hasMaterial(str + ".webp")) {
                try {
                    return loadAsset(context, "material" + File.separator + str + ".webp");
                } catch (OutOfMemoryError unused2) {
                    ViewUtils.showToastSafe(context, R.string.sw);
                    line = "mo24755a - line 548";
                }
            } else {
                if (!AssetListCache.getInstance().hasMaterial(str + ".png")) {
                    return null;
                }
                try {
                    return loadAsset(context, "material" + File.separator + str + ".png");
                } catch (OutOfMemoryError unused3) {
                    ViewUtils.showToastSafe(context, R.string.sw);
                    line = "mo24755a - line 559";
                }
            }
        }
        // Reached only after an out-of-memory error in the resource or asset branches, each of
        // which has set its label.
        AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BitmapManager", line);
        return null;
    }
}
