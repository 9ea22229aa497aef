/*
 * Shows one boss: its name, a rounded image from the disk cache or a resized network URL, and a
 * blood count. When blood is zero, the count is hidden and layerView is drawn greyscale through a
 * hardware layer paint.
 */
package com.calnelor.education.answer.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;

public class BossView extends RelativeLayout {

    private ImageView bossImage;
    private TextView nameView;
    private TextView bloodView;
    private ConstraintLayout layerView;

    public BossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * With attachToRoot true, inflate returns this view, so finding layerView on this or on view
     * gives the same result.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_boss, this, true);
        bossImage = view.findViewById(R.id.boss_image);
        nameView = view.findViewById(R.id.title);
        bloodView = view.findViewById(R.id.blood);
        layerView = findViewById(R.id.layer_view);
    }

    /**
     * An empty imageUrl returns right after setting the name, leaving whatever image bossImage
     * already had; cached images load from the local file, others are requested at 110dp width,
     * and both get 6dp corners.
     */
    public void bindBoss(String name, String imageUrl){
        nameView.setText(name);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (CacheFiles.isCached(imageUrl)) {
            ImageLoader.loadLocalRound(getContext(), CacheFiles.getCacheFile(imageUrl), bossImage, CommonUtils.dp2px(6f));
        } else {
            String url = imageUrl + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(110f);
            ImageLoader.loadRounded(getContext(), url, bossImage, CommonUtils.dp2px(6f));
        }
    }

    /**
     * Only exactly 0 greys the view out; a negative value takes the else branch and is shown as a
     * number.
     */
    public void updateBlood(int blood){
        if (blood == 0) {
            bloodView.setVisibility(View.GONE);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // Saturation 0 maps every color to grey, and the paint applies to the whole layer, so
            // all children of layerView turn grey.
            layerView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            bloodView.setVisibility(View.VISIBLE);
            bloodView.setText(String.valueOf(blood));
            // A fresh paint with no filter replaces any grey filter set by an earlier call with
            // blood 0.
            Paint paint = new Paint();
            layerView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

}
