/*
 * Part of the stub server (stands in for the app's backend): the page rendering of the online document and
 * conversion services (DocApi). Slides (ppt, pptx) are drawn by Apache POI. Other formats are a plain
 * stand-in: their text (POI's extractors for doc/docx/xls/xlsx, iText's for each PDF page, txt as it is) is
 * laid out on white A4 pages. A PDF of the pages is made with iText.
 */
package stubserver;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class DocRender {
    /** A4 at 72 dpi. */
    private static final int PAGE_W = 595, PAGE_H = 842, MARGIN = 48, FONT_SIZE = 14;

    /** The file's pages, at most max of them (0: all). IOException when the file cannot be read as its format. */
    static List<BufferedImage> pages(byte[] data, String format, int max) throws IOException {
        String f = format == null ? "" : format.toLowerCase();
        List<BufferedImage> pages = new ArrayList<>();
        try {
            if (f.equals("ppt") || f.equals("pptx")) {
                try (SlideShow<?, ?> show = SlideShowFactory.create(new ByteArrayInputStream(data))) {
                    Dimension size = show.getPageSize();
                    for (Slide<?, ?> slide : show.getSlides()) {
                        if (max > 0 && pages.size() >= max) {
                            break;
                        }
                        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = image.createGraphics();
                        g.setColor(Color.WHITE);
                        g.fillRect(0, 0, size.width, size.height);
                        slide.draw(g);
                        g.dispose();
                        pages.add(image);
                    }
                }
            } else if (f.equals("pdf")) {
                PdfReader reader = new PdfReader(data);
                try {
                    for (int n = 1; n <= reader.getNumberOfPages(); n++) {
                        layOut(PdfTextExtractor.getTextFromPage(reader, n), pages, max, true);
                    }
                } finally {
                    reader.close();
                }
            } else if (f.equals("txt")) {
                layOut(new String(data, StandardCharsets.UTF_8), pages, max, false);
            } else {
                try (POITextExtractor extractor = ExtractorFactory.createExtractor(new ByteArrayInputStream(data))) {
                    layOut(extractor.getText(), pages, max, false);
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + f, e);
        }
        if (pages.isEmpty()) {
            layOut("", pages, max, true);
        }
        return pages;
    }

    /** A PDF with one page per image, each page the image's size. */
    static byte[] pdf(List<BufferedImage> pages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, out);
            for (BufferedImage page : pages) {
                document.setPageSize(new Rectangle(page.getWidth(), page.getHeight()));
                document.setMargins(0, 0, 0, 0);
                if (!document.isOpen()) {
                    document.open();
                } else {
                    document.newPage();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(page, "png", png);
                Image image = Image.getInstance(png.toByteArray());
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
            document.close();
        } catch (DocumentException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Lays text out on A4 pages added to pages, wrapping long lines; onePage: the text starts a new page even
     * when it is empty (a PDF page stays a page).
     */
    private static void layOut(String text, List<BufferedImage> pages, int max, boolean onePage) {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
        BufferedImage page = null;
        Graphics2D g = null;
        int y = 0;
        List<String> lines = new ArrayList<>();
        for (String line : text.replace("\r", "").split("\n")) {
            lines.add(line.replace("\t", "    "));
        }
        int index = 0;
        while (index < lines.size() || (onePage && page == null)) {
            if (max > 0 && pages.size() >= max) {
                break;
            }
            if (page == null || y + FONT_SIZE > PAGE_H - MARGIN) {
                if (g != null) {
                    g.dispose();
                }
                page = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
                g = page.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, PAGE_W, PAGE_H);
                g.setColor(Color.BLACK);
                g.setFont(font);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                pages.add(page);
                y = MARGIN + FONT_SIZE;
            }
            if (index >= lines.size()) {
                break;
            }
            String line = lines.get(index);
            FontMetrics metrics = g.getFontMetrics();
            int end = line.length();
            while (end > 1 && metrics.stringWidth(line.substring(0, end)) > PAGE_W - 2 * MARGIN) {
                end--;
            }
            g.drawString(line.substring(0, end), MARGIN, y);
            y += FONT_SIZE + 6;
            if (end < line.length()) {
                lines.set(index, line.substring(end));
            } else {
                index++;
            }
        }
        if (g != null) {
            g.dispose();
        }
    }
}
