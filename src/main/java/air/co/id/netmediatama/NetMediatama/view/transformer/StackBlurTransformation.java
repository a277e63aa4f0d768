package air.co.id.netmediatama.NetMediatama.view.transformer;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image by the given radius. A stack blur weighs each
 * neighbour less the farther it lies, up to the radius; those triangular weights are two box
 * blurs of half the radius run one after the other, in each direction.
 */
public class StackBlurTransformation implements Transformation {

    private int radius;

    public StackBlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];

        source.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int pass = 0; pass < 2; pass++) {
            // Each call blurs the rows and writes them turned a quarter, so the second call
            // blurs the columns and turns the image back.
            boxBlur(pixels, buffer, width, height, radius / 2);
            boxBlur(buffer, pixels, height, width, radius / 2);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();

        return result;
    }

    /**
     * Averages every pixel of each row with the r pixels on either side (the edge pixel repeats
     * past the ends) and writes row y of in as column y of out.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r) {
        int size = 2 * r + 1;

        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, green = 0, blue = 0;

            for (int i = -r; i <= r; i++) {
                int pixel = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += pixel >>> 24;
                red += (pixel >> 16) & 0xff;
                green += (pixel >> 8) & 0xff;
                blue += pixel & 0xff;
            }

            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / size) << 24 | (red / size) << 16 | (green / size) << 8 | blue / size;

                // Slide the window one pixel to the right.
                int pixelIn = in[row + Math.min(x + r + 1, width - 1)];
                int pixelOut = in[row + Math.max(x - r, 0)];
                a += (pixelIn >>> 24) - (pixelOut >>> 24);
                red += ((pixelIn >> 16) & 0xff) - ((pixelOut >> 16) & 0xff);
                green += ((pixelIn >> 8) & 0xff) - ((pixelOut >> 8) & 0xff);
                blue += (pixelIn & 0xff) - (pixelOut & 0xff);
            }
        }
    }

    @Override
    public String key() {
        return "StackBlurTransformation(radius=" + radius + ")";
    }
}
