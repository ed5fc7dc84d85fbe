package mime;

/**
 * MIME type checks for picked and stored media (Matisse's MimeType.isImage/isVideo/isGif).
 */
public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    public static boolean isImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isGifType(String mimeType) {
        return "image/gif".equals(mimeType);
    }
}
