/*
 * Full-screen preview of photos passed in the Intent, shown in a HackyViewPager through
 * PreviewAdapter under a title bar that reads "current/total". Tapping a page slides the title bar
 * in or out, and the bar hides itself two seconds after the screen opens. When the caller asks for
 * a delete button, confirming the dialog posts the current index on the EventBus and removes that
 * entry from the selected list, then re-feeds the adapter, or closes the screen if only one photo
 * was left. onCreate must run initViews before initData because the latter uses the views it looks
 * up.
 */
package com.calnelor.showpicture;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.dialog.CommonDialog;
import com.calnelor.baselib.dialog.NegativeListener;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.showpicture.model.DeletePublishPicPositionNotify;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 图片预览界面
 */
public class PhotoPickerPreviewActivity extends BaseActivity  {
    /**
     * 最多选择的图片张数
     */
    private int maxChooseCount = 1;
    private TitleBar titleBar;
    /**
     * Set only when a slide animation ends, so it reflects where the bar finished, not where it is
     * heading.
     */
    private boolean titleHidden = false;
    /**
     * 图片预览
     */
    private HackyViewPager viewPager;
    private PreviewAdapter previewAdapter;
    /**
     * 已经选择了的图片
     */
    private ArrayList<String> selectedPhotos;
    /**
     * Time of the last accepted toggle, used to debounce taps.
     */
    private long lastToggleTime;
    private boolean showDeleteButton = false;
    private CommonDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker_preview);
        initViews();
        initData();
        setupPageListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so an open confirmation dialog does not outlive the activity.
        dismissDeleteDialog();
    }

    private void setupPageListener() {
        // ViewPager的事件监听
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the "current/total" title in step with swipes.
                updateTitle();
            }
        });
    }

    private void showDeleteDialog() {
        // Any earlier dialog is closed first, so deleteDialog refers to at most one dialog.
        dismissDeleteDialog();
        deleteDialog = new CommonDialog(PhotoPickerPreviewActivity.this);
        deleteDialog.showMessage(getString(R.string.sure_delete_this_photo),getString(R.string.cancel), getResources().getString(R.string.delete));
        deleteDialog.setListener(new NegativeListener() {
            @Override
            public void onAction() {
                dismissDeleteDialog();
                // The index is read before anything is removed, so subscribers get the position of
                // the photo being deleted.
                DeletePublishPicPositionNotify notifyPosition = new DeletePublishPicPositionNotify(viewPager.getCurrentItem());
                EventBus.getDefault().post(notifyPosition);
                // Removing the only photo would leave an empty pager, so the screen closes
                // instead.
                if (selectedPhotos.size() == 1) {
                    finish();
                } else {
                    selectedPhotos.remove(viewPager.getCurrentItem());
                    previewAdapter.setItems(selectedPhotos);
                    // The title is rebuilt from the current item and the new count, e.g. index 1
                    // with 3 items left reads 2/3.
                    titleBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
                }
            }

            @Override
            public void onNegative() {
                dismissDeleteDialog();
            }
        });

        deleteDialog.show();
    }

    private void showTitleBar() {
        if (titleBar != null) {
            // translationY 0 returns the bar to its laid-out position, undoing the offset set by
            // hideTitleBar.
            ViewCompat.animate(titleBar)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        public void onAnimationEnd(View view) {
                            titleHidden = false;
                        }
                    }).start();
        }
    }

    private void toggleTitleBar() {
        // Taps within 500 ms of the last accepted toggle are ignored, e.g. a toggle at t=1000 ms
        // blocks taps up to t=1500; lastToggleTime starts at 0, so the first tap always passes.
        if ((System.currentTimeMillis() - lastToggleTime) > 500) {
            lastToggleTime = System.currentTimeMillis();
        } else {
            return;
        }
        // Because titleHidden changes only at animation end, a tap during a running slide picks
        // its direction from the previous state.
        if (titleHidden) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    private void dismissDeleteDialog() {
        // The field is cleared after dismissing, so a second call does nothing.
        Dialog dialog = deleteDialog;
        if (dialog != null) {
            dialog.dismiss();
            deleteDialog = null;
        }
    }

    private void updateTitle() {
        // Guards calls made before initData has built the adapter.
        if (previewAdapter == null) {
            return;
        }
        titleBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
    }

    private void hideTitleBar() {
        if (titleBar != null) {
            // Moves the bar up by exactly its own height, above where it was laid out.
            ViewCompat.animate(titleBar)
                    .translationY(-titleBar.getHeight())
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        public void onAnimationEnd(View view) {
                            titleHidden = true;
                        }
                    }).start();
        }
    }

    private void initData() {

        // Without this extra the delete area stays hidden and no click listener is attached to it.
        showDeleteButton = getIntent().getBooleanExtra("EXTRA_BOOLEAN_SHOW_DELETE_BUTTON", false);
        if (showDeleteButton) {
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
            titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            titleBar.getRightLayout().setVisibility(View.GONE);
        }

        maxChooseCount = getIntent().getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 1);
        // Any value below 1, e.g. 0 or -3, is raised to 1.
        if (maxChooseCount < 1) {
            maxChooseCount = 1;
        }
        selectedPhotos = getIntent().getStringArrayListExtra("EXTRA_SELECTED_PHOTOS");
        // A missing extra becomes an empty list, so later size checks never see null.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        ArrayList<String> previewPhotos = getIntent().getStringArrayListExtra("EXTRA_PREVIEW_PHOTOS");
        int position = getIntent().getIntExtra("EXTRA_CURRENT_POSITION", 0);

        // previewPhotos may be null; the adapter then reports zero pages.
        previewAdapter = new PreviewAdapter(previewPhotos);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(position);
        previewAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTitleBar();
            }
        });
        // Hides the bar two seconds after the screen opens; posting on the title bar runs the hide
        // on the UI thread.
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTitleBar();
            }
        }, 2000);
        // Runs after selectedPhotos is set, since it reads its size; an empty selection hides the
        // delete area again.
        if (showDeleteButton) {
            updateDeleteButton();
        }
        // Called directly because the page listener is added only after this method, so the
        // initial setCurrentItem cannot update the title.
        updateTitle();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightText(getString(R.string.delete));
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        viewPager = findViewById(R.id.hvp_photo_picker_preview_content);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void updateDeleteButton() {
        if (selectedPhotos.size() == 0) {
            titleBar.getRightLayout().setEnabled(false);
            titleBar.getRightLayout().setVisibility(View.GONE);
        } else {
            titleBar.getRightLayout().setEnabled(true);
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
        }
    }
}
