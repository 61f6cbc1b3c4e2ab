/*
 * Checks two text helpers that feed document storage and templates, with Robolectric providing the
 * Android environment. Generated document keys are checked to work directly as AES keys: each
 * key's UTF-8 bytes are the key, and os-lib supplies the IV for that key. Outline titles shed only
 * their leading numbering, and imported text is reduced to single line breaks.
 */
package cc.norsavio.utilslib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.oslib.utils.NativeUtils;

/**
 * A document key is also the AES key of its stored data (key bytes + IV from os-lib), and outline
 * titles lose their numbering when they fill a template.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyPatternUtilsTest {

    @Test
    public void docKeysAreUniqueAesKeys() throws Exception {
        for (String prefix : new String[]{"SLIDE", "OUTLINE"}) {
            String key = KeyUtils.getKey(prefix);
            assertTrue(key.startsWith(prefix));
            // A 32-byte key is an AES-256 key, so no padding or hashing of the key is needed
            // before it reaches SecretKeySpec.
            assertEquals(32, key.getBytes(StandardCharsets.UTF_8).length);
            // Two calls with the same prefix must differ, so stored documents never share a key.
            assertNotEquals(key, KeyUtils.getKey(prefix));

            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            // CBC needs a 16-byte IV; if getAesIv returned any other length, cipher.init would
            // throw and the test would fail.
            IvParameterSpec iv = new IvParameterSpec(NativeUtils.getAesIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);
            // The round trip through the same key and IV must give back the plain JSON unchanged.
            byte[] sealed = cipher.doFinal("[{\"id\":\"p1\"}]".getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
            assertEquals("[{\"id\":\"p1\"}]", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
        }
        // File names are the prefix, 27 uppercase hex digits and the suffix as given; for example
        // "SLIDE" plus 27 digits plus ".WEBP".
        assertTrue(KeyUtils.getFileName("SLIDE", ".WEBP").matches("SLIDE[0-9A-F]{27}\\.WEBP"));
    }

    @Test
    public void outlineNumberingIsRemovedButContentKept() {
        assertEquals("背景介绍", PatternUtils.removeLeadingNumbers("1. 背景介绍", true));
        assertEquals("市场分析", PatternUtils.removeLeadingNumbers(" 1.2 市场分析 ", true));
        assertEquals("概述", PatternUtils.removeLeadingNumbers("一、概述", true));
        assertEquals("方案", PatternUtils.removeLeadingNumbers("（二）方案", true));
        assertEquals("总结", PatternUtils.removeLeadingNumbers("第三章 总结", true));
        // Numbers that are part of the content stay: a decimal ("3.5"), a year ("2024年") and a
        // numeral inside a word ("一带一路") are not numbering.
        assertEquals("3.5倍增长", PatternUtils.removeLeadingNumbers("3.5倍增长", true));
        assertEquals("2024年回顾", PatternUtils.removeLeadingNumbers("2024年回顾", true));
        assertEquals("一带一路", PatternUtils.removeLeadingNumbers("一带一路", true));
    }

    @Test
    public void importedTextKeepsSingleLineBreaks() {
        // CRLF becomes LF, blank or whitespace-only lines collapse into one break, and leading and
        // trailing breaks are dropped.
        assertEquals("标题\n第一段\n第二段", PatternUtils.keepSingleBrStr("\r\n标题\r\n\r\n \r\n第一段\n\n\t\n第二段\n\n"));
    }
}
