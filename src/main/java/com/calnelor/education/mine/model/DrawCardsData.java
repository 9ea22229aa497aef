/*
 * Holds one card from a draw: the CardsData fields, except the id is cards_id and there is no num.
 */
package com.calnelor.education.mine.model;

/**
 * 抽卡返回
 */
public class DrawCardsData {
    public String cards_id;
    public String img_path;
    public String name;
    public String explain;
    public String audio_path;
    public String label;
    public int type;
    public int rare;

}
