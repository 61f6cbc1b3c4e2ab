/*
 * Fully writable row model that pairs one CategoryBean with a left and a right GoodsBean and a
 * width and height, so it can be assembled in code.
 */
package cn.cytara.bean;

public class HomeSelectsBean {
    /**
     * Any of the three references can be left null; nothing here checks them.
     */
    private CategoryBean categoryBean;
    private GoodsBean leftGoodsBean;
    private GoodsBean rightGoodsBean;
    /**
     * width and height are plain ints set by the caller; they start at 0.
     */
    private int width;
    private int height;

    public CategoryBean getCategoryBean() {
        return categoryBean;
    }

    public void setCategoryBean(CategoryBean categoryBean) {
        this.categoryBean = categoryBean;
    }

    public GoodsBean getLeftGoodsBean() {
        return leftGoodsBean;
    }

    public void setLeftGoodsBean(GoodsBean leftGoodsBean) {
        this.leftGoodsBean = leftGoodsBean;
    }

    public GoodsBean getRightGoodsBean() {
        return rightGoodsBean;
    }

    public void setRightGoodsBean(GoodsBean rightGoodsBean) {
        this.rightGoodsBean = rightGoodsBean;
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
