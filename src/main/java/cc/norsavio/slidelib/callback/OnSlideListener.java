/*
 * Declares the full set of editor callbacks that an implementer must supply. It repeats every
 * method of SlideJsListener except exec, with the same signatures. It then adds selection and
 * result callbacks: the select methods, onSlidePaste, and the on methods that receive element,
 * mode and font beans or string payloads.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;

import java.util.List;
import java.util.Map;

public interface OnSlideListener {
	/**
	 * The boxed Boolean parameters here and in setPreviewMore and selectImageElement can be null.
	 * Unboxing a null throws, so implementers must handle a third case besides true and false.
	 */
	void setPreview(Boolean status);
	void setPreviewMore(Boolean status);
	void selectImageElement(Boolean status);
	void goPlayer();
	void goPreview();
	void goEditor();
	void loadedData();
	/**
	 * Slide data is typed as Object, so each implementer casts it to whatever form the caller
	 * sends. loadData and updateData share this shape.
	 */
	void loadData(String slideId, Object slideData);
	void updateData(String slideId, Object slideData);
	void goSave(String command, Map<String, String> extras);
	void setCursorPosition();
	void setKeyboardStatus(int statusKey);
	void createTextElement(int textMode);
	void deleteElement();
	void setFontSize(int fontSize);
	void setFontName(String fontName);
	void setFontColor(String hexColor);
	void setLineHeight(float lineHeight);
	void setWordSpace(int wordSpace);
	void setParagraphSpace(int paragraphSpace);
	/**
	 * These four carry no argument that says which state to apply, so the receiver must work it
	 * out itself.
	 */
	void setBold();
	void setItalic();
	void setUnderline();
	void setStrikethrough();
	void setAlign(String align);
	void setBulletList(String type);
	void setOrderList(String type);
	void setIndent();
	void setOutdent();
	void setFill(String hexColor);
	void setBorderColor(String hexColor);
	void setBorderStyle(String borderStyle);
	void setBorderWidth(int borderWidth);
	void setOpacity(int opacity);
	void orderElement(String order);
	void setLineColor(String hexColor);
	void setLineStyle(String LineStyle);
	void setLineWidth(int lineWidth);
	void selectMoreColor(String color);
	void selectShapeElement();
	void createShapeElement(String key);
	void createLineElement(String key);
	void selectImageCamera();
	void selectImageAlbum();
	void createImageElement(String path, String extras);
	void replaceImageElement(String elementId, String path);
	void selectFontName();
	void setFontAdd();
	void setFontReduce();
	void selectLineHeight();
	void onSlidePaste();
	void setPasteSlide(String slideJsonStr);
	void loadFonts(List<FontBean> fontBeanList);
	void onImageData(String imgData);
	void onPDFData(String pdfData);
	void onPPTXData(String pptxData);
	void onJsonData(String jsonData);
	void onSelectElement(ElementBean elementBean);
	void onHandleMode(HandleModeBean handleModeBean);
	void onHandleFonts(List<FontBean> fontBeanList);
	void onHandleAction(String action);
	void onElementAttr(ElementAttrsBean elementAttr);
}
