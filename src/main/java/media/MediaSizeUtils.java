package media;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size conversions for picked media (Matisse's PhotoMetadataUtils.getSizeInMB).
 */
public final class MediaSizeUtils {
    private MediaSizeUtils() {
    }

    /** Bytes to megabytes (1024 * 1024), rounded half-up to one decimal: 1572864 gives 1.5. */
    public static float toMegabytes(long sizeInBytes) {
        return new BigDecimal(sizeInBytes).divide(new BigDecimal(1024 * 1024), 1, RoundingMode.HALF_UP).floatValue();
    }
}
