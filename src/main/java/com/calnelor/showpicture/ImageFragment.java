/*
 * Shows one picture of a full-screen viewer. It grows the picture from the tapped thumbnail's
 * rectangle and shrinks it back on dismissal. newInstance packs the URLs, thumbnail size, page
 * index and start position into arguments that initData reads back. bindViews must first supply
 * the views and the screen size, which initData and every layout step use. From onActivityCreated,
 * layoutInitialPosition either loads a cached full image at once or loads the thumbnail; the
 * thumbnail's callback runs animateIn, which calls loadFullImage. loadFullImage scales the bitmap,
 * records displayHeight and calls animateFromPoint, and dismiss later uses displayHeight in
 * animateBackToOrigin. The host activity must be SimpleShowPictureActivity, which holds the entry,
 * current and first-enter state.
 */
package com.calnelor.showpicture;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.showpicture.photoview.PhotoViewAttacher;
import com.calnelor.showpicture.photoview.PhotoViewListener;

/**
 * ImageFragment为单个图片展示页
 */

public class ImageFragment extends BaseFragment {
    /**
     * Screen size in pixels, copied from AppGlobals in bindViews; every margin and size below is
     * computed from it.
     */
    int screenHeight;
    int screenWidth;
    private String imageUrl, thumbUrl;
    /**
     * Size and window position (startLeft/startTop) of the tapped thumbnail, where entry
     * animations start and dismissal ends.
     */
    private int imgWidth, imgHeight;
    private int startLeft, startTop;
    private int position;
    private PhotoViewAttacher photoViewAttacher;
    private ImageView imageView;
    private ProgressBar progressBar;
    private View headView;
    /**
     * Holds whichever of the three animations started last, so onDestroyView cancels only that
     * one.
     */
    private ValueAnimator animator;
    private AlphaAnimation alphaAnimation;
    /**
     * Starts as the thumbnail height and is replaced after each successful full load.
     */
    private int displayHeight;//大图实际展示的高度
    /**
     * Counts reloads after scaleBitmap returned null; animateIn resets it before each fresh full
     * load.
     */
    private int retryCount = 0;
    /**
     * initData reads these values back with getString and getInt under the same keys, including
     * the spelling "hight", so a key must change on both sides together.
     */
    public static ImageFragment newInstance( String imageUrl,String thumbUrl, int width, int height, int position,int x, int y) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("imgData", imageUrl);
        bundle.putSerializable("minimgData", thumbUrl);
        bundle.putSerializable("width", width);
        bundle.putSerializable("hight", height);
        bundle.putSerializable("position", position);
        bundle.putSerializable("x", x);
        bundle.putSerializable("y", y);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads the thumbnail centre-cropped. The URL goes into the view tag first, so a callback
     * whose URL no longer matches the tag leaves the image untouched. animateIn runs on success,
     * even for a non-matching result, and also on failure, so entry continues either way. Without
     * a context nothing is requested and animateIn is never reached.
     */
    public void loadImage(final String url) {
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);// 缓存加载后的图片，缓存原图
        options.format(DecodeFormat.PREFER_ARGB_8888);
        options.centerCrop();
        imageView.setTag(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getContext() != null) {
                // On API 26 and later hardware bitmaps are disallowed; otherwise both branches
                // issue the same request.
                Glide.with(this)
                        .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()).load(url).placeholder(R.mipmap.ic_img_default)
                        .apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // 只有url与当前tag一致时才展示，丢弃过期的加载结果
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageDrawable(resource);
                        }
                        animateIn();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageView.setImageResource(R.mipmap.ic_img_default);
                        animateIn();
                    }
                });
            }
        } else {
            if (getContext() != null) {
                Glide.with(this).load(url).placeholder(R.mipmap.ic_img_default).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageDrawable(resource);
                        }
                        animateIn();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageView.setImageResource(R.mipmap.ic_img_default);
                        animateIn();
                    }
                });
            }
        }
    }

    /**
     * Acts only on the entry page on first entry. It clears the first-enter flag, so later
     * animateIn calls on any page snap into place instead of animating, and it turns the backdrop
     * black.
     */
    public void clearActivityBackground() {
        if ((position == (((SimpleShowPictureActivity)getActivity()).getEnterPosition())) && ((SimpleShowPictureActivity)getActivity()).isFirstEnter()) {
            ((SimpleShowPictureActivity)getActivity()).setFirstEnter(false);
            headView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Sizes the image to the thumbnail and centres a 40 dp progress bar: on a 1080x1920 screen
     * where 40 dp is 120 px, its margins are 480 left and 900 top. On first entry the entry page
     * gets a transparent backdrop, so the screen behind stays visible while the image grows.
     */
    public void layoutInitialPosition() {// 图片出现的初始位置
        if ((position == (((SimpleShowPictureActivity)getActivity()).getEnterPosition())) && ((SimpleShowPictureActivity)getActivity()).isFirstEnter()) {
            headView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            headView.setBackgroundColor(Color.BLACK);
        }
        imageView.getLayoutParams().width = imgWidth;
        imageView.getLayoutParams().height = imgHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = CommonUtils.dp2px(40f);
        lp.height = CommonUtils.dp2px(40f);
        lp.topMargin = (screenHeight - lp.height) / 2;
        lp.leftMargin = (screenWidth - lp.width) / 2;
        progressBar.setLayoutParams(lp);
        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 如果加载过原图，则直接展示原图，否则先加载缩略图
        if (BitmapUtils.isCached(getActivity(),imageUrl)) {
            // The cached path places the image at the thumbnail position and loads with
            // useDisplayHeight false. This skips animateIn, the progress bar and the centring
            // step, and animateFromPoint then grows the image from startLeft/startTop.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.topMargin = startTop;
            params.leftMargin = startLeft;
            imageView.setLayoutParams(params);
            loadFullImage(imageUrl,false);
        } else {
            loadImage(thumbUrl);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.big_image_item;
    }

    /**
     * Missing arguments fall back to a 50x50 image at the screen centre. The method uses imageView
     * and the screen size, so it relies on bindViews having run.
     */
    @Override
    public void initData() {
        imageUrl = getArguments() != null ? getArguments().getString("imgData") : null;
        thumbUrl = getArguments() != null ? getArguments().getString("minimgData") : null;
        imgWidth = getArguments() != null ? getArguments().getInt("width") : 50;
        imgHeight = getArguments() != null ? getArguments().getInt("hight") : 50;
        position = getArguments() != null ? getArguments().getInt("position") : 0;
        startLeft = getArguments() != null ? getArguments().getInt("x") : screenWidth / 2;
        startTop = getArguments() != null ? getArguments().getInt("y") : screenHeight / 2;
        displayHeight = imgHeight;
        imageView.setDrawingCacheEnabled(true);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        // Single taps on or outside the image dismiss the page; long presses are consumed and do
        // nothing.
        photoViewAttacher.setOnViewTapListener(new PhotoViewListener.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dismiss();
            }
        });
        photoViewAttacher.setOnOutsideTapListener(new PhotoViewListener.OutsideTapListener() {
            @Override
            public void onOutsideTap(View view, float x, float y) {
                dismiss();
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        headView = view.findViewById(R.id.head_big_image);
        imageView = view.findViewById(R.id.img_photoview);
        progressBar = view.findViewById(R.id.progressBar1);
        screenHeight = AppGlobals.screenHeight;
        screenWidth = AppGlobals.screenWidth;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the load and animation chain for this page.
        layoutInitialPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the running animation so that its update listener no longer moves the image after
        // the view is gone.
        if (animator != null) {
            animator.cancel();
        }
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        if(photoViewAttacher!=null){
            photoViewAttacher.cleanup();
        }
    }

    /**
     * On the entry page at first entry, slides the image over 100 ms from the thumbnail position
     * to the screen centre, then loads the full image with the progress bar. Other pages are
     * centred at once and load immediately. The animated value 0–100 becomes a fraction: a start
     * top of 600, a screen of 1920 and a height of 300 give a target of 960 - 150 = 810, and 705
     * at halfway.
     */
    public void animateIn() {
        if ((((SimpleShowPictureActivity)getActivity()).isFirstEnter())
                && ((SimpleShowPictureActivity)getActivity()).getEnterPosition() == position) {// 入场动画，点击某一张小图，首先展示该图片进入的过程
            clearActivityBackground();
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue() / 100;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp.topMargin = evaluator.evaluate(value, startTop, screenHeight / 2 - imgHeight / 2);
                    lp.leftMargin = evaluator.evaluate(value, startLeft, screenWidth / 2 - imgWidth / 2);
                    imageView.setLayoutParams(lp);
                }
            });
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {// 动画完成时加载原图
                    retryCount=0;
                    loadFullImage(imageUrl,true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.topMargin = screenHeight / 2 - imgHeight / 2;
            params.leftMargin = screenWidth / 2 - imgWidth / 2;
            imageView.setLayoutParams(params);
            retryCount=0;
            loadFullImage(imageUrl,true);
        }
    }

    /**
     * Reverses the grow over 100 ms. The image moves from a full-width box of displayHeight,
     * centred vertically, back to the thumbnail rectangle, and then the activity closes the page.
     * displayHeight 1200 on a 1920 screen starts the image at top 360. Transparent backgrounds let
     * the underlying screen show while it shrinks.
     */
    public void animateBackToOrigin() {
        headView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final int targetHeight = displayHeight;
        final int targetTop = (screenHeight - targetHeight) / 2;
        animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() / 100;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.height = evaluator.evaluate(value, targetHeight, imgHeight);
                lp.width = evaluator.evaluate(value, screenWidth, imgWidth);
                lp.topMargin = evaluator.evaluate(value, targetTop, startTop);
                lp.leftMargin = evaluator.evaluate(value, 0, startLeft);
                imageView.setLayoutParams(lp);
            }
        });
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((SimpleShowPictureActivity)getActivity()).closePage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Marks the activity as closing. It closes at once only when the activity cannot animate back
     * and this is not the entry page; otherwise the image shrinks back to the thumbnail. Nothing
     * happens once the fragment has no activity.
     */
    public void dismiss() {
        if(getActivity()!=null){
            ((SimpleShowPictureActivity)getActivity()).setClosing(true);
            if (!((SimpleShowPictureActivity)getActivity()).canAnimateBack() && position != ((SimpleShowPictureActivity)getActivity()).getEnterPosition()) {
                ((SimpleShowPictureActivity)getActivity()).closePage();
            } else {
                animateBackToOrigin();
            }
        }
    }

    /**
     * Grows the image from (left, top) at thumbnail size to fill the screen over 100 ms, or snaps
     * to full screen at once. The animation runs on the entry page while first entry is still set,
     * or when useDisplayHeight is true and this is the current page. On the thumbnail path
     * animateIn has already cleared that flag, so there the second clause decides.
     */
    public void animateFromPoint(final int left, final int top, boolean useDisplayHeight) {
        if ((((SimpleShowPictureActivity)getActivity()).isFirstEnter()) && ((SimpleShowPictureActivity)getActivity()).getEnterPosition() == position
                || (useDisplayHeight && ((SimpleShowPictureActivity)getActivity()).getCurrentPosition() == position)) {
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue() / 100;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp.height = evaluator.evaluate(value, imgHeight, screenHeight);
                    lp.width = evaluator.evaluate(value, imgWidth, screenWidth);
                    lp.topMargin = evaluator.evaluate(value, top, 0);
                    lp.leftMargin = evaluator.evaluate(value, left, 0);
                    imageView.setLayoutParams(lp);
                }
            });
            animator.setDuration(100);
            animator.start();
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.height = screenHeight;
            lp.width = screenWidth;
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Loads the uncropped full image and shows the progress bar only when useDisplayHeight is
     * true. The visibility and backdrop changes happen before the early return for a lost context
     * or a finishing activity.
     */
    public void loadFullImage(final String url, final boolean useDisplayHeight) {
        imageView.setVisibility(View.VISIBLE);
        headView.setBackgroundColor(Color.BLACK);

        if (useDisplayHeight) {
            progressBar.setProgress(0);// 更新进度条
            //请求原图时显示加载进度条
            progressBar.setVisibility(View.VISIBLE);
        }
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);// 缓存加载后的图片，缓存原图
        options.format(DecodeFormat.PREFER_ARGB_8888);
        if(getContext()==null||getActivity().isFinishing()){
            return;
        }
        Glide.with(this).load(url)
                .apply(options).placeholder(R.mipmap.ic_img_default)
                .into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Checked again because the fragment may have been detached while the load ran.
                if(getContext() != null &&!getActivity().isFinishing()){
                    progressBar.setVisibility(View.GONE);
                    Bitmap bitmap = null;  //源图片
                    if (resource instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                    } else if (resource instanceof GifDrawable) {
                        // Only the first frame of a GIF is used, so animated images show as
                        // stills.
                        bitmap = ((GifDrawable) resource).getFirstFrame();
                    }
                    bitmap=BitmapUtils.scaleBitmap(bitmap,screenHeight*2);
                    if (bitmap==null){// 缩放失败时重试，多次失败后关闭大图页
                        // Three reloads are allowed (retryCount 1, 2, 3); a fourth null result
                        // dismisses the page.
                        if(retryCount<3){
                            retryCount++;
                            loadFullImage(url,useDisplayHeight);
                        }else{
                            dismiss();
                        }
                        return;
                    }
                    //图片加载成功
                    displayHeight = bitmap.getHeight() <= screenHeight ? bitmap.getHeight() : screenHeight;
                    // displayHeight is the bitmap height capped at the screen: 2400 on a 1920
                    // screen gives 1920, and 800 stays 800. The box below is screenWidth by
                    // displayHeight and centred, so 1200 on 1920 gives top margin 960 - 600 = 360
                    // and left margin 0.
                    if (useDisplayHeight) {
                        Point point = new Point();
                        point.x = screenWidth;
                        point.y = displayHeight;
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        lp.topMargin = screenHeight / 2 - point.y / 2;
                        lp.height = point.y;
                        lp.width = point.x;
                        lp.leftMargin = screenWidth / 2 - lp.width / 2;
                    }
                    // Bitmaps taller than the screen are centre-cropped; all others use
                    // CENTER_INSIDE.
                    if (bitmap.getHeight() > screenHeight) {
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else if (bitmap.getWidth() > screenWidth) {
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    imageView.setImageBitmap(bitmap);
                    // With the progress path the grow starts from the image's current window
                    // position; the cached path grows from the thumbnail position instead.
                    if (useDisplayHeight) {
                        int[] screenLocation = new int[2];
                        imageView.getLocationInWindow(screenLocation);
                        int left = screenLocation[0];
                        int top = screenLocation[1];
                        animateFromPoint(left, top, true);
                    } else {
                        animateFromPoint(startLeft, startTop, false);
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure only hides the progress bar; no retry is made.
                super.onLoadFailed(errorDrawable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
