/*
 * Read-only view of the selected element's styling: only getters exist, so whatever fills the
 * fields sets them directly. The strings keep values exactly as the page wrote them. The booleans
 * mark active text styles and list kinds, and the numbers carry sizes and spacing. Primitive
 * fields cannot be null, so a value that was never set reads as false, 0 or 0.0f, the same as a
 * real zero.
 */
package cc.norsavio.slidelib.bean;

/**
 * Attributes of the selected element as the page reports them (element/attrs). fontsize is like "16px", opacity runs 0 to 1.
 */
public class ElementAttrsBean {
    private String color;
    private String fill;
    private String lineColor;
    private String backcolor;
    private String borderColor;
    /**
     * Kept as text with its unit, so a caller must strip "px" before parsing; "16px" becomes 16.
     */
    private String fontsize;
    private String align;
    private String listStyleType;
    private String fontname;
    private String lineStyle;
    private String borderStyle;
    private boolean bold;
    private boolean em;
    private boolean underline;
    private boolean strikethrough;
    /**
     * bulletList and orderedList are separate flags, and nothing here stops both from being true.
     */
    private boolean bulletList;
    private boolean orderedList;
    private int wordSpace;
    private int paragraphSpace;
    private int lineWidth;
    private int borderWidth;
    private float lineHeight;
    /**
     * A fraction from 0 to 1, not Android's 0 to 255 alpha; 0.5f maps to about 127 after
     * multiplying by 255.
     */
    private float opacity;

    public String getColor() {
        return color;
    }

    public String getFill() {
        return fill;
    }

    public String getLineColor() {
        return lineColor;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getFontsize() {
        return fontsize;
    }

    public String getAlign() {
        return align;
    }

    public String getListStyleType() {
        return listStyleType;
    }

    public String getFontname() {
        return fontname;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isEm() {
        return em;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isBulletList() {
        return bulletList;
    }

    public boolean isOrderedList() {
        return orderedList;
    }

    public int getWordSpace() {
        return wordSpace;
    }

    public int getParagraphSpace() {
        return paragraphSpace;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getOpacity() {
        return opacity;
    }
}
