package com.calnelor.education.mine.fragment;

import android.view.View;
import android.widget.ImageView;

import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;

public class AboutFragment extends BaseFragment {
    private ImageView avatarView;

    @Override
    public void initData() {
        ImageLoader.loadRoundedResource(getActivity(), 2131558469, avatarView, CommonUtils.dp2px(12.0F));
    }

    @Override
    protected void bindViews(View view) {
        this.avatarView = (ImageView) view.findViewById(2131296519);
    }

    @Override
    protected int getLayoutId() {
        return 2131492955;
    }
}
