/*
 * A plain holder that groups one watch's bitmaps with the ImageView and layout they are shown in.
 */
package com.syteto.pipclock;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WatchModel {
    public Bitmap photo, sample, dialpad, minutes, hours, mask, seconds;
    public ImageView imgHand;
    public RelativeLayout rl_photo;
}
