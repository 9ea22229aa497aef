/*
 * Runs a boss quiz screen: each question shows four options both as text rows and as cards, a
 * correct pick flips its card and fires a light beam at the boss that takes one point of blood,
 * and a wrong pick shakes the card. Animation end callbacks drive the flow: the click handler
 * starts the hit or shake chain, whose end calls onCardAnimationsDone, which either slides the
 * cards out and in for the next question or submits the answered questions in one request. The
 * answering flag, questionIndex, bossBlood, wrongCount and voiceState are shared by these
 * callbacks, and one MediaPlayer serves both spoken questions and effect sounds. The server's
 * reply opens a result, defeat or retry dialog, and onDestroy cancels the animations, closes the
 * dialogs and releases the player.
 */
package com.calnelor.education.answer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.callback.RetryCallback;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.NetworkUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.answer.model.AnswerQuestionModel;
import com.calnelor.education.answer.model.BossData;
import com.calnelor.education.answer.model.QuestionData;
import com.calnelor.education.answer.model.RefreshAnswerData;
import com.calnelor.education.answer.view.AnswerItemView;
import com.calnelor.education.answer.view.AnswerResultDialog;
import com.calnelor.education.answer.view.BossLoseDialog;
import com.calnelor.education.answer.view.BossView;
import com.calnelor.education.answer.view.CardAniView;
import com.calnelor.education.answer.view.NetworkErrorDialog;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.quiz.presenter.AnswerRequester;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.study.model.MarketModel;
import com.calnelor.education.utils.EventTracker;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.video.dialog.BuyVideoTipDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题页面
 */
public class AnswerActivity extends BaseFragmentActivity {
    private ConstraintLayout leftPanel;
    private ImageView backButton;
    private ConstraintLayout rightPanel;
    private TextView scoreView;
    private ImageView lightView;
    private LottieAnimationView daoguangView;
    private BossView bossView;
    /**
     * The four cards, the four option rows, their id arrays and the animator arrays below are
     * parallel by index: index 0 is option A and index 3 is option D.
     */
    private CardAniView[] cardViews = new CardAniView[4];
    private int[] cardViewIds = new int[]{R.id.card_answer_1, R.id.card_answer_2, R.id.card_answer_3, R.id.card_answer_4};
    private AnswerItemView[] answerItemViews = new AnswerItemView[4];
    private int[] itemViewIds = new int[]{R.id.item_answer_1, R.id.item_answer_2, R.id.item_answer_3, R.id.item_answer_4};
    private String[] optionLabels = new String[]{"A ", "B ", "C ", "D "};
    private TextView questionTitle;
    private ConstraintLayout voiceButtonLayout;
    private LottieAnimationView soundLottieView;
    private ImageView soundOffIcon;
    private BossData bossData;
    private String curriculumId;
    private AnswerRequester answerRequester;
    /**
     * Remaining boss blood, starting at bossData.total_blood; each correct hit lowers it by one
     * but never below 0, and reaching 0 ends the challenge in onCardAnimationsDone.
     */
    private int bossBlood;
    /**
     * 1 means the question voice is on; any other value counts as off, and the code writes 2 for
     * off. Only the voice button saves it to UserPrefs; the other places that set 2 change the
     * local value only, and the saved value is read back when the next question slides in.
     */
    private int voiceState;
    private List<QuestionData> questions = new ArrayList<>();
    /**
     * Advanced only when the last card's exit slide ends, just before the next question is
     * rendered.
     */
    private int questionIndex = 0;
    /**
     * Stays -1 until showCurrentQuestion loads a question, so clicks before that (or with an empty
     * question list) are ignored; otherwise it is the 0-based option index compared with the
     * clicked card position.
     */
    private int correctAnswer = -1;
    private MediaPlayer mediaPlayer;
    /**
     * True from a click until the next set of cards has fully slid in; when the challenge ends it
     * stays true, so further taps are ignored while the result is pending.
     */
    private boolean answering = false;

    private ValueAnimator[] cardEnterAnimators = new ValueAnimator[4];//卡牌进入动画
    private ValueAnimator[] cardExitAnimators = new ValueAnimator[4];//卡牌退出动画
    private int[] cardEnterDurations = new int[]{416, 333, 250, 166};//入场时间
    private int[] cardExitDurations = new int[]{166, 250, 333, 416};//离场时间

    /**
     * Resting x of each card, filled by initCardLayout and used as the target of the enter slide
     * and the origin of the exit slide and the shakes.
     */
    private int[] cardXs = new int[4];
    private int cardStartY;
    private int bossX;
    private int bossY;
    private ValueAnimator lightMoveAnimator;//脱手动画
    private ValueAnimator lightFadeAnimator;//消失动画
    private ValueAnimator lightMoveStartAnimator;//出手动画
    /**
     * Counts wrong picks in this challenge; one more than bossData.err_num ends it.
     */
    private int wrongCount = 0;

