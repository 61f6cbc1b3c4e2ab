/*
 * Normalises CSS-style colour strings to hexadecimal text. getHexColor lowercases the input,
 * strips its whitespace and dispatches on the prefix: rgb()/rgba() go to rgbaToHex, hsl()/hsla()
 * go to hslaToHex, and # strings are expanded from shorthand. Input rejected at a check yields an
 * empty string. Each converter repeats the lowercasing itself, so it can also be called directly.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class ColorUtils {

    /**
     * 将颜色转为十六进制字符串
     * 支持 rgb()、rgba()、hsl()、hsla() 以及 # 开头的十六进制格式
     *
     * @param color 颜色字符串
     * @return 六或八位十六进制 #FFFFFF 或 #FFFFFFFF
     */
    public static String getHexColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        // Lowercasing means hex input comes back in lowercase ("#ABC" gives "#aabbcc"), while the
        // rgb and hsl paths format uppercase digits.
        color = color.toLowerCase().replaceAll("\\s+", "");
        if (color.startsWith("rgb(") || color.startsWith("rgba(")) {
            return rgbaToHex(color);
        } else if (color.startsWith("hsl(") || color.startsWith("hsla(")) {
            return hslaToHex(color);
        } else if (color.startsWith("#")) {
            // 两位的简写
            if (color.length() == 3) {
                // Length 3 includes the '#', so "#ab" becomes "#aaabbb", each digit tripled.
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(1, 2) + color.substring(2, 3)
                        + color.substring(2, 3) + color.substring(2, 3);
            }
            // 三位的简写
            else if (color.length() == 4) {
                // "#abc" doubles each digit into "#aabbcc".
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(2, 3) + color.substring(2, 3)
                        + color.substring(3, 4) + color.substring(3, 4);
            }
            // 四位的简写
            else if (color.length() == 5) {
                // "#abcd" becomes "#aabbccdd", a nine-character string with alpha first.
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(2, 3) + color.substring(2, 3)
                        + color.substring(3, 4) + color.substring(3, 4)
                        + color.substring(4, 5) + color.substring(4, 5);
            }
            // Only the length is checked, so any seven- or nine-character string starting with '#'
            // is returned as is; other lengths fall through to "".
            if (color.length() == 7 || color.length() == 9)
                return color;
        }
        return "";
    }

    /**
     * rgb() 或 rgba() 的颜色格式转换为十六进制
     *
     * @param color rgb 格式或 rgba 格式的颜色
     * @return 返回 8位 或 6位 的十六进制字符串，alpha 会转为两位的十六进制
     */
    public static String rgbaToHex(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        color = color.toLowerCase().replaceAll("\\s+", "");
        if (color.startsWith("rgba(")) {
            // Drops the prefix and the final character, which is assumed to be ")":
            // "rgba(255,0,0,0.5)" becomes "255,0,0,0.5".
            color = color.substring(5, color.length() - 1);
        }
        if (color.startsWith("rgb(")) {
            color = color.substring(4, color.length() - 1);
        }
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        String[] rgba = color.split(",");
        if (rgba == null || rgba.length < 3) {
            return "";
        }
        // 如果 rgba 值包含非有效数
        Pattern p = Pattern.compile("^[0-9]*$");
        // Only the three colour channels must be plain digit strings; a sign or decimal point in
        // any of them rejects the whole colour.
        if (!p.matcher(rgba[0]).matches() || !p.matcher(rgba[1]).matches() ||
                !p.matcher(rgba[2]).matches()) {
            return "";
        }
        int R = Integer.parseInt(rgba[0]);
        int G = Integer.parseInt(rgba[1]);
        int B = Integer.parseInt(rgba[2]);
        // The optional fourth part may be signed or fractional; if it fails the pattern, alpha is
        // dropped and a six-digit result is returned.
        if (rgba.length == 4 && Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$")
                .matcher(rgba[3])
                .matches()) {
            // Alpha is scaled from 0..1 and truncated: 0.5 gives 127.5, then 127, written as "7F"
            // in front of RGB, so rgba(255,0,0,0.5) yields "#7FFF0000".
            int A = (int) (Float.valueOf(Float.parseFloat(rgba[3])) * 255);
            return String.format("#%02X%02X%02X%02X", A, R, G, B);
        }
        return String.format("#%02X%02X%02X", R, G, B);
    }

    /**
     * hsl() 或 hsla() 的颜色格式转换为十六进制
     *
     * @param color hsl 格式或 hsla 格式的颜色
     * @return 返回 8位 或 6位 的十六进制字符串，alpha 会转为两位的十六进制
     */
    public static String hslaToHex(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        color = color.toLowerCase().replaceAll("\\s+", "");
        if (color.startsWith("hsla(")) {
            color = color.substring(5, color.length() - 1);
        }
        if (color.startsWith("hsl(")) {
            color = color.substring(4, color.length() - 1);
        }
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        String[] hsla = color.split(",");
        if (hsla == null || hsla.length < 3) {
            return "";
        }
        // Accepts an optional sign and an optional decimal part, such as "-30" or "0.5".
        Pattern p = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        float h, s, l;
        if (!p.matcher(hsla[0]).matches()) {
            return "";
        }
        h = Float.parseFloat(hsla[0]);
        // A "%" suffix is stripped and the value divided by 100 ("50%" gives 0.5); without it the
        // number is taken as a 0..1 fraction directly.
        if (hsla[1].indexOf("%") > -1) {
            if (!p.matcher(hsla[1].substring(0, hsla[1].length() - 1)).matches()) {
                return "";
            }
            s = Float.parseFloat(hsla[1].substring(0, hsla[1].length() - 1)) / 100;
        } else {
            if (!p.matcher(hsla[1]).matches()) {
                return "";
            }
            s = Float.parseFloat(hsla[1]);
        }
        if (hsla[2].indexOf("%") > -1) {
            if (!p.matcher(hsla[2].substring(0, hsla[2].length() - 1)).matches()) {
                return "";
            }
            l = Float.parseFloat(hsla[2].substring(0, hsla[2].length() - 1)) / 100;
        } else {
            if (!p.matcher(hsla[2]).matches()) {
                return "";
            }
            l = Float.parseFloat(hsla[2]);
        }
        // Converts HSL to the HSV form Color.HSVToColor expects: for hsl(0,100%,50%), v = 0.5 + 1
        // × 0.5 = 1 and s = 2 × (1 − 0.5/1) = 1, giving HSV (0,1,1), pure red.
        float v = l + s * Math.min(l, 1 - l);
        // A zero value (black) would divide by zero, so saturation is forced to 0 there.
        s = v == 0 ? 0 : 2 * (1 - l / v);
        l = v;
        if (hsla.length == 4 && p.matcher(hsla[3]).matches()) {
            int A = (int) (Float.parseFloat(hsla[3]) * 255);
            // HSVToColor returns a packed ARGB int, so "%08X" writes alpha first, eight uppercase
            // digits.
            return String.format("#%08X", Color.HSVToColor(A, new float[]{h, s, l}));
        }
        // This overload uses full alpha, so the result is still eight digits, such as "#FFFF0000",
        // not six.
        return String.format("#%08X", Color.HSVToColor(new float[]{h, s, l}));
    }
}
