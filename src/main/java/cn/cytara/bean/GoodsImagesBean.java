/*
 * Image address with its width and height, all three writable, so code can replace the address or
 * correct the size after the bean is filled.
 */
package cn.cytara.bean;

public class GoodsImagesBean {
    private String imageAddress;
    private int width;
    private int height;

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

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
}
