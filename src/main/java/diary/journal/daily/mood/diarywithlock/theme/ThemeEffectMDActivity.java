/*
 * Builds a background from a photo: the file is decoded near screen width, blurred, covered with a
 * translucent page-coloured layer and shown both in the view stack and in a theme preview. The
 * seek bars, mode buttons and colour pickers write the shared fields blurLevel, opacityLevel,
 * lightTheme, primaryColor, colorIndex and bgColor, then call updateLayer, updateBlur or
 * updatePreview to redraw. applyEffect copies those fields, renders the same effect on a larger
 * decode on a worker thread, saves it as a JPEG and posts back to the main thread to return the
 * result and finish.
 */
package diary.journal.daily.mood.diarywithlock.theme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.ButterKnife;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.ColorExtraMDView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

import app.util.UiUtils;
import editor.style.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Effect step of the custom theme background (ThemeGalleryMDActivity request 1003): blur and
 * opacity of a theme-coloured layer over the cropped photo, light or dark mode, an accent colour
 * (palette or custom) and a page colour taken from the photo. Extras in: "imagePath" (a new crop)
 * or "imagePathEdit" (the saved original), "imageThemeLight", "blur_image", "opacity_image",
 * "primary_color", "bg_color". applyEffect writes the effected JPEG next to the original and
 * returns "imagePath" (original), "imagePathEffected" and the same setting keys.
 */
public class ThemeEffectMDActivity extends BaseActivity {
    /** Blur radius range of sbBlur, in pixels of the 1/4-size working bitmap. */
    static final int MAX_BLUR = 25;
    /** Opacity of the theme-coloured layer when none was saved. */
    static final int DEFAULT_OPACITY = 25;

    public FrameLayout flImage;
    public ImageView ivBackImage;
    public ImageView ivThemeImage;
    public View ivThemeImageLayer;
    public ProgressBar progressBar;
    public AppCompatSeekBar sbOpacity;
    public AppCompatSeekBar sbBlur;
    public View parentView;
    public ThemeMDPreviewView previewView;
    public View light_select;
    public View dark_select;
    public ImageView preview_theme;
    public ColorPickerMDView mColorPickerBg;
    public ColorPickerMDView mColorPickerHl;
    public ColorExtraMDView colorExtraMDView;
    public View frColorExtraView;

