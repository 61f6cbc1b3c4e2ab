package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;

import com.luck.picture.lib.style.PictureSelectorStyle;
import com.yalantis.ucrop.UCrop;

/**
 * Crop options for the picker's crop engine.
 */
public class PictureSelectorConfig {

    /**
     * Free crop; goPictureSelector sets the ratio before each pick.
     */
    public static UCrop.Options getUCropOptions(Context context, PictureSelectorStyle selectorStyle) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(-1, -1);
        return options;
    }
}
