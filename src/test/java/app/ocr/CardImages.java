package app.ocr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.opencv.core.Mat;
import org.opencv.objdetect.QRCodeEncoder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Photos (JPEG) of made cards for the OCR tests: a white card on a dark table. */
public final class CardImages {

    private static final double SCALE = 1.5;
    private static final int MARGIN = 60;

    private CardImages() {
    }

    /**
     * A card of the OCR service's definition form (stubs/server/data/ocr/definitions/FORM.xml) with
     * each given text drawn in a Japanese font into its field's rectangle.
     */
    public static byte[] card(String form, Map<String, String> texts) throws Exception {
        Element def = definition(form);
        BufferedImage photo = blank(def.getAttribute("width"), def.getAttribute("height"));
        Graphics2D g = photo.createGraphics();
        g.translate(MARGIN, MARGIN);
        g.scale(SCALE, SCALE);
        write(g, def, texts, null);
        return jpeg(photo);
    }

    /**
     * A card picture (stubs/server/data/camera) at the definition's size, each given text written
     * into its field over the card's ground (the colour at the field's corner), as a PNG file.
     */
    public static File card(String form, Map<String, String> texts, File picture) throws Exception {
        Element def = definition(form);
        BufferedImage photo = new BufferedImage((int) (at(def, "width") * SCALE), (int) (at(def, "height") * SCALE),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.drawImage(ImageIO.read(picture), 0, 0, photo.getWidth(), photo.getHeight(), null);
        g.scale(SCALE, SCALE);
        write(g, def, texts, photo);
        File file = File.createTempFile("card", ".png");
        file.deleteOnExit();
        ImageIO.write(photo, "png", file);
        return file;
    }

    private static Element definition(String form) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/server/data/ocr/definitions/" + form + ".xml")).getDocumentElement();
    }

    /** Each given text in a Japanese font into its field's rectangle, on the ground's colour there if given. */
    private static void write(Graphics2D g, Element def, Map<String, String> texts, BufferedImage ground) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        NodeList fields = def.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element) fields.item(i);
            String text = texts.get(f.getAttribute("name"));
            if (text == null) {
                continue;
            }
            double x = at(f, "x"), y = at(f, "y"), w = at(f, "width"), h = at(f, "height");
            if (ground != null) {
                g.setColor(new Color(ground.getRGB((int) (x * SCALE), (int) (y * SCALE))));
                g.fill(new Rectangle2D.Double(x, y, w, h));
                g.setColor(Color.BLACK);
            }
            int size = (int) (Math.min(h, 60) * 0.65);
            do {
                g.setFont(new Font("Noto Sans CJK JP", Font.PLAIN, size--));
            } while (g.getFontMetrics().stringWidth(text) > w - 16);
            int top = (int) (y + (h - g.getFontMetrics().getHeight()) / 2);
            g.drawString(text, (int) x + 8, top + g.getFontMetrics().getAscent());
        }
        g.dispose();
    }

    /** A card with a QR code of the text in its middle. */
    public static byte[] qr(String text) throws Exception {
        System.loadLibrary("opencv_java4");
        Mat code = new Mat();
        QRCodeEncoder.create().encode(text, code);
        BufferedImage photo = blank("856", "540");
        int module = 8, side = code.cols() * module, left = (photo.getWidth() - side) / 2, top = (photo.getHeight() - side) / 2;
        for (int r = 0; r < code.rows(); r++) {
            for (int c = 0; c < code.cols(); c++) {
                int rgb = code.get(r, c)[0] < 128 ? 0 : 0xffffff;
                for (int i = 0; i < module * module; i++) {
                    photo.setRGB(left + c * module + i % module, top + r * module + i / module, rgb);
                }
            }
        }
        return jpeg(photo);
    }

    /** The card (its size in the definition's units) drawn at SCALE on a dark ground. */
    private static BufferedImage blank(String width, String height) {
        int w = (int) (Double.parseDouble(width) * SCALE), h = (int) (Double.parseDouble(height) * SCALE);
        BufferedImage photo = new BufferedImage(w + 2 * MARGIN, h + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(50, 50, 50));
        g.fillRect(0, 0, photo.getWidth(), photo.getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(MARGIN, MARGIN, w, h);
        g.dispose();
        return photo;
    }

    private static double at(Element e, String name) {
        return Double.parseDouble(e.getAttribute(name));
    }

    private static byte[] jpeg(BufferedImage photo) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", out);
        return out.toByteArray();
    }
}
