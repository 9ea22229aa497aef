/*
 * Binds BossData rows into BossListHolder cards sized from one itemSize value, filling rank, name,
 * blood and success texts plus a status badge for statuses 1 and 2. Images come from the disk
 * cache when present. Otherwise they are downloaded through a BossImageTarget kept in the
 * ImageView's tag, which later saves the download into that same cache.
 */
package com.calnelor.education.answer.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;
import com.calnelor.education.adapter.holder.BossListHolder;
import com.calnelor.education.answer.model.BossData;

import java.io.File;
import java.util.List;

public class BossListAdapter extends BaseAdapter<BossData, BossListHolder> {

    /**
     * Card height in pixels; the card width and the image resize width are both derived from it.
     */
    private int itemSize;

    public BossListAdapter(List<BossData> data, int itemSize) {
        super(data);
        this.itemSize = itemSize;
    }

    @Override
    public BossListHolder createDelegate(int viewType) {
        return new BossListHolder();
    }

    /**
     * Cache lookups and the cache file use the bare url, while the network request appends a
     * resize width, so a downloaded image is found again under the same url on the next bind.
     */
    private void loadImage(String url, final ImageView imageView, int itemSize) {
        // A recycled row first drops the download its earlier boss started, so that image cannot
        // land on this boss's card.
        if (imageView.getTag() instanceof BossImageTarget) {
            Glide.with(context).clear((BossImageTarget) imageView.getTag());
        }
        if (CacheFiles.isCached(url)) {
            File file = CacheFiles.getCacheFile(url);
            // A cache hit is decoded and rounded synchronously on the calling thread, with the
            // same 15dp corners as BossImageTarget.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            bitmap = BitmapUtils.toRoundCorner(bitmap, CommonUtils.dp2px(15f));
            imageView.setImageBitmap(bitmap);
        } else {
            String loadUrl = url + "?x-oss-process=image/resize,w_" + itemSize;
            BossImageTarget target = new BossImageTarget(imageView, url);
            imageView.setTag(target);
            ImageLoader.loadTarget(context, loadUrl, target);
        }
    }

    @Override
    public void bindViewHolder(BossListHolder holder, BossData bossData, int position) {
        ViewGroup.LayoutParams params = holder.bossLayout.getLayoutParams();
        // Height is set to itemSize, then width = itemSize * 214 / 245 in integer math; for
        // itemSize 300 that is 64200 / 245 = 262.
        params.width = (params.height = itemSize) * 214 / 245;
        holder.bossLayout.setLayoutParams(params);

        holder.rankText.setText(String.format("%s%s", context.getString(R.string.boss_rank_prefix), bossData.cron));

        // API 26+ auto-sizes the name between 4 and 17 in steps of 2, where the unit argument 2 is
        // TypedValue.COMPLEX_UNIT_SP; older versions pick a size by name length: 4 chars 14sp, 5
        // chars 11sp, anything else 17sp.
        if (Build.VERSION.SDK_INT >= 26) {
            // 设置自动resize
            holder.nameText.setAutoSizeTextTypeUniformWithConfiguration(4, 17, 2, 2);
        } else {
            // 手动设置字体大小
            if (bossData.name.length() == 4) {
                holder.nameText.setTextSize(14f);
            } else if (bossData.name.length() == 5) {
                holder.nameText.setTextSize(11f);
            } else {
                holder.nameText.setTextSize(17f);
            }
        }
        holder.nameText.setText(bossData.name);
        holder.bloodText.setText(String.valueOf(bossData.total_blood));
        holder.successText.setText(String.format("%s%s", context.getString(R.string.boss_success_prefix), bossData.success_num));

        // The card's computed width doubles as the resize width requested for the image.
        loadImage(bossData.image, holder.bossImage, params.width);

        // Every branch sets the badge visibility, because a recycled holder may still show the
        // previous boss's badge.
        if (bossData.boss_status == 1) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.boss_status_buy);
            holder.statusText.setText(context.getString(R.string.boss_status_buy_text));
        } else if (bossData.boss_status == 2) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.boss_status_locked);
            holder.statusText.setText(context.getString(R.string.boss_status_locked_text));
        } else {
            holder.statusLayout.setVisibility(View.GONE);
        }
    }


}
