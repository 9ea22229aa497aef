/*
 * Downloads a boss's questions, preloads the boss image and the four option images of each
 * question into a file cache while a looping Lottie animation and a percentage run, and opens the
 * boss answer screen once every image is counted. The question request goes through
 * AnswerRequester and answers in onResponse, which calls preloadImages. Images already cached are
 * counted at once; the rest are fetched by loadImage, whose background save posts a message to
 * ProgressHandler that raises loadedCount on the main thread. A failed load counts too, so
 * progress still reaches 100, and answerOpened keeps the answer screen from being opened twice.
 */
package com.calnelor.education.answer.activity;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.answer.model.BossData;
import com.calnelor.education.answer.model.BossQuestionModel;
import com.calnelor.education.answer.model.QuestionData;
import com.calnelor.education.quiz.presenter.AnswerRequester;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.view.NoRefreshContentView;

import java.io.File;
import java.util.ArrayList;

public class BossLoadingActivity extends BaseActivity {

    private ArrayList<QuestionData> questions = new ArrayList<>();
    private NoRefreshContentView emptyView;
    private LottieAnimationView loadingAnimation;
    private TextView progressText;
    private int loadedCount = 0;
    /**
     * Every background save reports its completion through this handler. onDestroy clears it,
     * which stops later reports.
     */
    private Handler progressHandler = new ProgressHandler();
    /** Set once the quiz is opened, so no later count opens it again. */
    private boolean answerOpened;
    private AnswerRequester bossPresenter;
    private String bossId;
    private String curriculumId;
    private BossData boss;

    private void startLoadingAnimation() {
        // Cancels any running animation and removes its listeners before restarting from frame 0
        // with endless repeats.
        stopLoadingAnimation();
        String loadingAnimName = "bossloading.json";
        loadingAnimation.setAnimation(loadingAnimName);
        loadingAnimation.setProgress(0f);
        loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimation.playAnimation();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancelAnimation();
            loadingAnimation.removeAllAnimatorListeners();
        }
    }

    private void updateProgress() {
        // One boss image plus four option images per question
        int progress = loadedCount * 100 / (1 + questions.size() * 4);
        progressText.setText(getString(R.string.loading_progress).replace("?", String.valueOf(progress)));
        // Opening the answer screen and finishing are tied to exactly 100, and the flag stops
        // later updates from opening it again.
        if (progress == 100 && !answerOpened) {
            answerOpened = true;
            Navigator.toBossAnswer(this, questions, curriculumId, boss);
            finish();
        }
    }

    /**
     * The handler is created with the activity on the main thread, so progress updates from
     * download threads run there, and only there the count changes.
     */
    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            loadedCount++;
            updateProgress();
        }
    }

    private void initViews() {
        loadingAnimation = findViewById(R.id.animation_view);
        progressText = findViewById(R.id.tv_progress);
        emptyView = findViewById(R.id.empty_box);
        emptyView.setIRefreshListener(new NoRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions();
            }
        });
    }

    private void initData() {
        bossId = getIntent().getStringExtra("boss_id");
        curriculumId = getIntent().getStringExtra("curriculum_id");
        bossPresenter = new AnswerRequester(this);
        startLoadingAnimation();
        loadQuestions();
    }

    private void preloadImages() {
        // Resets the count and flag so a retry after an error starts from zero.
        loadedCount = 0;
        answerOpened = false;
        if (CacheFiles.isCached(boss.image)) {
            loadedCount++;
        } else {
            loadImage(boss.image);
        }
        for (int index = 0; index < questions.size(); index++) {
            QuestionData question = questions.get(index);
            // Clears any earlier answer, with -1 standing for unanswered.
            question.user_answer = -1;
            if (CacheFiles.isCached(question.a_image)) {
                loadedCount++;
            } else {
                loadImage(question.a_image);
            }
            if (CacheFiles.isCached(question.b_image)) {
                loadedCount++;
            } else {
                loadImage(question.b_image);
            }
            if (CacheFiles.isCached(question.c_image)) {
                loadedCount++;
            } else {
                loadImage(question.c_image);
            }
            if (CacheFiles.isCached(question.d_image)) {
                loadedCount++;
            } else {
                loadImage(question.d_image);
            }
            // Progress is checked after each question, so when every image is already cached the
            // last pass reaches 100 and opens the answers.
            updateProgress();
        }
    }

    private void loadImage(final String url) {
        // Requests a server-resized copy that is dp2px(110) wide, but the cache file is keyed by
        // the plain url, which matches what isCached checks.
        String newUrl = url + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(110.0f);
        ImageLoader.loadTarget(this, newUrl, new CustomTarget<Drawable>(){
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                final Bitmap bitmap;
                // A drawable that is not a BitmapDrawable yields a null bitmap, and that null is
                // still handed to saveBitmap.
                if (resource instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                } else {
                    bitmap = null;
                }
                final File file = CacheFiles.getCacheFile(url);
                // Writes the file off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.saveBitmap(bitmap, file);
                        // The count and the UI update are posted to the main-thread handler
                        // instead of being run here.
                        // Read into a local because onDestroy nulls the field. After destroy, no
                        // message is sent.
                        Handler handler = progressHandler;
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed download is counted as done, so the total can still reach 100 and the
                // quiz opens without that image.
                loadedCount++;
                updateProgress();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    private void loadQuestions() {
        bossPresenter.requestBossQuestions(bossId);
    }

    @Override
    public void onResponse(BaseModel baseModel) {
        if (baseModel.code == 0) {
            if (baseModel instanceof BossQuestionModel) {
                BossQuestionModel responseModel = (BossQuestionModel) baseModel;
                if (responseModel.data == null || responseModel.data.list == null || responseModel.data.list.size() <= 0) {
                    // An empty question list stops showing the animation and shows the retry view
                    // instead.
                    loadingAnimation.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    loadingAnimation.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Keeps the boss and its questions, which are later passed to the answer
                    // screen, then starts counting images.
                    questions = responseModel.data.list;
                    boss = responseModel.data.boss;
                    preloadImages();
                }
            }
        } else {
            if (baseModel instanceof BossQuestionModel) {
                loadingAnimation.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            ToastUtils.showText(baseModel.msg);
        }
    }

    @Override
    public void onError(Throwable t) {
        // A failed request offers the retry view, as an empty answer does.
        loadingAnimation.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_loading);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
        if (progressHandler != null) {
            // Drops pending progress messages and nulls the field, so no progress update runs
            // after the activity is gone.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }
}
