package image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The last failure code of loading an image for the colour picker (0 when none has failed).
 */
public class ImageLoadStatus {
    public static final AtomicInteger status = new AtomicInteger(0);
}
