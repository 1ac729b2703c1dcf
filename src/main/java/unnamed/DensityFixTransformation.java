/*
 * A Glide bitmap transformation that resizes each decoded bitmap by its density divided by 320. It
 * ignores the requested output width and height, and bitmaps already at 320 pass through
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class DensityFixTransformation extends BitmapTransformation {
    public DensityFixTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool cache, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap result = bitmap;
        // Rescale bitmaps whose density is not xhdpi (320 dpi)
        if (result.getDensity() != 320) {
            // Example: a 200x100 bitmap at density 480 gives a scale of 1.5 and becomes 300x150;
            // the int casts truncate any fractional size.
            float scale = bitmap.getDensity() / 320F;
            result = Bitmap.createScaledBitmap(result,
                    (int) (result.getWidth() * scale),
                    (int) (result.getHeight() * scale), true);
        }
        return result;
    }

    @Override
    public String getId() {
        // Unique identifier for this transformation
        return "fixXHDPIDensity()";
    }
}
