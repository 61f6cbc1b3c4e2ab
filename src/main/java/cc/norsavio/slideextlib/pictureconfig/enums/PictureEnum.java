/*
 * Two-value choice between taking a picture from the album or the camera.
 */
package cc.norsavio.slideextlib.pictureconfig.enums;

public enum PictureEnum {

    /**
     * 相册
     */
    ALBUM,

    /**
     * 相机
     */
    CAMERA

}
