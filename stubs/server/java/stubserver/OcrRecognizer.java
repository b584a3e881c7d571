package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The OCR stand-in's recognition ({@link OcrService}): one field image read by Debian's tesseract
 * (packages tesseract-ocr and tesseract-ocr-jpn), run as a process with -l jpn+eng. The image is
 * made grey, cut to its ink with a margin and scaled to a text height of 32 pixels; one line of
 * text is read with --psm 7 (--psm 6 when that reads nothing), several lines, or a character or two
 * alone, with --psm 6. The words tesseract finds are joined as {@link OcrService} tells, and a few
 * of its usual slips with digits are mended.
 */
final class OcrRecognizer {

    /** Text height tesseract reads best at, in pixels. */
    private static final int TEXT_HEIGHT = 32;
    private static final int MARGIN = 16;

    private OcrRecognizer() {
    }

    /** The text in the image file, "" when none; null when the bytes are no image. */
    static String read(byte[] file) throws IOException {
        BufferedImage image = decode(file);
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] grey = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                int a = argb >>> 24;
                int lum = (299 * ((argb >> 16) & 0xff) + 587 * ((argb >> 8) & 0xff) + 114 * (argb & 0xff)) / 1000;
                grey[y * w + x] = (lum * a + 255 * (255 - a)) / 255; // transparent counts as white ground
            }
        }
        int threshold = otsu(grey);
        int dark = 0;
        for (int g : grey) {
            dark += g <= threshold ? 1 : 0;
        }
        if (dark > grey.length / 2) { // light text on a dark ground
            for (int i = 0; i < grey.length; i++) {
                grey[i] = 255 - grey[i];
            }
            threshold = 255 - threshold - 1;
        }
        // rows and columns holding ink
        int[] rowInk = new int[h];
        int left = w, right = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (grey[y * w + x] <= threshold) {
                    rowInk[y]++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        List<int[]> lines = new ArrayList<>();
        int minInk = Math.max(1, w / 400);
        for (int y = 0; y < h; y++) {
            if (rowInk[y] >= minInk) {
                int top = y;
                while (y < h && rowInk[y] >= minInk) {
                    y++;
                }
                if (!lines.isEmpty() && top - lines.get(lines.size() - 1)[1] <= 2) {
                    lines.get(lines.size() - 1)[1] = y; // a gap of a row or two splits no line
                } else {
                    lines.add(new int[] {top, y});
                }
            }
        }
        int tallest = 0;
        for (int[] line : lines) {
            tallest = Math.max(tallest, line[1] - line[0]);
        }
        int count = 0;
        int top = h, bottom = 0;
        for (int[] line : lines) {
            if (line[1] - line[0] >= Math.max(3, tallest * 2 / 5)) { // specks and underlines are no lines
                count++;
                top = Math.min(top, line[0]);
                bottom = Math.max(bottom, line[1]);
            }
        }
        if (count == 0 || right < left) {
            return "";
        }
        double scale = Math.max(0.5, Math.min(4.0, (double) TEXT_HEIGHT / tallest));
        int cw = right - left + 1;
        int ch = bottom - top;
        int ow = (int) Math.round(cw * scale) + 2 * MARGIN;
        int oh = (int) Math.round(ch * scale) + 2 * MARGIN;
        BufferedImage crop = new BufferedImage(cw, ch, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int g = grey[(top + y) * w + left + x];
                crop.getRaster().setSample(x, y, 0, g);
            }
        }
        BufferedImage out = new BufferedImage(ow, oh, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = out.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, ow, oh);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(crop, MARGIN, MARGIN, ow - 2 * MARGIN, oh - 2 * MARGIN, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        // one line: psm 7, but a character or two alone psm 6, which takes them for Latin less often
        boolean line = count == 1 && cw > 2 * tallest;
        List<String[]> words = tesseract(png.toByteArray(), line ? 7 : 6);
        if (words.isEmpty() && line) {
            words = tesseract(png.toByteArray(), 6); // psm 7 now and then gives up on a character or two
        }
        String text = join(words, out, threshold, (int) Math.round(tallest * scale));
        // a one taken for a bracket or bar beside a digit, or before 丁目, 番, 号, 条, 年, 月, 日;
        // the 丁 of "N丁目" taken for a bracket, or lost
        return text.replaceAll("(?<=\\d)[\\]|lI!]|[\\]|lI!](?=\\d|[丁番号条年月日])", "1")
                .replaceAll("(?<=\\d)[」\\]]?目", "丁目");
    }

    /**
     * Runs tesseract on the PNG: the words of its TSV answer, each {level, page, block, par, line,
     * word, left, top, width, height, conf, text}.
     */
    private static List<String[]> tesseract(byte[] png, int psm) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "jpn+eng",
                "--psm", String.valueOf(psm), "--dpi", "300", "tsv").redirectErrorStream(true);
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new IOException("tesseract can't be run (Debian packages tesseract-ocr, tesseract-ocr-jpn): " + e.getMessage(), e);
        }
        String output;
        try {
            try (OutputStream in = process.getOutputStream()) {
                in.write(png);
            }
            output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                throw new IOException("tesseract took too long");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } finally {
            process.destroy();
        }
        if (process.exitValue() != 0) {
            throw new IOException("tesseract failed: " + output.trim());
        }
        List<String[]> words = new ArrayList<>();
        for (String row : output.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length == 12 && "5".equals(c[0]) && !c[11].trim().isEmpty()) { // level 5: a word
                c[11] = c[11].replaceAll("[\\p{Cntrl}\\s]", "");
                words.add(c);
            }
        }
        return words;
    }

    /**
     * The words joined, lines run on. Between two words of a line: nothing next to a digit; a space
     * between ASCII words; U+3000 where the image shows a blank at least 3/5 of the text's height
     * wide (tesseract's own word boxes are too rough for that), else nothing.
     */
    private static String join(List<String[]> words, BufferedImage image, int threshold, int height) {
        StringBuilder text = new StringBuilder();
        String[] last = null;
        for (String[] word : words) {
            if (last != null && (last[2] + "." + last[3] + "." + last[4]).equals(word[2] + "." + word[3] + "." + word[4])) {
                char before = text.charAt(text.length() - 1);
                char after = word[11].charAt(0);
                if (Character.isDigit(before) || Character.isDigit(after)) {
                    // nothing
                } else if (before < 0x80 && after < 0x80) {
                    text.append(' ');
                } else {
                    int top = Math.min(Integer.parseInt(last[7]), Integer.parseInt(word[7]));
                    int bottom = Math.max(Integer.parseInt(last[7]) + Integer.parseInt(last[9]),
                            Integer.parseInt(word[7]) + Integer.parseInt(word[9]));
                    int blank = 0;
                    int widest = 0;
                    for (int x = Integer.parseInt(last[6]); x < Integer.parseInt(word[6]) && x < image.getWidth(); x++) {
                        boolean ink = false;
                        for (int y = Math.max(0, top); y < bottom && y < image.getHeight() && !ink; y++) {
                            ink = image.getRaster().getSample(x, y, 0) <= threshold;
                        }
                        blank = ink ? 0 : blank + 1;
                        widest = Math.max(widest, blank);
                    }
                    if (widest * 5 >= height * 3) {
                        text.append('\u3000');
                    }
                }
            }
            text.append(word[11]);
            last = word;
        }
        return text.toString().trim();
    }

    /** Otsu's threshold of the grey levels: at or below it is ink. */
    private static int otsu(int[] grey) {
        int[] histogram = new int[256];
        long sum = 0;
        for (int g : grey) {
            histogram[g]++;
            sum += g;
        }
        long sumBelow = 0;
        int below = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 255; t++) {
            below += histogram[t];
            sumBelow += (long) t * histogram[t];
            int above = grey.length - below;
            if (below == 0 || above == 0) {
                continue;
            }
            double meanBelow = (double) sumBelow / below;
            double meanAbove = (double) (sum - sumBelow) / above;
            double between = (double) below * above * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** PNG, JPEG, BMP or GIF through ImageIO; binary PGM or PPM here; null for anything else. */
    private static BufferedImage decode(byte[] file) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        if (image != null || file.length < 2 || file[0] != 'P' || (file[1] != '5' && file[1] != '6')) {
            return image;
        }
        int[] header = new int[3];
        int pos = 2;
        for (int i = 0; i < 3; i++) {
            while (pos < file.length && (Character.isWhitespace(file[pos]) || file[pos] == '#')) {
                if (file[pos] == '#') {
                    while (pos < file.length && file[pos] != '\n') {
                        pos++;
                    }
                } else {
                    pos++;
                }
            }
            int start = pos;
            while (pos < file.length && Character.isDigit(file[pos])) {
                header[i] = header[i] * 10 + (file[pos++] - '0');
            }
            if (pos == start) {
                return null;
            }
        }
        pos++; // the single whitespace after maxval
        int w = header[0], h = header[1], channels = file[1] == '5' ? 1 : 3;
        if (w <= 0 || h <= 0 || header[2] != 255 || pos + (long) w * h * channels > file.length) {
            return null;
        }
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = pos + (y * w + x) * channels;
                int r = file[i] & 0xff;
                int gr = channels == 1 ? r : file[i + 1] & 0xff;
                int b = channels == 1 ? r : file[i + 2] & 0xff;
                image.setRGB(x, y, (r << 16) | (gr << 8) | b);
            }
        }
        return image;
    }
}
