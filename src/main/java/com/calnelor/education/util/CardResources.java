/*
 * Maps a card's numeric type and rank to an icon drawable and display names. Each type has five
 * icons, and a value out of range falls back to a first entry.
 */
package com.calnelor.education.util;

import com.calnelor.education.R;

public class CardResources {

    public static final int[] typeThreeIcons = {R.drawable.ic_three_a,
            R.drawable.ic_three_b, R.drawable.ic_three_c,
            R.drawable.ic_three_d, R.drawable.ic_three_e};

    public static final int[] typeTwoIcons = {R.drawable.ic_two_a, R.drawable.ic_two_b,
            R.drawable.ic_two_c, R.drawable.ic_two_d, R.drawable.ic_two_e};
    public static final int[] typeOneIcons = {R.drawable.ic_one_a, R.drawable.ic_one_b,
            R.drawable.ic_one_c, R.drawable.ic_one_d, R.drawable.ic_one_e};


    public static final String[] rankNames = {"甲等", "乙等", "丙等", "丁等", "戊等"};

    public static final String[] cardTypeNames = {"科普卡", "知识卡", "人物卡"};

    public static int getCardIconRes(int type, int rank) {
        // Ranks count down from 100: 100 picks index 0 and 96 index 4, so rank 98 with type 2
        // gives typeTwoIcons[2].
        rank = 100 - rank;
        // A rank outside 96..100 returns typeOneIcons[0] whatever the type is.
        if (rank >= 5 || rank < 0) {
            return CardResources.typeOneIcons[0];
        }
        if (type == 3) {
            return CardResources.typeThreeIcons[rank];
        } else if (type == 2) {
            return CardResources.typeTwoIcons[rank];
        } else if (type == 1) {
            return CardResources.typeOneIcons[rank];
        } else {
            // An in-range rank with a type other than 1, 2 or 3 lands here and gets
            // typeThreeIcons[0].
            return CardResources.typeThreeIcons[0];
        }
    }

    public static String getRankName(int rank) {
        // Same 100-based countdown as getCardIconRes, so rank 97 gives rankNames[3] and anything
        // outside 96..100 gives the first name.
        rank = 100 - rank;
        if (rank < 0 || rank >= 5) {
            return rankNames[0];
        } else {
            return rankNames[rank];
        }
    }

    public static String getCardTypeName(int type) {
        // Types 1 to 3 map to indexes 0 to 2; anything else gets the first name.
        if (type <= 0 || type >= 4) {
            return cardTypeNames[0];
        } else {
            return cardTypeNames[type - 1];
        }
    }
}
