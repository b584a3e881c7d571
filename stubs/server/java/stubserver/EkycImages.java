package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Image measures of the eKYC stand-in: decoding, crops, grayscale thumbnails and their comparison. */
final class EkycImages {

    private EkycImages() {
    }

    /** The picture in JPEG (or any format ImageIO reads) bytes, or null when they are no picture. */
    static BufferedImage decode(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] jpeg(BufferedImage image) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    /** The part of the picture inside the rectangle, clipped to the picture; null when nothing is left. */
    static BufferedImage crop(BufferedImage image, int x, int y, int w, int h) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(image.getWidth(), x + w);
        int bottom = Math.min(image.getHeight(), y + h);
        return right - left < 2 || bottom - top < 2 ? null : image.getSubimage(left, top, right - left, bottom - top);
    }

    /** A copy with the rectangle painted black. */
    static BufferedImage mask(BufferedImage image, int x, int y, int w, int h) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setColor(Color.BLACK);
        g.fillRect(x, y, w, h);
        g.dispose();
        return copy;
    }

    /** Luminance thumbnail of w x h cells, each the mean of the pixels it covers. */
    static double[] thumbnail(BufferedImage image, int w, int h) {
        return thumbnail(luminance(image), image.getWidth(), 0, 0, image.getWidth(), image.getHeight(), w, h);
    }

    /** The luminance of each pixel, row by row. */
    static float[] luminance(BufferedImage image) {
        int iw = image.getWidth();
        int[] rgb = image.getRGB(0, 0, iw, image.getHeight(), null, 0, iw);
        float[] luma = new float[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            luma[i] = 0.299f * (rgb[i] >> 16 & 0xff) + 0.587f * (rgb[i] >> 8 & 0xff) + 0.114f * (rgb[i] & 0xff);
        }
        return luma;
    }

    /** Thumbnail of the rectangle (x, y, rw, rh) of a luminance picture iw pixels wide. */
    static double[] thumbnail(float[] luma, int iw, int x, int y, int rw, int rh, int w, int h) {
        double[] sum = new double[w * h];
        int[] count = new int[w * h];
        for (int py = 0; py < rh; py++) {
            int row = (y + py) * iw + x;
            int cy = Math.min(h - 1, py * h / rh) * w;
            for (int px = 0; px < rw; px++) {
                int cell = cy + Math.min(w - 1, px * w / rw);
                sum[cell] += luma[row + px];
                count[cell]++;
            }
        }
        for (int i = 0; i < sum.length; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        }
        return sum;
    }

    /**
     * The best correlation of a w x h thumbnail with windows of the given aspect (width / height)
     * in the middle of the picture: heights 60 to 95% of its shorter side, moved up to 6% of that
     * side each way.
     */
    static double bestMatch(double[] thumb, int w, int h, double aspect, BufferedImage picture) {
        float[] luma = luminance(picture);
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int side = Math.min(pw, ph);
        double best = 0;
        for (double scale = 0.60; scale <= 0.951; scale += 0.05) {
            int wh = (int) (scale * side);
            int ww = Math.min(pw, (int) Math.round(wh * aspect));
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    int x = (pw - ww) / 2 + dx * side * 3 / 100;
                    int y = (ph - wh) / 2 + dy * side * 3 / 100;
                    if (x >= 0 && y >= 0 && x + ww <= pw && y + wh <= ph && ww >= w && wh >= h) {
                        best = Math.max(best, correlation(thumb, thumbnail(luma, pw, x, y, ww, wh, w, h)));
                    }
                }
            }
        }
        return best;
    }

    static double deviation(double[] values) {
        double mean = 0;
        for (double v : values) {
            mean += v / values.length;
        }
        double var = 0;
        for (double v : values) {
            var += (v - mean) * (v - mean) / values.length;
        }
        return Math.sqrt(var);
    }

    /** Normalised (Pearson) correlation of two thumbnails of the same size, -1 to 1; 0 when either is flat. */
    static double correlation(double[] a, double[] b) {
        double ma = 0;
        double mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i] / a.length;
            mb += b[i] / b.length;
        }
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }
}
