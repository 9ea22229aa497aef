/*
 * Runs a card-drawing screen: a tap requests one or ten cards through the presenter, takes coins
 * off a local count, and reveals the result with a chain of animations. Each step either finishes
 * in an animator listener or posts a numbered message to AnimHandler, which starts the next step.
 * The steps are: doors slide in, part slightly while a light plays, slide back out, and then one
 * card flies to the result spot, or ten cards alternate between the center and a slot grid.
 * drawing, drawCount, cardIndex and drawnCards are shared by all steps, and onDestroy cancels the
 * animators and nulls the handler.
 */
package com.calnelor.education.mine.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.dialog.close.ExitDialog;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.mine.model.DrawCardsData;
import com.calnelor.education.mine.model.DrawCardsModel;
import com.calnelor.education.view.DrawCardsItemView;
import com.calnelor.education.view.LevelImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
* 卡包
*/
public class DrawCardsActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The two door images are moved only through their layout margins, starting from the hidden
     * margins computed in initSizes.
     */
    private ImageView tenDrawButton, singleDrawButton, leftDoor, rightDoor; // 十连抽、单抽、左门、右门
    private MinePresenter requester; // 卡牌数据请求
    private TextView coinsText; // 金币数量文本
    private ImageView glowTop, glowBottom; // 顶部和底部金光
    private ImageView hintTen, hintOne; //「十连抽、单抽」提示语

    /**
     * overlayLayout is shown while a card is in flight and hidden when a sequence ends;
     * itemContainer holds the ten slot cards and the single-result card that initCards creates.
     */
    private RelativeLayout overlayLayout, itemContainer; // 遮罩、以及装卡牌项的容器
    /**
     * flyingCard is one reused view that carries every card in turn; it is bound to
     * drawnCards[cardIndex] before each flight.
     */
    private DrawCardsItemView singleCard, flyingCard; // 抽到单个卡牌之后的Card、飞到中间的Card
    /**
     * Set to null in onDestroy; listeners that can run after that check for null before posting,
     * since cancelling an animator still calls its end listener.
     */
    private AnimHandler handler = new AnimHandler(); // 动画效果
    private ExitDialog ruleDialog;

    // 中间放一张卡的动画、放到10连绘卡片动画、返回中间的动画
    private ValueAnimator cardRevealAnimator, moveToSlotAnimator, returnToCenterAnimator;
    /**
     * Top-left positions of a 2-row, 5-column grid filled by initSizes; index i sits in column i %
     * 5 and row i / 5.
     */
    private Point[] slotPoints = new Point[10]; // 十连抽十张卡的坐标
    private Point singleCardPoint = new Point(); // 抽取一张卡时，卡的坐标
    private Point centerPoint = new Point(); // 飞卡的中点坐标
    /**
     * Overwritten in initSizes; the defaults only show the 60:85 ratio that the computed size
     * keeps.
     */
    private int slotWidth = 60, slotHeight = 85;

    private String curriculumId; // 课程id

    private int coinCount; // 当前的金币数量
    /**
     * These hold the top-left corner that centers a flyingWidth x flyingHeight card on screen, not
     * its midpoint.
     */
    private int flyingCenterY, flyingCenterX; // 飞卡中间的中点坐标
    private int flyingHeight, flyingWidth; // 飞卡的宽高
    private int cardWidth, cardHeight; // 单个卡的宽高
    private int doorLeftWidth; // 左门的宽
    private int doorLeftHeight, doorRightHeight; // 左右两门的高
    private int doorRightWidth; // 右门的宽
    /**
     * Negative, three quarters of the left door's width, so most of each door sits off-screen at
     * rest; the right door reuses the same value.
     */
    private int leftDoorHiddenMargin; // 左门收起来之后后的左边距
    private int rightDoorHiddenMargin; // 右门收起来之后的右边距

    private ImageView ruleButton; // 规则Button
    private LinearLayout closeButton; //  关闭界面的Button
    private LinearLayout bottomPanelLeft; // 底部左侧布局
    private LinearLayout bottomPanelRight; // 底部右侧布局
    /**
     * Set to the requested count, then replaced by the number of cards returned; message 4
     * branches on it.
     */
    private int drawCount = 1; // 抽几次卡
    /**
     * Slot index of the card currently in flight during a ten-card draw; 10 means every slot is
     * filled.
     */
    private int cardIndex = 0; // 位置
    private List<DrawCardsData> drawnCards = new ArrayList<>(); // 接口返回的卡牌数据
    private DrawCardsItemView[] slotCards = new DrawCardsItemView[10]; // 十连抽的卡
    private boolean drawing = false; // 是否在抽奖环节
    private LevelImageView levelImage; // 卡门打开之后，门内对应的光效
    // 左门的动画、右门的动画、左门向外的动画、右门向外的动画、左右门向两边移出的动画
    private ValueAnimator leftDoorOpenAnimator, rightDoorOpenAnimator,
            leftDoorCloseAnimator, rightDoorCloseAnimator,
            leftDoorMoveAnimator, rightDoorMoveAnimator;
    private ObjectAnimator glowTopAnimator, glowBottomAnimator; // 顶部的金光动画、底部的金光动画
    private ObjectAnimator lightAnimator; // levelImage动画
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_close:
                finish();
                break;
            case R.id.ruleButton:
                showRuleDialog();
                break;
            // Both draw buttons go through requestDraw, which ignores the tap while a sequence is
            // still running.
            case R.id.single_draw_button:
                requestDraw(1);
                break;
            case R.id.ten_draw_button:
                requestDraw(10);
                break;
        }
    }

    // 显示规则弹窗
    private void showRuleDialog() {
        // Dismisses any earlier dialog first, so a repeated tap does not stack a second dialog on
        // the first.
        dismissRuleDialog();
        ruleDialog = new ExitDialog(this);
        ruleDialog.show();
    }

    // 关闭规则弹窗
    private void dismissRuleDialog() {
        if (ruleDialog != null) {
            ruleDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_cards);
        // Sizes must come first: bindViews reads the door sizes and initCards reads slotPoints.
        initSizes();
        bindViews();
        initCards();
    }

    // 左右门向两边移出的动画
    private void slideDoorsAside() {
        // Runs on message 1, after closeDoors parted the doors by dp_148; both doors go from that
        // margin back to the hidden margin in 250 ms, e.g. to -744 px when the left door is 992 px
        // wide.
        cancelAnimator(leftDoorMoveAnimator);
        leftDoorMoveAnimator = ValueAnimator.ofFloat(-(int) getResources().getDimension(R.dimen.dp_148), leftDoorHiddenMargin);
        leftDoorMoveAnimator.setDuration(250);
        leftDoorMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftDoor.getLayoutParams();
                params.leftMargin = (int) margin;
                leftDoor.setLayoutParams(params);
            }
        });
        leftDoorMoveAnimator.start();

        // The right door gets the same start and end values on its right margin, so both doors
        // move in step.
        cancelAnimator(rightDoorMoveAnimator);
        rightDoorMoveAnimator = ValueAnimator.ofFloat(-(int) getResources().getDimension(R.dimen.dp_148), rightDoorHiddenMargin);
        rightDoorMoveAnimator.setDuration(250);
        rightDoorMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightDoor.getLayoutParams();
                params.rightMargin = (int) margin;
                rightDoor.setLayoutParams(params);
            }
        });
        rightDoorMoveAnimator.start();
    }

    // 左右门移动到中间的动画
    private void openDoors() {
        cancelAnimator(leftDoorOpenAnimator);
        // Three keyframes: from the hidden margin the door first swings dp_148 further out, then
        // slides in to margin 0, where the two doors together span the whole width.
        leftDoorOpenAnimator = ValueAnimator.ofFloat(leftDoorHiddenMargin, leftDoorHiddenMargin - (int) getResources().getDimension(R.dimen.dp_148), 0);
        leftDoorOpenAnimator.setDuration(300);
        leftDoorOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftDoor.getLayoutParams();
                params.leftMargin = (int) margin;
                leftDoor.setLayoutParams(params);
                // Every value before the last frame is negative, so exactly 0 is reached only at
                // the end and message 2 is posted once; if the animator is cancelled first,
                // nothing follows and the sequence stops there.
                if (margin == 0) {
                    // 门到位之后，延时执行下一段门动画
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    // The doors stay shut for 666 ms before closeDoors parts them.
                    handler.sendMessageDelayed(message, 666);
                }
            }
        });

        // The right door has no callback; its timing matches the left one, which alone drives the
        // next step.
        cancelAnimator(rightDoorOpenAnimator);
        rightDoorOpenAnimator = ValueAnimator.ofFloat(rightDoorHiddenMargin, rightDoorHiddenMargin - (int) getResources().getDimension(R.dimen.dp_148), 0);
        rightDoorOpenAnimator.setDuration(300);
        rightDoorOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightDoor.getLayoutParams();
                params.rightMargin = (int) margin;
                rightDoor.setLayoutParams(params);
            }
        });
        // Both start in the same frame so the doors stay symmetric.
        leftDoorOpenAnimator.start();
        rightDoorOpenAnimator.start();
    }

    // 抽一张卡的动画
    private void flyRevealedCard() {
        // Single-draw path from message 4: the card goes from its centered flying size to
        // cardWidth x cardHeight at singleCardPoint in 166 ms. The 0..100 value divided by 100 is
        // the fraction given to IntEvaluator; at 50 the width is halfway between flyingWidth and
        // cardWidth.
        cardRevealAnimator = ValueAnimator.ofFloat(0, 100);
        cardRevealAnimator.setDuration(166);
        cardRevealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float fraction = (float) va.getAnimatedValue() / 100;
                int height = evaluator.evaluate(fraction, flyingHeight, cardHeight);
                int width = evaluator.evaluate(fraction, flyingWidth, cardWidth);
                int x = evaluator.evaluate(fraction, flyingCenterX, singleCardPoint.x);
                int y = evaluator.evaluate(fraction, flyingCenterY, singleCardPoint.y);
                flyingCard.resize(width, height);
                flyingCard.setX(x);
                flyingCard.setY(y);
            }
        });
        cardRevealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Also runs when the animator is cancelled, since cancel calls the end listener;
                // showSingleResult uses no handler, so it needs no null check.
                showSingleResult();
            }
        });
        cardRevealAnimator.start();
    }

    // 将卡牌展示到中间
    private void moveCardToCenter() {
        // 一共有10张卡牌的动画
        if (cardIndex >= 10) {
            drawing = false;
            overlayLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // Rebinds the shared flying card to the next result before it appears at the screen
        // center.
        flyingCard.bindData(drawnCards.get(cardIndex),
                (int) getResources().getDimension(R.dimen.dp_144), CommonUtils.dp2px(5));

        // Starting at size 0 on centerPoint and ending at full size on flyingCenter, the top-left
        // that centers that size, makes the card grow outward from the middle of the screen.
        flyingCard.resize(0, 0);
        flyingCard.setX(centerPoint.x);
        flyingCard.setY(centerPoint.y);

        cancelAnimator(returnToCenterAnimator);
        returnToCenterAnimator = ValueAnimator.ofFloat(0, 100);
        returnToCenterAnimator.setDuration(166);
        returnToCenterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float fraction = (float) va.getAnimatedValue() / 100;
                int height = evaluator.evaluate(fraction, 0, flyingHeight);
                int width = evaluator.evaluate(fraction, 0, flyingWidth);
                int x = evaluator.evaluate(fraction, centerPoint.x, flyingCenterX);
                int y = evaluator.evaluate(fraction, centerPoint.y, flyingCenterY);
                flyingCard.resize(width, height);
                flyingCard.setX(x);
                flyingCard.setY(y);
            }
        });
        returnToCenterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Guards the end callback that a cancel in onDestroy can still trigger once
                // handler is null.
                if (handler == null) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = 6;
                // After a 400 ms hold at the center, message 6 flies this card to its slot.
                handler.sendMessageDelayed(message, 400);
            }
        });
        returnToCenterAnimator.start();
    }

    // 将卡牌展示到对应位置（动画）
    private void moveCardToSlot() {
        // Ends the ten-card sequence; it also keeps slotPoints[cardIndex] from reading past the
        // last slot.
        if (cardIndex >= 10) {
            drawing = false;
            overlayLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // Snaps the card to its full centered size and position, the start values that the
        // animation below interpolates from.
        resetFlyingCard();

        overlayLayout.setVisibility(View.VISIBLE);

        cancelAnimator(moveToSlotAnimator);
        moveToSlotAnimator = ValueAnimator.ofFloat(0, 100);
        moveToSlotAnimator.setDuration(166);
        moveToSlotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private FloatEvaluator evaluator = new FloatEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float fraction = (float) va.getAnimatedValue() / 100;
                float height = evaluator.evaluate(fraction, flyingHeight, slotHeight);
                float width = evaluator.evaluate(fraction, flyingWidth, slotWidth);
                // The target is the slot's top-left moved dp_34 left and dp_2 up; placeCardInSlot
                // uses the same offsets, so the slot card appears where the flight ended.
                // cardIndex only advances in placeCardInSlot, so it stays fixed during these
                // frames.
                float x = evaluator.evaluate(fraction, flyingCenterX,
                        slotPoints[cardIndex].x - CommonUtils.dp2px(34));
                float y = evaluator.evaluate(fraction, flyingCenterY,
                        (slotPoints[cardIndex].y - CommonUtils.dp2px(2)));

                flyingCard.resize(width, height);
                flyingCard.setX(x);
                flyingCard.setY(y);
            }
        });
        moveToSlotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                placeCardInSlot();
            }
        });
        moveToSlotAnimator.start();
    }

    // 抽一张卡之后显示结果
    private void showSingleResult() {
        // Places the result card dp_105 above singleCardPoint.y; x is not set here, so its
        // horizontal place comes from the CENTER_HORIZONTAL rule set in initCards.
        singleCard.setY(singleCardPoint.y - getResources().getDimension(R.dimen.dp_105));
        singleCard.resize(cardWidth, cardHeight);
        overlayLayout.setVisibility(View.INVISIBLE);
        // Clearing drawing here lets the buttons start a new draw once a single result is shown.
        drawing = false;
    }

    // 将卡放置在具体的位置上
    private void placeCardInSlot() {
        // 如果handler被置空（onDestroy）,就直接return
        if (handler == null) {
            return;
        }
        // The slot card takes the place where moveCardToSlot landed the flying card (item_container
        // and the overlay both fill the screen).
        slotCards[cardIndex].setY(slotPoints[cardIndex].y - CommonUtils.dp2px(2));
        slotCards[cardIndex].setX(slotPoints[cardIndex].x - CommonUtils.dp2px(34));
        slotCards[cardIndex].resize(slotWidth, slotHeight);
        // Advances only after the slot card is placed, so the next message 5 binds the following
        // card; after the tenth, cardIndex is 10 and moveCardToCenter ends the sequence.
        cardIndex++;
        Message message = handler.obtainMessage();
        message.what = 5;
        // Sent without delay, so the next card starts growing at the center right away.
        handler.sendMessage(message);
    }

    // 初始化屏幕分辨率参数，按钮位置参数
    private void initSizes() {
        // The left door is half the screen plus dp_16 wide, so it overlaps the right door when
        // both sit at margin 0.
        doorLeftWidth = AppGlobals.screenWidth / 2 + (int) getResources().getDimension(R.dimen.dp_16);
        doorLeftHeight = doorRightHeight = AppGlobals.screenHeight - (int) getResources().getDimension(R.dimen.dp_250);
        doorRightWidth = AppGlobals.screenWidth / 2;
        Logger.log("cardlog", "door_left_w = " + doorLeftWidth + ",GlobeContext.SCREEN_WIDTH = " + AppGlobals.screenWidth);
        // Evaluated as ((-width) / 4) * 3 with int division, e.g. a width of 992 gives -248 * 3 =
        // -744.
        leftDoorHiddenMargin = -doorLeftWidth / 4 * 3;
        rightDoorHiddenMargin = leftDoorHiddenMargin;

        flyingHeight = (int) getResources().getDimension(R.dimen.dp_300);
        flyingWidth = (int) getResources().getDimension(R.dimen.dp_263);
        // Centers the flying card, e.g. (1920 - 526) / 2 = 697 for a 1920 px wide screen and a 526
        // px wide card.
        flyingCenterX = (AppGlobals.screenWidth - flyingWidth) / 2;
        flyingCenterY = (AppGlobals.screenHeight - flyingHeight) / 2;

        centerPoint.x = AppGlobals.screenWidth / 2;
        centerPoint.y = AppGlobals.screenHeight / 2;

        // The result card takes the screen height less 184 dp, and its width keeps a 128:181
        // ratio, e.g. a height of 900 gives 115200 / 181 = 636.
        cardHeight = AppGlobals.screenHeight - CommonUtils.dp2px(184);
        cardWidth = cardHeight * 128 / 181;

        // Subtracting half the card width centers it horizontally.
        singleCardPoint.x = AppGlobals.screenWidth / 2 - cardWidth / 2;
        singleCardPoint.y = (int) getResources().getDimension(R.dimen.dp_223);
        Logger.log("cardlog", "oneDraw.x = " + singleCardPoint.x + ",oneDraw.y = " + singleCardPoint.y);


        // Two rows share the height left after dp_290, and the width keeps 60:85, e.g. a
        // slotHeight of 400 gives 24000 / 85 = 282.
        slotHeight = (AppGlobals.screenHeight - (int) getResources().getDimension(R.dimen.dp_290)) / 2;
        slotWidth = slotHeight * 60 / 85;
        // The row gap scales with the screen height, e.g. 1080 * 8 / 375 = 23 with int division.
        int yGap = AppGlobals.screenHeight * 8 / 375;
        for (int i = 0; i < 10; i++) {
            Point point = new Point();
            // Columns start at dp_93 and are slotWidth + dp_81 apart; rows start at dp_016 and
            // step by slotHeight + yGap. Index 7 lands in column 2 of row 1.
            point.x = (int) getResources().getDimension(R.dimen.dp_93) + (slotWidth
                    + (int) getResources().getDimension(R.dimen.dp_81)) * (i % 5);
            point.y = (int) getResources().getDimension(R.dimen.dp_016) + (slotHeight + yGap) * (i / 5);
            slotPoints[i] = point;
        }
    }

    // 设置bottomMargin
    private void adjustBottomMargins() {
        // Called on each successful draw; it sets fixed values, so later calls change nothing
        // further.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tenDrawButton.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.dp_069);
        tenDrawButton.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) singleDrawButton.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.dp_069);
        singleDrawButton.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) bottomPanelLeft.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.dp_125);
        bottomPanelLeft.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) bottomPanelRight.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.dp_125);
        bottomPanelRight.setLayoutParams(params);

    }

    // 绑定控件，设置左右门的尺寸
    private void bindViews() {
        singleDrawButton = findViewById(R.id.single_draw_button);
        tenDrawButton = findViewById(R.id.ten_draw_button);
        leftDoor = findViewById(R.id.left_door);
        rightDoor = findViewById(R.id.right_door);
        closeButton = findViewById(R.id.btn_close);
        levelImage = findViewById(R.id.level_image_view);
        hintOne = findViewById(R.id.hintOne);
        hintTen = findViewById(R.id.hintTen);
        overlayLayout = findViewById(R.id.item_overlay);
        itemContainer = findViewById(R.id.item_container);
        flyingCard = findViewById(R.id.flying_card);
        coinsText = findViewById(R.id.coins_text);
        bottomPanelLeft = findViewById(R.id.bottomPanelLeft);
        bottomPanelRight = findViewById(R.id.bottomPanelRight);
        glowBottom = findViewById(R.id.glowBottom);
        glowTop = findViewById(R.id.glowTop);
        ruleButton = findViewById(R.id.ruleButton);

        singleDrawButton.setOnClickListener(this);
        tenDrawButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);

        // The doors are sized and parked at the hidden margin before the first frame, so they
        // start mostly off-screen.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftDoor.getLayoutParams();
        params.width = doorLeftWidth;
        params.height = doorLeftHeight;
        params.leftMargin = leftDoorHiddenMargin;

        leftDoor.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) rightDoor.getLayoutParams();
        params.width = doorRightWidth;
        params.height = doorRightHeight;
        // The left hidden margin is used here, which equals rightDoorHiddenMargin.
        params.rightMargin = leftDoorHiddenMargin;
        rightDoor.setLayoutParams(params);
    }

    // 初始化卡槽中的卡 & 单抽结果卡
    private void initCards() {
        // Null when the extra is absent; the value is passed unchanged to each draw request.
        curriculumId = getIntent().getStringExtra("curriculum_id");
        requester = new MinePresenter(this);

        // The coin count starts from the stored value and is lowered here after each successful
        // draw.
        coinCount = UserPrefs.getCoin();
        coinsText.setText(String.valueOf(coinCount));

        DrawCardsItemView card;
        RelativeLayout.LayoutParams params;

        // 放一张卡
        for (int i = 0; i < 10; i++) {
            card = new DrawCardsItemView(this);
            // Slot cards start at 0 x 0, so they stay invisible until placeCardInSlot sizes them.
            params = new RelativeLayout.LayoutParams(0, 0);
            card.setLayoutParams(params);
            itemContainer.addView(card);

            card.setX(slotPoints[i].x);
            // The initial y subtracts the dp_016 already included in slotPoints; placeCardInSlot
            // moves each slot card again before it is shown.
            card.setY(slotPoints[i].y - (int) getResources().getDimension(R.dimen.dp_016));
            slotCards[i] = card;
        }

        singleCard = new DrawCardsItemView(this);
        params = new RelativeLayout.LayoutParams(0, 0);
        singleCard.setLayoutParams(params);
        // The rule goes onto the params object already set on the card, keeping the result card
        // horizontally centered in the container.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        itemContainer.addView(singleCard);
        // The looping glows start once the views exist and run until a draw succeeds.
        startHintAnimations();
    }

    // 重置卡槽
    private void resetCardSlots() {
        DrawCardsItemView itemView;
        ViewGroup.LayoutParams params;
        for (int i = 0; i < 10; i++) {
            itemView = slotCards[i];
            params = itemView.getLayoutParams();
            // Zero size hides the previous draw's cards; slot cards bound in onNext stay hidden
            // until they are placed.
            params.width = 0;
            params.height = 0;
            itemView.setLayoutParams(params);
        }
        params = singleCard.getLayoutParams();
        params.width = 0;
        params.height = 0;
        singleCard.setLayoutParams(params);
    }

    // 重置飞行的卡牌
    private void resetFlyingCard() {
        flyingCard.resize(flyingWidth, flyingHeight);
        flyingCard.setX(flyingCenterX);
        flyingCard.setY(flyingCenterY);
    }

    // 顶部和底部的金光动画
    private void startHintAnimations() {
        glowTop.setImageResource(R.drawable.bk_hint_one_corner2);
        // Steps the drawable's level from 1 to 72 over 3024 ms and repeats without end, which is
        // 42 ms per level.
        glowTopAnimator = ObjectAnimator.ofInt(glowTop, "imageLevel", 1, 72);
        glowTopAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        glowTopAnimator.setDuration(3024);
        glowTopAnimator.start();

        glowBottom.setImageResource(R.drawable.bk_hint_ten_corner2);
        glowBottomAnimator = ObjectAnimator.ofInt(glowBottom, "imageLevel", 1, 72);
        glowBottomAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        glowBottomAnimator.setDuration(3024);
        glowBottomAnimator.start();
    }

    // 左右门向外移动的动画
    private void closeDoors() {
        // The light starts as the doors part, and it also schedules message 3, which leads to the
        // card reveal.
        startLightAnimation();
        cancelAnimator(leftDoorCloseAnimator);
        // A short 100 ms push from 0 to -dp_148 opens a gap between the doors.
        leftDoorCloseAnimator = ValueAnimator.ofFloat(0, -(int) getResources().getDimension(R.dimen.dp_148));

        leftDoorCloseAnimator.setDuration(100);
        leftDoorCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                // 如果handler被置空（onDestroy）,就直接return
                if (handler == null) {
                    return;
                }
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftDoor.getLayoutParams();
                params.leftMargin = (int) margin;
                leftDoor.setLayoutParams(params);
                // The end value equals -(int) dp_148 exactly, so message 1 is posted once, on the
                // last frame; 400 ms later the doors slide out of view.
                if (margin == -(int) getResources().getDimension(R.dimen.dp_148)) {
                    // 门移动到位之后，左右门向两边移动消失
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 400);
                }
            }
        });
        leftDoorCloseAnimator.start();

        cancelAnimator(rightDoorCloseAnimator);
        rightDoorCloseAnimator = ValueAnimator.ofFloat(0, -(int) getResources().getDimension(R.dimen.dp_148));
        rightDoorCloseAnimator.setDuration(100);
        rightDoorCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float margin = (float) va.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightDoor.getLayoutParams();
                params.rightMargin = (int) margin;
                rightDoor.setLayoutParams(params);
            }
        });
        rightDoorCloseAnimator.start();
    }

    // 门内光效动画
    private void startLightAnimation() {
        // 如果handler被置空（onDestroy）,就直接return
        if (handler == null) {
            return;
        }
        levelImage.setVisibility(View.VISIBLE);
        levelImage.setImageResource(R.drawable.visualize);

        // Levels 1 to 33 over 1386 ms, linear and played once, which is 42 ms per level.
        lightAnimator = ObjectAnimator.ofInt(levelImage, "imageLevel", 1, 33);
        lightAnimator.setRepeatCount(0);
        lightAnimator.setInterpolator(new LinearInterpolator());
        lightAnimator.setDuration(1386);
        lightAnimator.start();
        Message message = handler.obtainMessage();
        message.what = 3;
        // Message 3 at 1092 ms plus its own 250 ms delay starts the card reveal at 1342 ms,
        // shortly before the light's 1386 ms run ends.
        handler.sendMessageDelayed(message, 1092);
    }

    // 调用接口
    private void requestDraw(int count) {
        // Blocks a second request until the current sequence ends, and leaves its count alone.
        // drawing is cleared on an error code, an error, an answer without cards, after the single
        // result, when the tenth card is placed, and in onDestroy.
        if (drawing) {
            return;
        }
        drawing = true;
        drawCount = count;

        requester.drawCards(drawCount, curriculumId, new BaseObserver<DrawCardsModel>() {
            @Override
            public void onNext(DrawCardsModel model) {
                // A nonzero code shows the server message and ends the draw without touching
                // coins.
                if (model.code == 0) {
                    if (model.data == null || model.data.isEmpty()) {
                        drawing = false;
                    } else {
                        drawnCards = model.data;
                        // From here drawCount follows the number of cards returned, not the count
                        // requested.
                        drawCount = drawnCards.size();
                        cardIndex = 0;
                        // Exactly ten cards fill the slots; any other size shows the first card on
                        // singleCard.
                        if (drawCount == 10) {
                            for (int i = 0; i < 10; i++) {
                                slotCards[i].bindData(drawnCards.get(i),
                                        (int) getResources().getDimension(R.dimen.dp_144), CommonUtils.dp2px(5));
                            }
                            // Prices are fixed here: 50 coins for ten cards, 5 otherwise.
                            coinCount -= 50;

                        } else {
                            singleCard.bindData(drawnCards.get(0),
                                    (int) getResources().getDimension(R.dimen.dp_144), CommonUtils.dp2px(15));
                            coinCount -= 5;

                        }
                        // Clamps at zero, e.g. 30 coins minus 50 stores 0, not -20; the value is
                        // then saved, broadcast and shown.
                        coinCount = Math.max(0, coinCount);
                        UserPrefs.setCoin(coinCount);
                        EventBus.getDefault().post(new CoinUpdateModel());
                        coinsText.setText(String.valueOf(coinCount));
                        // Hints and glows are removed after the first successful draw, and nothing
                        // in this screen starts them again.
                        hintOne.setVisibility(View.GONE);
                        hintTen.setVisibility(View.GONE);
                        cancelAnimator(glowTopAnimator);
                        cancelAnimator(glowBottomAnimator);
                        glowBottom.setVisibility(View.GONE);
                        glowTop.setVisibility(View.GONE);
                        // Order matters: old results are hidden and the flying card is set to its
                        // centered size before the doors begin to move.
                        resetCardSlots();
                        resetFlyingCard();
                        adjustBottomMargins();
                        // Binds the first card; the later ones are bound in moveCardToCenter.
                        flyingCard.bindData(drawnCards.get(cardIndex),
                                (int) getResources().getDimension(R.dimen.dp_144), CommonUtils.dp2px(15));
                        openDoors();
                    }
                } else {
                    drawing = false;
                    ToastUtils.show(model.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error only ends the draw; coins change only in onNext.
                drawing = false;
            }
        });
    }

    // 停止各个动画
    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawing = false;
        // Posts a new, empty DrawCardsData event on the default bus when the screen closes.
        EventBus.getDefault().post(new DrawCardsData());
        // End listeners that run during these cancels can still post messages, because handler is
        // not null yet; removeCallbacksAndMessages below drops them.
        cancelAnimator(rightDoorOpenAnimator);
        cancelAnimator(leftDoorOpenAnimator);
        cancelAnimator(rightDoorCloseAnimator);
        cancelAnimator(leftDoorCloseAnimator);
        cancelAnimator(leftDoorMoveAnimator);
        cancelAnimator(rightDoorMoveAnimator);
        cancelAnimator(moveToSlotAnimator);
        cancelAnimator(cardRevealAnimator);
        cancelAnimator(returnToCenterAnimator);
        cancelAnimator(glowTopAnimator);
        cancelAnimator(glowBottomAnimator);
        cancelAnimator(lightAnimator);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With the handler null, the checks in the listeners and in startLightAnimation stop
            // any later step from posting.
            handler = null;
        }
        dismissRuleDialog();
    }

    // 动画分类处理
    class AnimHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages arrive as 2, then 1 and 3 from closeDoors, then 4; after 4 a ten-card draw
            // sends 5 after each of the ten placements and 6 after each of the nine holds at the
            // center.
            if (msg.what == 1) { // 门向两边消失
                slideDoorsAside();

            } else if (msg.what == 2) { // 门向外移动
                closeDoors();

            } else if (msg.what == 3) { // 门内光效之后延时分流
                // 如果handler被置空（onDestroy）,就直接return
                if (handler == null) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = 4;
                // This branch only adds a 250 ms delay before the reveal.
                handler.sendMessageDelayed(message, 250);
            } else if (msg.what == 4) { // 抽卡动画分流
                if (drawCount == 1) { // 抽一张卡牌——卡牌展示
                    overlayLayout.setVisibility(View.VISIBLE);
                    flyRevealedCard();
                } else if (drawCount == 10) { // 抽十张卡牌——展示到卡槽中
                    // Resets the slot index again, though onNext already set it to 0.
                    cardIndex = 0;
                    moveCardToSlot();
                }
            } else if (msg.what == 5) { // 卡牌放入卡槽之后，下一张卡飞入中间
                moveCardToCenter();
            } else if (msg.what == 6) { // 放置到卡槽动画
                moveCardToSlot();
            }
        }
    }
}
