/*
 * A VideoView whose measured size is set by the caller rather than by the layout or the video.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private String tag = "CustomVideoView";

    private int videoWidth = 1;
    private int videoHeight = 1;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoDimensions(int width, int height) {
        this.videoHeight = height;
        this.videoWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@@", "onMeasure");

        // The measure specs are ignored; the size is whatever setVideoDimensions last stored, 1x1
        // pixels until then, and a new size takes effect only on the next measure pass.
        setMeasuredDimension(videoWidth, videoHeight);
    }
}
