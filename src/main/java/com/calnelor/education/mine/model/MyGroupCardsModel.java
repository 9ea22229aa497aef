/*
 * Wraps a response whose data is a plain list of CardsData entries.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class MyGroupCardsModel extends BaseModel {

    public List<CardsData> data;

}
