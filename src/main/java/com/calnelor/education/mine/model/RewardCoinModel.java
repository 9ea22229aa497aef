package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

/**
 * Adds no fields; only what BaseModel carries is read from this response.
 */
public class RewardCoinModel extends BaseModel {
}
