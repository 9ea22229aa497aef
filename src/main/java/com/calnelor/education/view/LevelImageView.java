/*
 * An image view that caches the last drawable level it applied and skips setImageLevel calls that
 * repeat it. getImageLevel reports that cached value, which starts at 0.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class LevelImageView extends AppCompatImageView {

    private int level = 0;

    public LevelImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getImageLevel() {
        return level;
    }

    public void setMaxLevel(int maxLevel) {
    }

    @Override
    public void setImageLevel(int level) {
        // An equal level returns early, so super.setImageLevel runs only when the level actually
        // changes.
        if (this.level == level) {
            return;
        }
        super.setImageLevel(level);
        this.level = level;
    }
}
