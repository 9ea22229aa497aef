/*
 * Wraps a response whose data is the list of drawn cards.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class DrawCardsModel extends BaseModel {
    public List<DrawCardsData> data;
}
