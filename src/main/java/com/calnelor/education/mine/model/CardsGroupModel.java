/*
 * Wraps a response list of entries, each pairing an int type with a count held as a string.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class CardsGroupModel extends BaseModel {

    public List<CardsGroupData> data;
    public static class CardsGroupData {
        public String num;
        public int type;
    }
}
