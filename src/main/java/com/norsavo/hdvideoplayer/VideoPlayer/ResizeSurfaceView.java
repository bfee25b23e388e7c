package com.norsavo.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.norsavo.hdvideoplayer.Utils.Size;

/**
 * A SurfaceView that sizes itself for the video by a screen-size mode, and zooms in or out from
 * that size in steps.
 */
public class ResizeSurfaceView extends SurfaceView {

    public static final String FIT_SCREEN = "Fit Screen";
    public static final String STRETCH = "Stretch";
    public static final String CROP = "Crop";
    public static final String ORIGINAL = "100%";
    public static final String ZOOM_IN = "in";
    public static final String ZOOM_OUT = "out";
    private static final int ZOOM_STEP = 10;
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 300;

    private int zoomPercentage = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the surface for the mode: Fit Screen keeps the video's shape inside the screen, Crop
     * keeps it and covers the screen, Stretch fills the screen, 100% keeps the video's own size.
     * The zoom goes back to 100%.
     */
    public void adjustSize(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String sizeMode) {
        zoomPercentage = 100;
        applySize(screenWidth, screenHeight, videoWidth, videoHeight, sizeMode);
    }

    /**
     * One zoom step in or out from the mode's size, between 50% and 300%.
     */
    public void zoomVideo(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String sizeMode, String zoomType) {
        zoomPercentage = ZOOM_IN.equals(zoomType) ? Math.min(MAX_ZOOM, zoomPercentage + ZOOM_STEP)
                : Math.max(MIN_ZOOM, zoomPercentage - ZOOM_STEP);
        applySize(screenWidth, screenHeight, videoWidth, videoHeight, sizeMode);
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }

    private void applySize(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String sizeMode) {
        float scaleX = screenWidth / videoWidth;
        float scaleY = screenHeight / videoHeight;
        switch (sizeMode) {
            case STRETCH:
                break;
            case CROP:
                scaleX = scaleY = Math.max(scaleX, scaleY);
                break;
            case ORIGINAL:
                scaleX = scaleY = 1;
                break;
            default:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;
        }
        Size size = new Size();
        size.width = (int) (videoWidth * scaleX * zoomPercentage / 100);
        size.height = (int) (videoHeight * scaleY * zoomPercentage / 100);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size.width;
        layoutParams.height = size.height;
        setLayoutParams(layoutParams);
    }
}
