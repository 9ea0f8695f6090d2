/*
 * Stand-in server (not part of the app), its image work: a Word file's text drawn onto A4 page JPEGs (the
 * conversion service's job), and the image-enhancement service's job (contrast stretch + sharpen).
 */
package server;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Pages {
    private static final int W = 1240, H = 1754, MARGIN = 120; // A4 at 150 dpi

    /** The text of a .docx (a zip, "PK") or .doc file, wrapped onto as many white pages as it needs. */
    static List<byte[]> wordPages(byte[] word) throws IOException {
        String text;
        if (word.length > 1 && word[0] == 'P' && word[1] == 'K') {
            try (XWPFWordExtractor x = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(word)))) {
                text = x.getText();
            }
        } else {
            try (WordExtractor x = new WordExtractor(new ByteArrayInputStream(word))) {
                text = x.getText();
            }
        }
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 28);
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
        List<String> lines = new ArrayList<>();
        for (String para : text.replace("\r", "\n").split("\n")) {
            String rest = para.replace("\t", "    ");
            while (fm.stringWidth(rest) > W - 2 * MARGIN) {
                int n = 1;
                while (fm.stringWidth(rest.substring(0, n + 1)) <= W - 2 * MARGIN) n++;
                int space = rest.lastIndexOf(' ', n);
                if (space > 0) n = space + 1;
                lines.add(rest.substring(0, n));
                rest = rest.substring(n);
            }
            lines.add(rest);
        }
        int lineHeight = fm.getHeight() * 3 / 2, perPage = (H - 2 * MARGIN) / lineHeight;
        while (lines.size() > 1 && lines.get(lines.size() - 1).trim().isEmpty()) lines.remove(lines.size() - 1);
        List<byte[]> pages = new ArrayList<>();
        for (int from = 0; from < lines.size(); from += perPage) {
            BufferedImage page = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, W, H);
            g.setColor(Color.BLACK);
            g.setFont(font);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            for (int i = from; i < Math.min(lines.size(), from + perPage); i++) {
                g.drawString(lines.get(i), MARGIN, MARGIN + (i - from) * lineHeight + fm.getAscent());
            }
            g.dispose();
            pages.add(jpeg(page));
        }
        return pages;
    }

    /**
     * Stretches the brightness so that the darkest and brightest 1% of the pixels reach black and white, then
     * sharpens. Null when the bytes are no image ImageIO reads.
     */
    static byte[] enhance(byte[] image) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, Color.WHITE, null);
        g.dispose();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w), hist = new int[256];
        for (int p : px) hist[luma(p)]++;
        int lo = 0, hi = 255, cut = px.length / 100;
        for (int sum = hist[0]; sum <= cut && lo < 254; sum += hist[++lo]) { }
        for (int sum = hist[255]; sum <= cut && hi > lo + 1; sum += hist[--hi]) { }
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = stretch(p >> 16, lo, hi) << 16 | stretch(p >> 8, lo, hi) << 8 | stretch(p, lo, hi);
        }
        img.setRGB(0, 0, w, h, px, 0, w);
        float[] sharpen = {0, -0.5f, 0, -0.5f, 3f, -0.5f, 0, -0.5f, 0};
        return jpeg(new ConvolveOp(new Kernel(3, 3, sharpen), ConvolveOp.EDGE_NO_OP, null).filter(img, null));
    }

    private static int luma(int p) {
        return (299 * (p >> 16 & 255) + 587 * (p >> 8 & 255) + 114 * (p & 255)) / 1000;
    }

    private static int stretch(int c, int lo, int hi) {
        return Math.max(0, Math.min(255, ((c & 255) - lo) * 255 / (hi - lo)));
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
