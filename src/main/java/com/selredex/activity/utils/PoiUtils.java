/*
 * Extracts the plain text of a Word file from a path: readDoc parses the binary .doc format with
 * HWPFDocument, readDocx the .docx format with XWPFDocument.
 */
package com.selredex.activity.utils;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.FileInputStream;

/**
 * The text of Word files (Apache POI); null when the file cannot be read.
 */
public class PoiUtils {

    public static String readDoc(String path) {
        // Try-with-resources closes the extractor, then the stream, even when parsing throws; any
        // failure, such as a missing file or the wrong format, gives null.
        try (FileInputStream in = new FileInputStream(path);
             WordExtractor extractor = new WordExtractor(new HWPFDocument(in))) {
            return extractor.getText();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readDocx(String path) {
        try (FileInputStream in = new FileInputStream(path);
             XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(in))) {
            return extractor.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
