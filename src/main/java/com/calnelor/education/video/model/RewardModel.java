/*
 * Holds a reward response. Its data carries a coin count and a card list, which
 * VideoRewardView.showReward reads into its coin line and card row.
 */
package com.calnelor.education.video.model;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.education.mine.model.CardsData;

import java.util.List;

/**
 * 奖励model
 */
public class RewardModel extends BaseModel {

    public RewardData data;

    public static class RewardData {
        public int coin;
        public List<CardsData> cards;
    }
}
