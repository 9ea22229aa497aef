package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

public class RewardCoinModel extends BaseModel {
    /** coin: the coins given; total: the user's balance after them. */
    public RewardCoinData data;

    public static class RewardCoinData {
        public int coin;
        public int total;
    }
}
