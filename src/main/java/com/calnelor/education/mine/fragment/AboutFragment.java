/*
 * Shows the about screen by loading the launcher icon into the about_icon view with rounded
 * corners.
 */
package com.calnelor.education.mine.fragment;

import android.view.View;
import android.widget.ImageView;

import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;

public class AboutFragment extends BaseFragment {
    private ImageView avatarView;

    @Override
    public void initData() {
        // The corner radius is given in pixels, so 12 dp is converted first and scales with screen
        // density.
        ImageLoader.loadRoundedResource(getActivity(), R.mipmap.ic_launcher, avatarView, CommonUtils.dp2px(12.0F));
    }

    @Override
    protected void bindViews(View view) {
        this.avatarView = view.findViewById(R.id.about_icon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
