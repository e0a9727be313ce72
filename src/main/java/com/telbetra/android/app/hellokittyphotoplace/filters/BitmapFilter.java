/*
 * Applies one photo filter chosen by a style id. The constants 1 to 11 each map to a single static
 * method in one of the filter classes, and TOTAL_FILTER_NUM equals the highest id, so looping from
 * 1 to TOTAL_FILTER_NUM reaches every style. Any other id, such as 0 or 12, returns src itself
 * unchanged.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

public class BitmapFilter {
	public static final int TOTAL_FILTER_NUM=11;
    public static final int SEPHIA_STYLE=1;
    public static final int GRAY_STYLE=2;
    public static final int INVERT_STYLE=3;
    public static final int GAMMA_STYLE=4;
    public static final int CARTOON_STYLE=5;
    public static final int PINK_STYLE=6; //Sepia(Toning)
    public static final int CONTRAST_STYLE=7;
    public static final int OLD_STYLE=8;
    public static final int PIXELATE_STYLE=9;
    public static final int BLOCK_STYLE=10;
    public static final int SHARPEN_STYLE=11;
    
    /**
     * Only the first matching branch runs, so exactly one filter is applied per call. For example,
     * style 6 (PINK_STYLE) is routed to SepiaToningFilter.createSepiaToningEffect rather than to
     * the sepia filter behind style 1.
     */
    public static Bitmap changeStyle(Bitmap src, int style){
    	Bitmap dst=src;
        if(style==SEPHIA_STYLE)
            dst=SephiaFilter.toSephia(dst);
        else if(style==GRAY_STYLE)
            dst=GrayFilter.doGreyscale(dst);
        else if(style==INVERT_STYLE)
            dst=InvertFilter.doInvert(dst);
        else if(style==GAMMA_STYLE)
            dst=GammaFilter.doGamma(dst);
        else if(style==CARTOON_STYLE)
            dst=ColorDepthFilter.decreaseColorDepth(dst);
        else if(style==PINK_STYLE)
        	dst=SepiaToningFilter.createSepiaToningEffect(dst);
        else if(style==CONTRAST_STYLE)
        	dst=ContrastFilter.createContrast(dst);
        else if(style==OLD_STYLE)
            dst=OldFilter.changeToOld(dst);
        else if(style==PIXELATE_STYLE)
            dst=PixelateFilter.changeToPixelate(dst);
        else if(style==BLOCK_STYLE)
            dst=BlockFilter.changeToBrick(dst);
        else if(style==SHARPEN_STYLE)
        	dst=SharpenFilter.changeToSharpen(dst);
        return dst;
    }
}