    /**
     * Path the effect is built from; it is returned as-is in the result's "imagePath".
     */
    String imagePath;
    /**
     * Screen-width decode used for every preview; blurredBitmap is its blurred form, or this same
     * object when the blur is 0.
     */
    Bitmap sourceBitmap;
    Bitmap blurredBitmap;
    boolean lightTheme = true;
    int blurLevel;
    int opacityLevel;
    int primaryColor;
    int bgColor;
    /**
     * Position of primaryColor in the current mode's palette, 0 when the colour is not found or
     * custom; used to carry the accent over on a mode switch.
     */
    int colorIndex;
    /**
     * True while applyEffect's worker runs; it is cleared on the main thread when the worker posts
     * back.
     */
    boolean working = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_effect);
        setUnbinder(ButterKnife.bind(this));

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        if (imagePath == null) {
            imagePath = intent.getStringExtra("imagePathEdit");
        }
        lightTheme = intent.getBooleanExtra("imageThemeLight", true);
        // -1 marks a setting that was not passed in; it is replaced below by no blur and
        // DEFAULT_OPACITY.
        blurLevel = intent.getIntExtra("blur_image", -1);
        opacityLevel = intent.getIntExtra("opacity_image", -1);
        primaryColor = intent.getIntExtra("primary_color", 0);
        bgColor = intent.getIntExtra("bg_color", 0);
        if (blurLevel < 0) {
            blurLevel = 0;
        }
        if (opacityLevel < 0) {
            opacityLevel = DEFAULT_OPACITY;
        }
        // A path that can't be decoded gives null, and the screen closes without setting a result.
        sourceBitmap = imagePath != null ? decodeSampled(imagePath, getResources().getDisplayMetrics().widthPixels) : null;
        if (sourceBitmap == null) {
            finish();
            return;
        }
        // indexOf gives -1 for a colour not in the palette, which is clamped to 0.
        colorIndex = primaryColor != 0 ? Math.max(0, ColorPickerMDView.getPrimaryColors(this, lightTheme).indexOf(primaryColor)) : 0;
        ivBackImage.setImageBitmap(sourceBitmap);

        sbBlur.setMax(MAX_BLUR);
        sbBlur.setProgress(blurLevel);
        sbOpacity.setMax(100);
        sbOpacity.setProgress(opacityLevel);
        // Blurring is redone only when the thumb is released, while the opacity bar below
        // recolours only the layer view as it moves and rebuilds the preview bitmap on release.
        sbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateBlur();
            }
        });
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityLevel = progress;
                updateLayer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updatePreview();
            }
        });

        // Page colours offered are the photo's own main colours.
        mColorPickerBg.noTransparentItem = true;
        mColorPickerBg.adapter.setItems(extractColors(sourceBitmap, 8));
        mColorPickerBg.setSelectColor(bgColor != 0 ? bgColor : null);
        mColorPickerBg.setOnColorThemeSelectListener(new ColorPickerMDView.OnColorThemeSelectListener() {
            @Override
            public boolean canSelectTheme(Integer result, int index) {
                // A null choice is refused; otherwise the page colour is stored and both the layer
                // and the preview are redrawn before accepting.
                if (result == null) {
                    return false;
                }
                bgColor = result;
                updateLayer();
                updatePreview();
                return true;
            }
        });

        mColorPickerHl.noTransparentItem = false;
        mColorPickerHl.paletteVariant = 1;
        mColorPickerHl.refreshColors(lightTheme, true);
        mColorPickerHl.setDefaultColor(primaryColor != 0 ? primaryColor : UiUtils.getColorAttr(this, R.attr.gn));
        mColorPickerHl.setOnColorThemeSelectListener(new ColorPickerMDView.OnColorThemeSelectListener() {
            @Override
            public boolean canSelectTheme(Integer result, int index) {
                if (result == null) {
                    return false;
                }
                // Colour 0 opens the custom colour panel instead of selecting.
                if (result == 0) {
                    frColorExtraView.setVisibility(frColorExtraView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    return false;
                }
                primaryColor = result;
                // The palette position is looked up again in the current mode's palette so a later
                // mode switch can map this accent.
                colorIndex = Math.max(0, ColorPickerMDView.getPrimaryColors(ThemeEffectMDActivity.this, lightTheme).indexOf(result));
                updatePreview();
                return true;
            }
        });
        colorExtraMDView.setDefaultColor(primaryColor != 0 ? primaryColor : null);
        colorExtraMDView.setOnColorSelectListener(new ColorExtraMDView.OnColorSelectListener() {
            @Override
            public boolean canSelect(Integer color) {
                if (color == null) {
                    return false;
                }
                // A custom colour clears the palette's selection, and colorIndex 0 keeps
                // onThemeChooseClick from swapping it for a palette entry.
                mColorPickerHl.resetToTransparent();
                primaryColor = color;
                colorIndex = 0;
                frColorExtraView.setVisibility(View.GONE);
                updatePreview();
                return true;
            }
        });
        // Custom panel and spinner start hidden; updateBlur then builds the first blurred image
        // and preview from the settings read above.
        frColorExtraView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        updateModeViews();
        updateBlur();
    }

    /** Light or dark mode chosen from layout_light / layout_dark. */
    public void onThemeChooseClick(View view) {
        boolean light = view.getId() == R.id.layout_light;
        // Tapping the mode that is already active does nothing.
        if (light == lightTheme) {
            return;
        }
        lightTheme = light;
        // The accent keeps its palette position in the other mode's palette.
        if (primaryColor != 0 && colorIndex > 0) {
            primaryColor = ColorPickerMDView.getPrimaryColors(this, lightTheme).get(colorIndex);
        }
        mColorPickerHl.refreshColors(lightTheme, false);
        mColorPickerHl.setSelectColor(primaryColor != 0 ? primaryColor : null);
        updateModeViews();
        updateLayer();
        updatePreview();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /** Writes the effected image and returns it with the chosen settings. */
    public void applyEffect() {
        // working stops a second tap from starting another save while one is running.
        if (working || sourceBitmap == null) {
            return;
        }
        working = true;
        progressBar.setVisibility(View.VISIBLE);
        // Settings are copied into finals so the worker uses them as they were at the tap, even if
        // the controls change meanwhile.
        final String original = imagePath;
        final int blur = blurLevel;
        final int layerColor = layerColor();
        final int previewWidth = sourceBitmap.getWidth();
        final boolean light = lightTheme;
        final int opacity = opacityLevel;
        final int primary = primaryColor;
        final int bg = bgColor;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String effectedPath = null;
                try {
                    Bitmap full = decodeSampled(original, 0);
                    // The radius is scaled by full width over preview width so the saved image
                    // matches the preview: blur 10 with a 1080 px preview and a 2160 px full
                    // decode gives radius 20.
                    Bitmap effected = renderEffect(full, Math.round(blur * (float) full.getWidth() / previewWidth), layerColor);
                    File dir = new File(getFilesDir(), "theme");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File out = new File(dir, "effect_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        effected.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    effectedPath = out.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = effectedPath;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the finishing check so it never stays set; a
                        // closing activity gets no toast and no result.
                        working = false;
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // On failure a message is shown and the screen stays open for another try.
                        if (result == null) {
                            Toast.makeText(ThemeEffectMDActivity.this, R.string.lt_, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra("imagePath", original);
                        data.putExtra("imagePathEffected", result);
                        data.putExtra("imageThemeLight", light);
                        data.putExtra("blur_image", blur);
                        data.putExtra("opacity_image", opacity);
                        data.putExtra("primary_color", primary);
                        data.putExtra("bg_color", bg);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void updateModeViews() {
        light_select.setVisibility(lightTheme ? View.VISIBLE : View.INVISIBLE);
        dark_select.setVisibility(lightTheme ? View.INVISIBLE : View.VISIBLE);
    }

    /** The theme's page colour (or the chosen one) at the chosen opacity. */
    int layerColor() {
        // bgColor 0 means no page colour was chosen, so the light or dark default resource is
        // used.
        int base = bgColor != 0 ? bgColor : getResources().getColor(lightTheme ? R.color.j5 : R.color.dz);
        // Opacity 0 to 100 maps to alpha 0 to 255 over the colour's RGB: the default 25 gives
        // round(63.75) = 64, alpha 0x40.
        return (Math.round(opacityLevel * 2.55f) << 24) | (base & 0xFFFFFF);
    }

    void updateLayer() {
        // Only the overlay view's colour changes, so this is cheap enough to run on every opacity
        // bar move.
        ivThemeImageLayer.setBackgroundColor(layerColor());
    }

    void updateBlur() {
        // With blurLevel 0, blur returns sourceBitmap itself.
        blurredBitmap = blur(sourceBitmap, blurLevel);
        ivThemeImage.setImageBitmap(blurredBitmap);
        updateLayer();
        updatePreview();
    }

    void updatePreview() {
        previewView.setThemeWithBitmap(lightTheme, null, primaryColor);
        int page = bgColor != 0 ? bgColor : getResources().getColor(lightTheme ? R.color.j5 : R.color.dz);
        previewView.applyColors(page, colorIndex);
        // Radius 0 reuses the already blurred bitmap, so only the layer is drawn, onto a copy.
        preview_theme.setImageBitmap(renderEffect(blurredBitmap, 0, layerColor()));
    }

    /** The photo blurred by radius with the coloured layer drawn over it. */
    static Bitmap renderEffect(Bitmap source, int radius, int layerColor) {
        // blur can hand back the source itself, which may be immutable and is still shown on
        // screen, so the layer is drawn on a mutable ARGB_8888 copy.
        Bitmap result = blur(source, radius).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(layerColor);
        return result;
    }

    /** Box blur (three passes, close to a gaussian) on a quarter-size copy, scaled back up. */
    static Bitmap blur(Bitmap source, int radius) {
        // A radius of 0 or below returns the same bitmap, not a copy.
        if (radius <= 0) {
            return source;
        }
        // At quarter size each radius step spans about four source pixels and there are sixteen
        // times fewer pixels to process; max(1, ...) keeps images under 4 px valid.
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so after the loop the result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /** One running-sum box blur pass along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // Rows are lines of w pixels and columns lines of h pixels, both addressed through index.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // The window for position 0 covers -r to r, with positions outside the line clamped to
            // the edge pixel so borders repeat rather than fade.
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                // >>> keeps alpha positive; a signed shift would turn opaque pixels negative.
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            // Integer division truncates the average, which stays within 0 to 255 since the window
            // always holds exactly 2r+1 samples.
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // The window slides one step by adding the pixel entering at i+r+1 and dropping
                // the one leaving at i-r, both clamped, so each pixel costs the same whatever r
                // is.
                int add = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int sub = in[index(line, Math.max(0, i - r), w, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Row-major offset; for columns, line is x and i is y.
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * The photo's main colours, most frequent first: pixels of a 48px copy are grouped by their
     * top 3 bits per channel and each group gives its average colour.
     */
    static List<Integer> extractColors(Bitmap bitmap, int max) {
        // A 48x48 copy gives 2304 samples whatever the photo's size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
        int[] pixels = new int[48 * 48];
        small.getPixels(pixels, 0, 48, 0, 0, 48, 48);
        Map<Integer, long[]> groups = new HashMap<>();
        for (int c : pixels) {
            // The top 3 bits of red, green and blue form a 9-bit key, so at most 512 groups; alpha
            // is ignored. Opaque pure red 0xFFFF0000 gives key 7 << 6 = 448.
            int key = ((c >> 21) & 0x7) << 6 | ((c >> 13) & 0x7) << 3 | ((c >> 5) & 0x7);
            long[] sum = groups.get(key);
            if (sum == null) {
                sum = new long[4];
                groups.put(key, sum);
            }
            // sum holds the pixel count and then the red, green and blue totals, so dividing by
            // sum[0] gives the group's average colour.
            sum[0]++;
            sum[1] += Color.red(c);
            sum[2] += Color.green(c);
            sum[3] += Color.blue(c);
        }
        List<long[]> sorted = new ArrayList<>(groups.values());
        // Largest groups first; groups of equal count keep the HashMap's iteration order.
        sorted.sort((x, y) -> Long.compare(y[0], x[0]));
        List<Integer> colors = new ArrayList<>();
        for (long[] sum : sorted) {
            // Fewer than max colours come back when the photo has fewer groups.
            if (colors.size() >= max) {
                break;
            }
            colors.add(Color.rgb((int) (sum[1] / sum[0]), (int) (sum[2] / sum[0]), (int) (sum[3] / sum[0])));
        }
        return colors;
    }

    /** Decodes the file sampled down to about maxWidth (0: up to 2048 px wide). */
    static Bitmap decodeSampled(String path, int maxWidth) {
        if (maxWidth <= 0) {
            maxWidth = 2048;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size, without allocating pixels.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles while the halved width would still reach maxWidth, so the bitmap
        // stays at least maxWidth wide when the file is: 4000 px with maxWidth 1080 gives sample 2
        // and 2000 px, since 1000 < 1080.
        while (bounds.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
