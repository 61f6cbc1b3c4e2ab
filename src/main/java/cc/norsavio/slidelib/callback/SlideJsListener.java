/*
 * Declares the commands that can be sent to the slide editor: one generic exec that takes a
 * command name and a JSON string, plus typed methods for text styling, element styling, element
 * creation, data loading, mode switching and paste. Every method returns void, so none reports a
 * result to its caller directly.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.FontBean;

import java.util.List;
import java.util.Map;

public interface SlideJsListener {
	/**
	 * The payload arrives as raw text that the receiver must parse, whereas the typed methods
	 * below need no parsing.
	 */
	void exec(String command, String Json);
	void loadFonts(List<FontBean> fontBeanList);
	void setCursorPosition();
	void setKeyboardStatus(int statusKey);
	void createTextElement(int textMode);
	void deleteElement();
	void setFontSize(int fontSize);
	void setFontName(String fontName);
	void setFontColor(String fontColor);
	void setWordSpace(int wordSpace);
	void setParagraphSpace(int paragraphSpace);
	/**
	 * Line height alone is a float; the other size, spacing, width and opacity values are ints.
	 */
	void setLineHeight(float lineHeight);
	void setBold();
	void setItalic();
	void setUnderline();
	void setStrikethrough();
	void setAlign(String align);
	void setBulletList(String type);
	void setOrderList(String type);
	void setIndent();
	void setOutdent();
	void setFill(String fill);
	void setBorderColor(String borderColor);
	void setBorderStyle(String borderStyle);
	void setBorderWidth(int borderWidth);
	void setOpacity(int opacity);
	void orderElement(String order);
	void setLineColor(String lineColor);
	void setLineStyle(String lineStyle);
	void setLineWidth(int lineWidth);
	void createShapeElement(String key);
	void createLineElement(String key);
	void createImageElement(String path, String extras);
	void replaceImageElement(String elementId, String path);
	void loadData(String slideId, Object slideData);
	void updateData(String slideId, Object slideData);
	void goPlayer();
	void goPreview();
	void goEditor();
	void goSave(String command, Map<String, String> extras);
	void loadedData();
	void setPreview(Boolean status);
	void setPreviewMore(Boolean status);
	void setFontAdd();
	void setFontReduce();
	void setPasteSlide(String slideJsonStr);
}