    private long endTime;
    /**
     * Set in initData; endTime minus startTime becomes the time shown in the result dialog.
     */
    private long startTime;
    private NetworkErrorDialog retryDialog;//重试dialog
    private AnswerResultDialog resultDialog;
    private BossLoseDialog bossLoseDialog;
    private StudyDataPresenter marketPresenter;
    private BuyVideoTipDialog buyTipDialog;
    private AnimatorSet cardShakeSet;
    private AnimatorSet bossShakeSet;

    /**
     * 卡片构造
     */
    private void enterCards() {
        // Old enter animators are cancelled first so a restarted slide does not fight a
        // still-running one on the same card.
        cancelCardEnterAnimators();
        for (int i = 0; i < cardViews.length; i++) {//每次循环创建并启动卡片入场动画
            final int index = i;
            cardViews[i].setX(AppGlobals.screenWidth);//卡片的初始位置在屏幕右侧外围，
            // Each card starts off-screen to the right, overshoots 10 px left of its slot, then
            // settles back on it.
            ValueAnimator animator = ObjectAnimator.ofFloat(cardViews[i], "X", cardViews[i].getX(), cardXs[i] - 10, cardXs[i]
            );
            // Timings per card as (delay, duration): (0, 541), (125, 458), (250, 375), (375, 291)
            // ms, ending at 541, 583, 625 and 666 ms, so the last card always lands last.
            animator.setDuration(125 + cardEnterDurations[i]);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setStartDelay(index * 125);//错开动画

            // Because card 3 finishes last, its end is the moment all four cards are in place and
            // clicks may be accepted again.
            if (index == cardViews.length - 1) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {//最后一个动画结束才接收点击
                        answering = false;
                    }
                });
            }
            animator.start();
            cardEnterAnimators[i] = animator;
        }
    }

    private void cancelCardEnterAnimators() {
        for (int i = 0; i < cardEnterAnimators.length; i++) {
            cancelAnimator(cardEnterAnimators[i]);
        }
    }

    /**
     * 卡片析构
     */
    private void exitCards() {
        cancelCardExitAnimators();
        for (int i = 0; i < cardViews.length; i++) {
            final int index = i;

            // All four cards slide to one point, 123 dp left of the first card's slot, so they
            // gather and leave together.
            ValueAnimator animator = ObjectAnimator.ofFloat(cardViews[i], "X", cardXs[i], cardXs[0] - CommonUtils.dp2px(123)
            );
            animator.setDuration(cardExitDurations[i]);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setStartDelay(index * 125);
            // Exit timings (delay, duration) are (0, 166), (125, 250), (250, 333), (375, 416) ms,
            // ending at 166, 375, 583 and 791 ms, so card 3 ends last and its listener runs after
            // every card is gone.
            if (i == 3) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        questionIndex++;//下一题
                        // onCardAnimationsDone switched the voice off locally; re-reading the
                        // saved choice restores it, and when it is 1 the icon is refreshed and
                        // showCurrentQuestion below plays the new question's voice.
                        voiceState = UserPrefs.getVoiceState();//当前语音状态
                        if (voiceState == 1) {
                            updateVoiceView();//更新语音按钮状态
                        }
                        enterCards();//重复出现卡片
                        // questionIndex is already advanced here, so the next question is rendered
                        // while the cards slide in.
                        showCurrentQuestion();//显示下一题
                    }
                });
            }
            animator.start();
            cardExitAnimators[i] = animator;

        }
    }

    private void cancelCardExitAnimators() {
        for (int i = 0; i < cardExitAnimators.length; i++) {
            cancelAnimator(cardExitAnimators[i]);
        }
    }

    /**
     * Keeps the screen on during the fight; started without the home screen, the screen size is
     * taken from the display.
     */
    private void initWindow() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppGlobals.screenWidth == 0) {
            AppGlobals.screenWidth = getResources().getDisplayMetrics().widthPixels;
            AppGlobals.screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The boss, curriculum id and question list all come from the launching intent; bossData
        // is used right away, so this screen needs the boss extra to start.
        bossData = getIntent().getParcelableExtra("boss_data");
        curriculumId = getIntent().getStringExtra("curriculum_id");
        questions = getIntent().getParcelableArrayListExtra("boss_question_data");
        voiceState = UserPrefs.getVoiceState();
        answerRequester = new AnswerRequester(this);
        marketPresenter = new StudyDataPresenter(this);
        mediaPlayer = new MediaPlayer();
        startTime = System.currentTimeMillis();
        // Blood starts full and is then lowered only by playDaoguangAnimation.
        bossBlood = bossData.total_blood;
        bossView.bindBoss(bossData.name, bossData.image);
        // Needs the views from initViews and the voiceState read above, which is why onCreate
        // calls initViews first.
        showCurrentQuestion();
        updateVoiceView();
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        scoreView = findViewById(R.id.tv_score);
        leftPanel = findViewById(R.id.ll_left);
        rightPanel = findViewById(R.id.ll_right);
        lightView = findViewById(R.id.ib_light_move);
        bossView = findViewById(R.id.ll_my_boss_layout);
        daoguangView = findViewById(R.id.lv_green_up);
        questionTitle = findViewById(R.id.tv_question);
        voiceButtonLayout = findViewById(R.id.voice_button_layout);
        soundLottieView = findViewById(R.id.lv_sounds);
        soundOffIcon = findViewById(R.id.iv_sound_off);
        // The option row and the card at the same index both call onOptionClick with that index,
        // so either one answers the question.
        for (int i = 0; i < cardViewIds.length; i++) {
            final int position = i;
            answerItemViews[i] = findViewById(itemViewIds[i]);
            cardViews[i] = findViewById(cardViewIds[i]);
            answerItemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(position);
                }
            });
            cardViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(position);
                }
            });

        }

        ViewGroup.LayoutParams params1 = rightPanel.getLayoutParams();
        params1.height = AppGlobals.screenHeight;
        // The panels are sized as fractions of the screen width; with a 1334 px wide screen the
        // right panel is 1334 * 528 / 667 = 1056 px and the left panel 1334 * 240 / 667 = 480 px.
        params1.width = AppGlobals.screenWidth * 528 / 667;
        rightPanel.setLayoutParams(params1);

        ViewGroup.LayoutParams params = leftPanel.getLayoutParams();
        params.height = AppGlobals.screenHeight;
        params.width = AppGlobals.screenWidth * 240 / 667;
        leftPanel.setLayoutParams(params);


        refreshScore();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        voiceButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceState == 1) {//播放状态，切换状态1->2
                    voiceState = 2;
                    stopVoice();
                } else {//未播放，切换状态
                    voiceState = 1;
                    // Turning the voice on replays the current question's clip from the start.
                    QuestionData questionData = questions.get(questionIndex);
                    playVoiceUrl(questionData.voice);
                }
                // The only place the voice choice is saved, so it carries over to later questions
                // and later visits.
                UserPrefs.setVoiceState(voiceState);
                updateVoiceView();
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initCardLayout() {
        // Centres four cards with 1 dp gaps in the space right of the left panel. Example with a
        // 1334 px screen, a 480 px left panel and dp2px(1) = 2: leftSpace = 1334 - 480 + 5 - 4 *
        // 206 - 3 * 2 = 29, so cardXs are 475 + 14 = 489, then 697, 905 and 1113.
        int leftSpace = AppGlobals.screenWidth - leftPanel.getLayoutParams().width + 5;
        int space = CommonUtils.dp2px(1);
        int cardWidth = CommonUtils.dp2px(103);
        leftSpace -= cardWidth * 4;
        leftSpace -= space * 3;
        for (int i = 0; i < cardViews.length; i++) {
            cardViews[i].setX(AppGlobals.screenWidth);
            cardXs[i] = leftPanel.getLayoutParams().width - 5 + leftSpace / 2 + cardWidth * i + space * i;
        }
        cardStartY = CommonUtils.dp2px(15);
        // bossX is relative to the right panel: half its width minus 33 dp. It is the rest
        // position for the boss shake, and playRightAnswerLight adds the panel's x to aim the
        // beam.
        bossX = rightPanel.getLayoutParams().width / 2 - CommonUtils.dp2px(63) + CommonUtils.dp2px(30);
        bossY = CommonUtils.dp2px(12);
    }

    /**
     * 刷新积分
     */
    private void refreshScore() {
        int score = UserPrefs.getCoin();
        scoreView.setText(String.valueOf(score));
    }

    /**
     * 当前题目渲染
     */
    private void showCurrentQuestion() {
        // Past the last question nothing is redrawn and the previous question's views stay as they
        // were.
        if (questionIndex < questions.size()) {
            QuestionData questionData = questions.get(questionIndex);
            questionTitle.setText(questionData.name);
            // Every row is reset to unselected and every card to its back face, clearing the marks
            // from the previous answer.
            for (int i = 0; i < 4; i++) {
                answerItemViews[i].showUnselected();
                cardViews[i].showBack();
            }
            answerItemViews[0].setData(optionLabels[0] + questionData.a);
            answerItemViews[1].setData(optionLabels[1] + questionData.b);
            answerItemViews[2].setData(optionLabels[2] + questionData.c);
            answerItemViews[3].setData(optionLabels[3] + questionData.d);
            cardViews[0].bindCard(questionData.a, questionData.a_image);
            cardViews[1].bindCard(questionData.b, questionData.b_image);
            cardViews[2].bindCard(questionData.c, questionData.c_image);
            cardViews[3].bindCard(questionData.d, questionData.d_image);
            // The answer index from the question data must be 0 to 3 to match the card positions
            // compared in onOptionClick.
            correctAnswer = questionData.answer;
            bossView.updateBlood(bossBlood);
            Logger.log("yunli", "77777777777777");
            if (voiceState == 1) {
                playVoiceUrl(questionData.voice);
            }
        }
    }

    /**
     * 改变道光
     * @param index
     */
    private void playRightAnswerLight(int index) {//从卡片到boss的道光
        // Every beam starts 125 dp above the screen bottom and ends 120 dp below bossY; the x
        // offsets on the card and on the boss differ per card, so each card hits a different spot.
        // An index outside 0 to 3 plays no beam.
        switch (index) {
            case 0:
                int cardY1 = AppGlobals.screenHeight - CommonUtils.dp2px(125);
                int bossHitY1 = bossY + CommonUtils.dp2px(120);
                int bossHitX1 = (int) (bossX + rightPanel.getX() + CommonUtils.dp2px(13));
                int cardHitX1 = cardXs[index] + CommonUtils.dp2px(63);
                playLightMove(new Point(cardHitX1, cardY1), new Point(bossHitX1, bossHitY1));
                break;
            case 1:
                int cardY2 = AppGlobals.screenHeight - CommonUtils.dp2px(125);
                int bossHitY2 = bossY + CommonUtils.dp2px(120);
                int bossHitX2 = (int) (bossX + rightPanel.getX() + CommonUtils.dp2px(45));
                int cardHitX2 = cardXs[index] + CommonUtils.dp2px(53);
                playLightMove(new Point(cardHitX2, cardY2), new Point(bossHitX2, bossHitY2));
                break;
            case 2:
                int cardY3 = AppGlobals.screenHeight - CommonUtils.dp2px(125);
                int bossHitY3 = bossY + CommonUtils.dp2px(120);
                int bossHitX3 = (int) (bossX + rightPanel.getX() + CommonUtils.dp2px(75));
                int cardHitX3 = cardXs[index] + CommonUtils.dp2px(53);
                playLightMove(new Point(cardHitX3, cardY3), new Point(bossHitX3, bossHitY3));
                break;
            case 3:
                int cardY4 = AppGlobals.screenHeight - CommonUtils.dp2px(125);
                int bossHitY4 = bossY + CommonUtils.dp2px(120);
                int bossHitX4 = (int) (bossX + rightPanel.getX() + CommonUtils.dp2px(100));
                int cardHitX4 = cardXs[index] + CommonUtils.dp2px(25);
                playLightMove(new Point(cardHitX4, cardY4), new Point(bossHitX4, bossHitY4));
                break;
        }
    }

    /**
     * 点击选项判定对错
     *
     * @param index
     */
    private void onOptionClick(int index) {
        // Accepts a click only when a question is loaded and no answer is being animated, so a
        // double tap cannot answer twice.
        if (correctAnswer != -1 && !this.answering) {
            this.answering = true;
            // The choice is stored on the question so submitAnswers can later send every answered
            // question together.
            questions.get(questionIndex).user_answer = index;

            QuestionData questionData = questions.get(questionIndex);
            // Each answer is also sent on its own right away; the reply to this request is
            // ignored.
            answerRequester.submitAnswer(questionData.id, String.valueOf(questionData.user_answer), new BaseObserver<AnswerQuestionModel>() {
                @Override
                public void onNext(AnswerQuestionModel response) {
                }
            });

            // Correct path: flip the card, then on its end play the hit sound and the beam, whose
            // chain ends in playDaoguangAnimation and then onCardAnimationsDone.
            if (index == correctAnswer) {
                answerItemViews[index].showResult(true);
                // The listener is attached before flip() so the flip's end is not missed.
                cardViews[index].setCardAniListener(new CardAniView.CardAniListener() {
                    @Override
                    public void onAnimationEnd() {
                        playAssetSound("answer_right_sha.mp3");
                        Logger.log("yunli", "cardAnswers onAnimationEnd");
                        playRightAnswerLight(index);
                    }
                });
                cardViews[index].flip();
            } else {
                // Wrong path: the chosen row is marked wrong, the correct row is highlighted, and
                // the shake's end calls onCardAnimationsDone.
                playAssetSound("answer_wrong.mp3");
                wrongCount++;
                answerItemViews[index].showResult(false);
                answerItemViews[correctAnswer].showSelected();
                playCardShake(index);
            }
        }
    }

    /**
     * 提交本次已作答题目的答案，由onCardAnimationsDone（）或重试调用
     */
    private void submitAnswers() {
        // Builds comma lists of the questions whose user_answer is not -1, keeping the trailing
        // comma. Example: questions 11 and 12 answered with options 2 and 0 give ids "11," + "12,"
        // = "11,12," and answers "2,0,".
        String ids = "";
        String answers = "";
        for (int i = 0; i < questions.size(); i++) {
            QuestionData questionData = questions.get(i);
            if (questionData.user_answer != -1) {
                ids = ids + questionData.id + ",";
                answers = answers + questionData.user_answer + ",";
            }
        }
        // Called again on each retry, so endTime marks the latest attempt.
        endTime = System.currentTimeMillis();
        answerRequester.submitAnswer(ids, answers, new BaseObserver<AnswerQuestionModel>() {
            @Override
            public void onNext(AnswerQuestionModel response) {
                // code 0 with status 0 opens the result dialog and status 1 the defeat dialog;
                // other statuses and a missing data object show nothing. A non-zero code or an
                // error opens the retry dialog.
                if (response.code == 0) {
                    AnswerQuestionModel.AnswerQuestionData data = response.data;
                    if (data == null) {
                        return;
                    }
                    int status = data.status;
                    if (status == 0) {
                        showResult(data);
                    } else if (status == 1) {
                        showBossLose();
                    }
                } else {
                    showNetworkError();
                }

            }

            @Override
            public void onError(Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * 停止道光动画
     */
    private void stopDaoguang() {
        // Listeners are removed before cancelling, since each hit adds a new end listener to the
        // same view; leftover ones would run onCardAnimationsDone again for every earlier hit.
        if (daoguangView != null) {
            daoguangView.removeAllAnimatorListeners();
            daoguangView.cancelAnimation();
        }
    }

    /**
     * 重置卡片
     */
    private void releaseCards() {
        for (int i = 0; i < cardViews.length; i++) {
            if (cardViews[i] != null) {
                cardViews[i].reset();
            }
        }
    }

    private void cancelBossShake() {
        // Listeners are removed before cancel so a cancelled shake does not report an end.
        if (bossShakeSet != null) {
            bossShakeSet.removeAllListeners();
            bossShakeSet.cancel();
        }
    }

    private void cancelCardShake() {
        // Cancelling an AnimatorSet also delivers onAnimationEnd, so without removing the listener
        // first a cancelled card shake would still call onCardAnimationsDone and advance the quiz.
        if (cardShakeSet != null) {
            cardShakeSet.removeAllListeners();
            cardShakeSet.cancel();
        }
    }

    /**
     * 关闭dialog
     */
    private void dismissRetryDialog() {
        // The reference is cleared so a later show builds a fresh dialog and a second dismiss does
        // nothing.
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
    }

    private void dismissBossLoseDialog() {
        if (bossLoseDialog != null) {
            bossLoseDialog.dismiss();
            bossLoseDialog = null;
        }
    }

    private void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    private void dismissBuyTipDialog() {
        if (buyTipDialog != null) {
            buyTipDialog.cancel();
            buyTipDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initWindow fixes the screen size that initViews uses for panel widths,
        // initData needs the views, initCardLayout reads the panel width set in initViews, and
        // enterCards needs the card positions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        initWindow();
        initViews();
        initData();
        initCardLayout();
        enterCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a refresh for this boss and a coin update on the default EventBus as the screen
        // closes.
        EventBus.getDefault().post(new RefreshAnswerData(bossData.id));
        EventBus.getDefault().post(new CoinUpdateModel());
        // Animations, dialogs and sounds are stopped here because their callbacks touch views,
        // dialogs and the media player of this screen.
        cancelCardEnterAnimators();
        cancelCardExitAnimators();
        cancelCardShake();
        cancelBossShake();
        cancelAnimator(lightMoveStartAnimator);
        cancelAnimator(lightMoveAnimator);
        cancelAnimator(lightFadeAnimator);
        stopDaoguang();
        releaseCards();
        dismissRetryDialog();
        dismissBossLoseDialog();
        dismissResultDialog();
        soundLottieView.cancelAnimation();
        //释放mediaPlay
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Plays an effect sound from the app assets, preparing it synchronously. It uses the same
     * MediaPlayer as the question voice, and the reset stops any clip playing.
     */
    public void playAssetSound(String filename) {
        AssetManager assetManager = getResources().getAssets();
        // The player keeps its own copy of the descriptor, so this one is closed after use.
        try (AssetFileDescriptor fileDescriptor = assetManager.openFd(filename)) {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            // A missing or unplayable sound only stays silent.
            e.printStackTrace();
        }
    }

    /**
     * Streams a question clip when a network is reported; without one, or on a setup error, the
     * voice is marked off locally and the icon updated. The shared player is reset first, cutting
     * off any effect sound.
     */
    public void playVoiceUrl(String url) {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                // The clip is prepared off the main thread and starts once it is ready, if the
                // voice is still on.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        if (voiceState == 1) {
                            player.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                // When the clip finishes, the voice is marked off for this question only; the
                // saved choice is read again when the next question slides in.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        voiceState = 2;
                        updateVoiceView();
                    }
                });
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                voiceState = 2;
                updateVoiceView();
            }
        } else {
            voiceState = 2;
            updateVoiceView();
        }
    }

    /**
     * Only stops playback; voiceState and the icon are left for the caller to update.
     */
    public void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Draws the beam as an image rotated about its top-left corner at the start point and
     * stretched toward the end point, then hands over to playLightFade.
     */
    private void playLightMove(Point start, Point end) {
        //移动
        cancelAnimator(lightMoveStartAnimator);
        lightView.setAlpha(1.0f);
        lightView.setX(start.x);//每次出手都重设位置
        lightView.setY(start.y);
        lightView.setPivotX(0f);
        lightView.setPivotY(0f);
        lightView.setVisibility(View.VISIBLE);

        // Example: start (300, 600) and end (700, 300) give dx 400 and dy 300, tan 0.75, an angle
        // of about 36.87 degrees, and a length of 400 / cos(36.87) = 500 px, the straight-line
        // distance.
        double distanceX = Math.abs(start.x - end.x);
        double distanceY = Math.abs(start.y - end.y);
        double tanValue = distanceY / distanceX;
        final double angle = Math.toDegrees(Math.atan(tanValue));
        final int distance = (int) (Math.abs(end.x - start.x) / Math.cos(Math.toRadians(angle)));//根据距离和角度算出道光长度
        double rotation = 0;
        // The angle from atan of non-negative values is 0 to 90, so this gives -angle, which turns
        // the beam up and to the right.
        if (angle > 0) {
            rotation = -angle;
        } else {
            rotation = angle;
        }
        // For a leftward throw the rotation becomes angle - 180, e.g. 36.87 gives about -143,
        // pointing up and to the left.
        if (start.x > end.x) {
            rotation = rotation + 180f;//如果出手点在目标点右侧，转向另一边
            rotation = -rotation;
        }
        lightView.setRotation((float) rotation);
        // The beam grows from 0.73 to 1.3 times the distance in 125 ms; for 500 px that is 365 to
        // 650 px wide.
        lightMoveStartAnimator = ValueAnimator.ofInt((int) (0.73 * distance), (int) (1.3 * distance));
        lightMoveStartAnimator.setDuration(125);
        lightMoveStartAnimator.setInterpolator(new DecelerateInterpolator());
        lightMoveStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//道光从某一长度拉伸到终点长度
            public void onAnimationUpdate(ValueAnimator animation) {
                int len = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = lightView.getLayoutParams();
                // Thickness stays 38 px while only the width animates.
                params.height = 38;
                params.width = len;
                lightView.setLayoutParams(params);
            }
        });

        lightMoveStartAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The sign passed on tells playLightFade which way along x the beam moves; y
                // always moves up.
                int difX = 0;
                if (start.x > end.x) {//出手点在目标点右侧时为负方向
                    difX = -1;
                } else {
                    difX = 1;
                }
                Logger.log("yunli", "light_move_ani onAnimationEnd");
                playLightFade(distance, angle, difX);
            }

        });
        lightMoveStartAnimator.start();
    }

    /**
     * Shortens the beam from 1.3 to 1.0 times its length while shifting its tail forward by the
     * same 0.3 times along the line, so the tip stays put, and fades it out over the same 166 ms.
     */
    private void playLightFade(final int length, final double angle, final int direction) {
        cancelAnimator(lightMoveAnimator);
        cancelAnimator(lightFadeAnimator);
        final int startX = (int) lightView.getX();//取得道光出手的原位置
        final int startY = (int) lightView.getY();
        //lightMove定位
        lightMoveAnimator = ValueAnimator.ofInt((int) (1.3 * length), length);
        lightMoveAnimator.setDuration(166);
        lightMoveAnimator.setInterpolator(new DecelerateInterpolator());
        lightMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int len = (Integer) animation.getAnimatedValue();
                // offset goes from 0 to 1 as the width shrinks; for a 500 px beam, a width of 575
                // gives (650 - 575) / 150 = 0.5.
                double offset = (length * 1.3 - len) / (length * 0.3);
                ViewGroup.LayoutParams params = lightView.getLayoutParams();
                params.height = 38;
                params.width = len;
                lightView.setLayoutParams(params);
                // The tail moves 0.3 * length * offset along the beam: cos(angle) of it in x and
                // sin(angle) in y. For 500 px at 36.87 degrees, the full 150 px shift is 120 px in
                // x and 90 px up.
                double locationX = Math.sin(Math.toRadians(90 - angle)) * 0.3 * length * offset;
                double locationY = Math.cos(Math.toRadians(90 - angle)) * 0.3 * length * offset;
                lightView.setX(startX + (int) (locationX * direction));
                lightView.setY(startY - (int) locationY);
            }
        });
        lightMoveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("yunli", "light_move_ani2 onAnimationEnd");
                playDaoguangAnimation();
            }
        });
        lightMoveAnimator.start();

        // Runs alongside the shrink, so the beam is fully transparent when the hit animation
        // starts.
        lightFadeAnimator = ObjectAnimator.ofFloat(lightView, "Alpha", 1.0f, 0);
        lightFadeAnimator.setDuration(166);
        lightFadeAnimator.start();

    }

    /**
     * Plays the hit animation once; its end lowers the boss blood and moves the quiz on, while the
     * boss shake runs alongside.
     */
    private void playDaoguangAnimation() {
        stopDaoguang();
        daoguangView.setVisibility(View.VISIBLE);
        daoguangView.setAnimation("daoguang.json");
        daoguangView.setProgress(0);
        daoguangView.setRepeatCount(0);
        daoguangView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                daoguangView.setVisibility(View.INVISIBLE);
                // Blood never drops below 0, so the end check in onCardAnimationsDone can test for
                // exactly 0.
                if (bossBlood > 0) {
                    bossBlood -= 1;
                }
                bossView.updateBlood(bossBlood);//boss掉血
                Logger.log("yunli", "showDaoLottie onAnimationEnd");
                onCardAnimationsDone();
            }
        });
        daoguangView.playAnimation();
        playBossShake();
    }

    private void playBossShake() {
        cancelBossShake();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bossView, "X", bossX, bossX - 6, bossX);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(bossView, "Y", bossY, bossY - 6, bossY);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(bossView, "X", bossX, bossX + 6, bossX);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(bossView, "Y", bossY, bossY + 6, bossY);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(bossView, "Y", bossY, bossY - 6, bossY);

        bossShakeSet = new AnimatorSet();
        // Steps: first anim1 and anim5 together (left, up), then anim3 with anim2 (right, up),
        // then anim4 (down). setDuration gives each child 216 ms, so the shake lasts 648 ms and
        // each move is 6 px and back.
        bossShakeSet.play(anim3).with(anim2).before(anim4).after(anim1).after(anim5);
        bossShakeSet.setDuration(216);
        bossShakeSet.start();

    }

    /**
     * Same three-step 6 px shake as the boss, applied to the chosen card from its resting slot;
     * here the end of the set moves the quiz on.
     */
    private void playCardShake(int index) {
        cancelCardShake();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(cardViews[index], "X", cardXs[index], cardXs[index] - 6, cardXs[index]);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(cardViews[index], "Y", cardStartY, cardStartY - 6, cardStartY);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(cardViews[index], "X", cardXs[index], cardXs[index] + 6, cardXs[index]);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(cardViews[index], "Y", cardStartY, cardStartY + 6, cardStartY);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(cardViews[index], "Y", cardStartY, cardStartY - 6, cardStartY);

        cardShakeSet = new AnimatorSet();
        cardShakeSet.play(anim3).with(anim2).before(anim4).after(anim1).after(anim5);
        cardShakeSet.setDuration(216);
        cardShakeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onCardAnimationsDone();
            }
        });
        cardShakeSet.start();
    }


    /**
     * Runs once per answer, after the hit or shake. The voice is switched off locally so the clip
     * stops during the card change.
     */
    private void onCardAnimationsDone() {
        voiceState = 2;
        updateVoiceView();
        stopVoice();
        // The challenge ends when the boss has no blood, the last question has been answered, or
        // wrong picks reach err_num + 1; e.g. with err_num 2 the third wrong pick ends it.
        // Otherwise the cards leave and the next question follows.
        if (bossBlood == 0 || questionIndex == questions.size() - 1 || wrongCount == bossData.err_num + 1) {
            submitAnswers();//挑战结束，提交答题结果
        } else {
            exitCards();//析构
        }
    }


    /**
     * With the voice on, the looping sound animation replaces the off icon and restarts from frame
     * 0; otherwise the off icon shows and the animation stops.
     */
    private void updateVoiceView() {
        if (voiceState == 1) {
            soundOffIcon.setVisibility(View.GONE);
            soundLottieView.setVisibility(View.VISIBLE);
            soundLottieView.cancelAnimation();
            soundLottieView.setAnimation("sounds.json");
            soundLottieView.setProgress(0);
            soundLottieView.setRepeatCount(ValueAnimator.INFINITE);
            soundLottieView.playAnimation();
        } else {
            soundOffIcon.setVisibility(View.VISIBLE);
            soundLottieView.cancelAnimation();
            soundLottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Any earlier retry dialog is closed first, so only one is shown.
     */
    private void showNetworkError() {
        dismissRetryDialog();
        retryDialog = new NetworkErrorDialog(this);
        retryDialog.show();
        retryDialog.setRetryCallback(new RetryCallback() {
            @Override
            public void onRetry() {
                dismissRetryDialog();
                // Retrying rebuilds the lists from the stored answers and sends them again;
                // cancelling closes the screen.
                submitAnswers();
            }

            @Override
            public void onCancel() {
                dismissRetryDialog();
                finish();
            }
        });
    }

    /**
     * Each choice closes the dialog and finishes this screen, after opening the curriculum or
     * study screen for curriculumId where chosen.
     */
    private void showBossLose() {
        dismissBossLoseDialog();
        bossLoseDialog = new BossLoseDialog(this);
        bossLoseDialog.setCallback(new BossLoseDialog.BossLoseCallback() {
            @Override
            public void onClose() {
                dismissBossLoseDialog();
                finish();
            }

            @Override
            public void onCurriculum() {
                dismissBossLoseDialog();
                Navigator.openCurriculum(AnswerActivity.this, curriculumId);
                finish();
            }

            @Override
            public void onStudy() {
                dismissBossLoseDialog();
                Navigator.openStudy(AnswerActivity.this, curriculumId);
                finish();
            }
        });
        bossLoseDialog.show();
    }

    private void showResult(final AnswerQuestionModel.AnswerQuestionData data) {
        endTime = System.currentTimeMillis();
        dismissResultDialog();
        // Time spent in whole seconds by integer division, e.g. 83 450 ms becomes 83.
        long costTime = endTime - startTime;
        // The coins earned are added to the stored total before the dialog opens, and the score
        // label is refreshed.
        UserPrefs.setCoin(UserPrefs.getCoin() + data.cron);
        refreshScore();
        resultDialog = new AnswerResultDialog(this, bossData, data, costTime / 1000);
        resultDialog.show();
        resultDialog.setCallback(new AnswerResultDialog.AnswerResultCallback() {
            @Override
            public void onClose() {
                dismissResultDialog();
                finish();
            }

            @Override
            public void onNextBoss() {
                dismissResultDialog();
                // The dialog is closed before any check, so on the toast branches the page stays
                // open without it.
                if (data.rest_num <= 0) {
                    ToastUtils.show(R.string.challenge_count_exceed_tips);
                    return;
                }
                // Status 1 asks for the purchase tip, 2 shows a toast, and 3 or 4 opens
                // next_boss_id and closes this screen; other values do nothing.
                if (data.next_boss_status == 1) {
                    requestBuyTip(3);
                } else if (data.next_boss_status == 2) {
                    ToastUtils.show(R.string.all_boss_challenged_finished);
                } else if (data.next_boss_status == 3
                        || data.next_boss_status == 4) {
                    Navigator.openBossAnswer(AnswerActivity.this, curriculumId, data.next_boss_id);
                    finish();
                }
            }

            @Override
            public void onRetry() {
                dismissResultDialog();
                // Retrying restarts the same boss in a new screen.
                Navigator.openBossAnswer(AnswerActivity.this, curriculumId, bossData.id);
                finish();
            }

            @Override
            public void onCoinReward() {
                playAssetSound("coin_reward.mp3");
            }
        });
    }

    /**
     * Loads purchase info for curriculumId and the given scene, then shows the buy tip dialog,
     * replacing any open one; an error code or failed request shows a toast, and a missing data
     * object shows nothing.
     */
    private void requestBuyTip(int scene) {
        marketPresenter.getMarketInfo(curriculumId, scene, new BaseObserver<MarketModel>() {
            @Override
            public void onNext(MarketModel response) {
                if (response.code == 0) {
                    if (response.data == null) {
                        return;
                    }
                    dismissBuyTipDialog();
                    buyTipDialog = new BuyVideoTipDialog(AnswerActivity.this, 3, response.data);
                    buyTipDialog.show();
                    buyTipDialog.setListener(new BuyVideoTipDialog.BuyVideoTipListener() {
                        @Override
                        public void onCancel() {
                            dismissBuyTipDialog();
                        }

                        @Override
                        public void onBuy(MarketModel.MarketData data) {
                            EventTracker.onEvent(AnswerActivity.this,
                                    "advert_dialog");
                            // Buying logs the event and opens the goods screen; the tip dialog is
                            // not closed here.
                            Navigator.openGoods(AnswerActivity.this, data.goods_id, curriculumId);
                        }
                    });
                } else {
                    ToastUtils.show(R.string.toast_buy_video_network_error);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastUtils.show(R.string.toast_buy_video_loading_err);
            }
        });
    }
}
