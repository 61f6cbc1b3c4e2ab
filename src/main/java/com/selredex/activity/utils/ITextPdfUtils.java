package com.selredex.activity.utils;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The text of a PDF (iText), page after page; null when the file cannot be read.
 */
public class ITextPdfUtils {

    public static String read(String path) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(path);
            StringBuilder text = new StringBuilder();
            int pages = reader.getNumberOfPages();
            for (int i = 1; i <= pages; i++) {
                text.append(PdfTextExtractor.getTextFromPage(reader, i)).append("\n");
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
