/*
 * Image entry whose img and description are read only, while width and height have setters so the
 * size can be set after filling.
 */
package cn.cytara.bean;

public class ImagesBean {
    private int width;
    private int height;
    private String img;
    private String description;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }
}
