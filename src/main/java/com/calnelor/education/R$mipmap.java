/*
 * Maps each image in the app's mipmap resources to the int id that Android lookups such as
 * Resources.getDrawable or ImageView.setImageResource take. Every value packs three fields. The
 * top byte 0x7f marks the app's own package. The next byte 0x0d is the resource type shared by
 * every entry here. The low 16 bits are the entry's index within that type. Entries run in
 * alphabetical order of name with indices counting up by one from 0x0000 to 0x01cd, and the class
 * holds no state and runs no code.
 */
package com.calnelor.education;

/**
 * The class is final and its constructor is private, so it acts only as a namespace of constants.
 * Every field is a static final int set from a constant, so the Java compiler copies the value
 * into each class that reads it instead of reading the field at runtime. After any value here
 * changes, every class that refers to it must be recompiled, or it keeps looking up the old
 * number.
 */
public final class R$mipmap {
    /**
     * Each id must stay unique and must match the entry with the same type and index in the
     * resource table packaged with the app. An int that points at no entry makes the framework
     * lookup throw Resources.NotFoundException, and one that points at a different entry loads the
     * wrong image without any error. Example: active_gou is 0x7f0d0000, which is package 0x7f,
     * type 0x0d, index 0.
     */
    public static final int active_gou = 0x7f0d0000;
    public static final int active_num_bg = 0x7f0d0001;
    public static final int already_exchange = 0x7f0d0002;
    public static final int back = 0x7f0d0003;
    /**
     * The bofang_00 to bofang_28 names are zero-padded, so alphabetical order equals numeric order
     * and their 29 indices are contiguous from 0x0004 to 0x0020. That means bofang_00 + n equals
     * bofang_n for n from 0 to 28.
     */
    public static final int bofang_00 = 0x7f0d0004;
    public static final int bofang_01 = 0x7f0d0005;
    public static final int bofang_02 = 0x7f0d0006;
    public static final int bofang_03 = 0x7f0d0007;
    public static final int bofang_04 = 0x7f0d0008;
    public static final int bofang_05 = 0x7f0d0009;
    public static final int bofang_06 = 0x7f0d000a;
    public static final int bofang_07 = 0x7f0d000b;
    public static final int bofang_08 = 0x7f0d000c;
    public static final int bofang_09 = 0x7f0d000d;
    public static final int bofang_10 = 0x7f0d000e;
    public static final int bofang_11 = 0x7f0d000f;
    public static final int bofang_12 = 0x7f0d0010;
    public static final int bofang_13 = 0x7f0d0011;
    public static final int bofang_14 = 0x7f0d0012;
    public static final int bofang_15 = 0x7f0d0013;
    public static final int bofang_16 = 0x7f0d0014;
    public static final int bofang_17 = 0x7f0d0015;
    public static final int bofang_18 = 0x7f0d0016;
    public static final int bofang_19 = 0x7f0d0017;
    public static final int bofang_20 = 0x7f0d0018;
    public static final int bofang_21 = 0x7f0d0019;
    public static final int bofang_22 = 0x7f0d001a;
    public static final int bofang_23 = 0x7f0d001b;
    public static final int bofang_24 = 0x7f0d001c;
    public static final int bofang_25 = 0x7f0d001d;
    public static final int bofang_26 = 0x7f0d001e;
    public static final int bofang_27 = 0x7f0d001f;
    /**
     * bofang_28 closes that run at index 0x0020, which is 0x0004 plus 28, and the next index goes
     * to the next name in sorted order.
     */
    public static final int bofang_28 = 0x7f0d0020;
    public static final int card_categroy_bg = 0x7f0d0021;
    public static final int card_checked_bg = 0x7f0d0022;
    public static final int card_rank_bg = 0x7f0d0023;
    public static final int cards_bg = 0x7f0d0024;
    public static final int cards_center_bg = 0x7f0d0025;
    public static final int cards_frames = 0x7f0d0026;
    public static final int cards_goods_exchange_bg = 0x7f0d0027;
    public static final int cards_head = 0x7f0d0028;
    public static final int cards_mine_card_bg = 0x7f0d0029;
    public static final int cards_next = 0x7f0d002a;
    public static final int cards_num = 0x7f0d002b;
    public static final int cards_prev = 0x7f0d002c;
    public static final int chouka_icon = 0x7f0d002d;
    public static final int click_refresh = 0x7f0d002e;
    public static final int coin = 0x7f0d002f;
    public static final int coins_background = 0x7f0d0030;
    public static final int course_start_study = 0x7f0d0031;
    public static final int current_video_play = 0x7f0d0032;
    public static final int current_video_play_smaller = 0x7f0d0033;
    public static final int default_cornor = 0x7f0d0034;
    public static final int default_lrt_cornor = 0x7f0d0035;
    /**
     * door_left, door_line, door_right and door_small_line sit at consecutive indices 0x0036 to
     * 0x0039 only because their names sort together, not because the entries are grouped by use.
     */
    public static final int door_left = 0x7f0d0036;
    public static final int door_line = 0x7f0d0037;
    public static final int door_right = 0x7f0d0038;
    public static final int door_small_line = 0x7f0d0039;
    public static final int draw_cards_bg = 0x7f0d003a;
    public static final int draw_cards_head = 0x7f0d003b;
    public static final int draw_coin_bg = 0x7f0d003c;
    public static final int draw_one_book = 0x7f0d003d;
    public static final int draw_ten_book = 0x7f0d003e;
    public static final int et_del = 0x7f0d003f;
    public static final int exchange_now = 0x7f0d0040;
    public static final int get_weal = 0x7f0d0041;
    public static final int goods_exchange = 0x7f0d0042;
    public static final int i_know = 0x7f0d0043;
    public static final int ic_img_default = 0x7f0d0044;
    /**
     * ic_launcher is 0x7f0d0045, index 69 in this type. As with every field, the number only means
     * this image when read against the resource table shipped with the same build, so callers pass
     * the field rather than a copied literal.
     */
    public static final int ic_launcher = 0x7f0d0045;
    public static final int img_long_def = 0x7f0d0046;
    public static final int item_one_study_background = 0x7f0d0047;
    public static final int item_two_study_background = 0x7f0d0048;
    public static final int kepu_cards_icon = 0x7f0d0049;
    /**
     * kepu_frame1 to kepu_frame5 take indices 0x004a to 0x004e. With single-digit suffixes, sorted
     * order matches the suffix numbers, so the five ids are contiguous and ascend in the same
     * order as the names.
     */
    public static final int kepu_frame1 = 0x7f0d004a;
    public static final int kepu_frame2 = 0x7f0d004b;
    public static final int kepu_frame3 = 0x7f0d004c;
    public static final int kepu_frame4 = 0x7f0d004d;
    public static final int kepu_frame5 = 0x7f0d004e;
    /**
     * The light entries are unpadded, so alphabetical sorting puts light1 first at index 0x004f
     * (decimal 79), then light10 to light19, and only then light2 at 0x005a (decimal 90). Adding 1
     * to light1 therefore reaches light10, not light2.
     */
    public static final int light1 = 0x7f0d004f;
    /**
     * light10 is 0x7f0d0050, exactly light1 + 1. Choosing frame n of this set by field name, or
     * through a list of these fields, keeps the numeric order right where arithmetic on the ids
     * would not.
     */
    public static final int light10 = 0x7f0d0050;
    public static final int light11 = 0x7f0d0051;
    public static final int light12 = 0x7f0d0052;
    public static final int light13 = 0x7f0d0053;
    public static final int light14 = 0x7f0d0054;
    public static final int light15 = 0x7f0d0055;
    public static final int light16 = 0x7f0d0056;
    public static final int light17 = 0x7f0d0057;
    public static final int light18 = 0x7f0d0058;
    public static final int light19 = 0x7f0d0059;
    /**
     * light2 lands at index 0x005a, after the ten entries light10 to light19 at 0x0050 to 0x0059,
     * and light20 follows at 0x005b.
     */
    public static final int light2 = 0x7f0d005a;
    public static final int light20 = 0x7f0d005b;
    public static final int light21 = 0x7f0d005c;
    public static final int light22 = 0x7f0d005d;
    public static final int light23 = 0x7f0d005e;
    public static final int light24 = 0x7f0d005f;
    public static final int light25 = 0x7f0d0060;
    public static final int light26 = 0x7f0d0061;
    public static final int light27 = 0x7f0d0062;
    public static final int light28 = 0x7f0d0063;
    public static final int light29 = 0x7f0d0064;
    /**
     * light3 at 0x0065 likewise comes only after light29 at 0x0064, and light30 to light33 follow
     * it.
     */
    public static final int light3 = 0x7f0d0065;
    public static final int light30 = 0x7f0d0066;
    public static final int light31 = 0x7f0d0067;
    public static final int light32 = 0x7f0d0068;
    public static final int light33 = 0x7f0d0069;
    /**
     * light4 at 0x006a follows light33. From here light4 to light9 run contiguously from 0x006a to
     * 0x006f, because no other names sort between them.
     */
    public static final int light4 = 0x7f0d006a;
    public static final int light5 = 0x7f0d006b;
    public static final int light6 = 0x7f0d006c;
    public static final int light7 = 0x7f0d006d;
    public static final int light8 = 0x7f0d006e;
    /**
     * light9 closes the set at 0x006f, giving 33 entries from 0x004f. In suffix terms the order is
     * 1, 10 to 19, 2, 20 to 29, 3, 30 to 33, then 4 to 9.
     */
    public static final int light9 = 0x7f0d006f;
    /**
     * After the light set the alphabetical run continues with login_bg at 0x0070, with no gap in
     * the indices.
     */
    public static final int login_bg = 0x7f0d0070;
    public static final int login_dialog_bg = 0x7f0d0071;
    public static final int login_one_btn = 0x7f0d0072;
    public static final int login_out = 0x7f0d0073;
    public static final int main_background = 0x7f0d0074;
    public static final int main_center_image = 0x7f0d0075;
    public static final int main_left_grass = 0x7f0d0076;
    public static final int main_right_grass = 0x7f0d0077;
    public static final int main_start_background = 0x7f0d0078;
    public static final int main_stone = 0x7f0d0079;
    public static final int man_check = 0x7f0d007a;
    public static final int man_def = 0x7f0d007b;
    public static final int mine_bg = 0x7f0d007c;
    public static final int mine_container_bg = 0x7f0d007d;
    public static final int mine_exchange = 0x7f0d007e;
    public static final int mine_lab_check = 0x7f0d007f;
    public static final int mine_lab_def = 0x7f0d0080;
    public static final int mine_lab_line = 0x7f0d0081;
    public static final int mine_modify = 0x7f0d0082;
    public static final int my_card = 0x7f0d0083;
    public static final int net_error = 0x7f0d0084;
    public static final int next = 0x7f0d0085;
    public static final int no_cards_data = 0x7f0d0086;
    public static final int no_exchange_goods = 0x7f0d0087;
    public static final int no_gift_data = 0x7f0d0088;
    public static final int on_study_data = 0x7f0d0089;
    /**
     * one_light_00 to one_light_72 are zero-padded to two digits, so their 73 indices run from
     * 0x008a to 0x00d2 in numeric order, and one_light_00 + n equals one_light_n for n from 0 to
     * 72. As splash_ani_100 below shows, a three-digit suffix would sort between existing
     * two-digit ones and break this.
     */
    public static final int one_light_00 = 0x7f0d008a;
    public static final int one_light_01 = 0x7f0d008b;
    public static final int one_light_02 = 0x7f0d008c;
    public static final int one_light_03 = 0x7f0d008d;
    public static final int one_light_04 = 0x7f0d008e;
    public static final int one_light_05 = 0x7f0d008f;
    public static final int one_light_06 = 0x7f0d0090;
    public static final int one_light_07 = 0x7f0d0091;
    public static final int one_light_08 = 0x7f0d0092;
    public static final int one_light_09 = 0x7f0d0093;
    public static final int one_light_10 = 0x7f0d0094;
    public static final int one_light_11 = 0x7f0d0095;
    public static final int one_light_12 = 0x7f0d0096;
    public static final int one_light_13 = 0x7f0d0097;
    public static final int one_light_14 = 0x7f0d0098;
    public static final int one_light_15 = 0x7f0d0099;
    public static final int one_light_16 = 0x7f0d009a;
    public static final int one_light_17 = 0x7f0d009b;
    public static final int one_light_18 = 0x7f0d009c;
    public static final int one_light_19 = 0x7f0d009d;
    public static final int one_light_20 = 0x7f0d009e;
    public static final int one_light_21 = 0x7f0d009f;
    public static final int one_light_22 = 0x7f0d00a0;
    public static final int one_light_23 = 0x7f0d00a1;
    public static final int one_light_24 = 0x7f0d00a2;
    public static final int one_light_25 = 0x7f0d00a3;
    public static final int one_light_26 = 0x7f0d00a4;
    public static final int one_light_27 = 0x7f0d00a5;
    public static final int one_light_28 = 0x7f0d00a6;
    public static final int one_light_29 = 0x7f0d00a7;
    public static final int one_light_30 = 0x7f0d00a8;
    public static final int one_light_31 = 0x7f0d00a9;
    public static final int one_light_32 = 0x7f0d00aa;
    public static final int one_light_33 = 0x7f0d00ab;
    public static final int one_light_34 = 0x7f0d00ac;
    public static final int one_light_35 = 0x7f0d00ad;
    public static final int one_light_36 = 0x7f0d00ae;
    public static final int one_light_37 = 0x7f0d00af;
    public static final int one_light_38 = 0x7f0d00b0;
    public static final int one_light_39 = 0x7f0d00b1;
    public static final int one_light_40 = 0x7f0d00b2;
    public static final int one_light_41 = 0x7f0d00b3;
    public static final int one_light_42 = 0x7f0d00b4;
    public static final int one_light_43 = 0x7f0d00b5;
    public static final int one_light_44 = 0x7f0d00b6;
    public static final int one_light_45 = 0x7f0d00b7;
    public static final int one_light_46 = 0x7f0d00b8;
    public static final int one_light_47 = 0x7f0d00b9;
    public static final int one_light_48 = 0x7f0d00ba;
    public static final int one_light_49 = 0x7f0d00bb;
    public static final int one_light_50 = 0x7f0d00bc;
    public static final int one_light_51 = 0x7f0d00bd;
    public static final int one_light_52 = 0x7f0d00be;
    public static final int one_light_53 = 0x7f0d00bf;
    public static final int one_light_54 = 0x7f0d00c0;
    public static final int one_light_55 = 0x7f0d00c1;
    public static final int one_light_56 = 0x7f0d00c2;
    public static final int one_light_57 = 0x7f0d00c3;
    public static final int one_light_58 = 0x7f0d00c4;
    public static final int one_light_59 = 0x7f0d00c5;
    public static final int one_light_60 = 0x7f0d00c6;
    public static final int one_light_61 = 0x7f0d00c7;
    public static final int one_light_62 = 0x7f0d00c8;
    public static final int one_light_63 = 0x7f0d00c9;
    public static final int one_light_64 = 0x7f0d00ca;
    public static final int one_light_65 = 0x7f0d00cb;
    public static final int one_light_66 = 0x7f0d00cc;
    public static final int one_light_67 = 0x7f0d00cd;
    public static final int one_light_68 = 0x7f0d00ce;
    public static final int one_light_69 = 0x7f0d00cf;
    public static final int one_light_70 = 0x7f0d00d0;
    public static final int one_light_71 = 0x7f0d00d1;
    /**
     * one_light_72 at 0x00d2 is 0x008a + 72 and closes the run.
     */
    public static final int one_light_72 = 0x7f0d00d2;
    /**
     * phone_login_btn and phone_login_btn_unuse are adjacent because a name sorts directly before
     * any longer name that starts with it.
     */
    public static final int phone_login_btn = 0x7f0d00d3;
    public static final int phone_login_btn_unuse = 0x7f0d00d4;
    /**
     * renwu_frame1 to renwu_frame5, at 0x00d6 to 0x00da, follow renwu_cards_icon and are
     * contiguous and ascending, like the kepu and zhishi frame sets.
     */
    public static final int renwu_cards_icon = 0x7f0d00d5;
    public static final int renwu_frame1 = 0x7f0d00d6;
    public static final int renwu_frame2 = 0x7f0d00d7;
    public static final int renwu_frame3 = 0x7f0d00d8;
    public static final int renwu_frame4 = 0x7f0d00d9;
    public static final int renwu_frame5 = 0x7f0d00da;
    public static final int reward_coin = 0x7f0d00db;
    public static final int rule_desc = 0x7f0d00dc;
    public static final int seek_icon = 0x7f0d00dd;
    public static final int setting_line = 0x7f0d00de;
    /**
     * splash_ani suffixes are padded to two digits but reach three, so sorting by name interleaves
     * them. 01 to 09 take 0x00df to 0x00e7 in order, then come 10, 100 to 109, 11, 110, 111, 12,
     * and so on. The 111 entries fill 0x00df to 0x014d without gaps, yet splash_ani_01 + n equals
     * splash_ani_(n+1) only for n from 0 to 9.
     */
    public static final int splash_ani_01 = 0x7f0d00df;
    public static final int splash_ani_02 = 0x7f0d00e0;
    public static final int splash_ani_03 = 0x7f0d00e1;
    public static final int splash_ani_04 = 0x7f0d00e2;
    public static final int splash_ani_05 = 0x7f0d00e3;
    public static final int splash_ani_06 = 0x7f0d00e4;
    public static final int splash_ani_07 = 0x7f0d00e5;
    public static final int splash_ani_08 = 0x7f0d00e6;
    public static final int splash_ani_09 = 0x7f0d00e7;
    /**
     * splash_ani_10 at 0x00e8 is the last entry reachable by a plain offset from splash_ani_01.
     * The next index, 0x00e9, belongs to splash_ani_100.
     */
    public static final int splash_ani_10 = 0x7f0d00e8;
    /**
     * splash_ani_100 sorts before splash_ani_11 because names compare character by character and
     * "100" shares the prefix "10". Its index 0x00e9 is decimal 233, though by its number it would
     * come 100th in the set.
     */
    public static final int splash_ani_100 = 0x7f0d00e9;
    public static final int splash_ani_101 = 0x7f0d00ea;
    public static final int splash_ani_102 = 0x7f0d00eb;
    public static final int splash_ani_103 = 0x7f0d00ec;
    public static final int splash_ani_104 = 0x7f0d00ed;
    public static final int splash_ani_105 = 0x7f0d00ee;
    public static final int splash_ani_106 = 0x7f0d00ef;
    public static final int splash_ani_107 = 0x7f0d00f0;
    public static final int splash_ani_108 = 0x7f0d00f1;
    public static final int splash_ani_109 = 0x7f0d00f2;
    /**
     * splash_ani_11 at 0x00f3 comes after the ten entries 100 to 109 at 0x00e9 to 0x00f2. Entries
     * 110 and 111 follow it at 0x00f4 and 0x00f5, and from splash_ani_12 at 0x00f6 the two-digit
     * numbers run in order again.
     */
    public static final int splash_ani_11 = 0x7f0d00f3;
    public static final int splash_ani_110 = 0x7f0d00f4;
    public static final int splash_ani_111 = 0x7f0d00f5;
    public static final int splash_ani_12 = 0x7f0d00f6;
    public static final int splash_ani_13 = 0x7f0d00f7;
    public static final int splash_ani_14 = 0x7f0d00f8;
    public static final int splash_ani_15 = 0x7f0d00f9;
    public static final int splash_ani_16 = 0x7f0d00fa;
    public static final int splash_ani_17 = 0x7f0d00fb;
    public static final int splash_ani_18 = 0x7f0d00fc;
    public static final int splash_ani_19 = 0x7f0d00fd;
    public static final int splash_ani_20 = 0x7f0d00fe;
    public static final int splash_ani_21 = 0x7f0d00ff;
    public static final int splash_ani_22 = 0x7f0d0100;
    public static final int splash_ani_23 = 0x7f0d0101;
    public static final int splash_ani_24 = 0x7f0d0102;
    public static final int splash_ani_25 = 0x7f0d0103;
    public static final int splash_ani_26 = 0x7f0d0104;
    public static final int splash_ani_27 = 0x7f0d0105;
    public static final int splash_ani_28 = 0x7f0d0106;
    public static final int splash_ani_29 = 0x7f0d0107;
    public static final int splash_ani_30 = 0x7f0d0108;
    public static final int splash_ani_31 = 0x7f0d0109;
    public static final int splash_ani_32 = 0x7f0d010a;
    public static final int splash_ani_33 = 0x7f0d010b;
    public static final int splash_ani_34 = 0x7f0d010c;
    public static final int splash_ani_35 = 0x7f0d010d;
    public static final int splash_ani_36 = 0x7f0d010e;
    public static final int splash_ani_37 = 0x7f0d010f;
    public static final int splash_ani_38 = 0x7f0d0110;
    public static final int splash_ani_39 = 0x7f0d0111;
    public static final int splash_ani_40 = 0x7f0d0112;
    public static final int splash_ani_41 = 0x7f0d0113;
    public static final int splash_ani_42 = 0x7f0d0114;
    public static final int splash_ani_43 = 0x7f0d0115;
    public static final int splash_ani_44 = 0x7f0d0116;
    public static final int splash_ani_45 = 0x7f0d0117;
    public static final int splash_ani_46 = 0x7f0d0118;
    public static final int splash_ani_47 = 0x7f0d0119;
    public static final int splash_ani_48 = 0x7f0d011a;
    public static final int splash_ani_49 = 0x7f0d011b;
    public static final int splash_ani_50 = 0x7f0d011c;
    public static final int splash_ani_51 = 0x7f0d011d;
    public static final int splash_ani_52 = 0x7f0d011e;
    public static final int splash_ani_53 = 0x7f0d011f;
    public static final int splash_ani_54 = 0x7f0d0120;
    public static final int splash_ani_55 = 0x7f0d0121;
    public static final int splash_ani_56 = 0x7f0d0122;
    public static final int splash_ani_57 = 0x7f0d0123;
    public static final int splash_ani_58 = 0x7f0d0124;
    public static final int splash_ani_59 = 0x7f0d0125;
    public static final int splash_ani_60 = 0x7f0d0126;
    public static final int splash_ani_61 = 0x7f0d0127;
    public static final int splash_ani_62 = 0x7f0d0128;
    public static final int splash_ani_63 = 0x7f0d0129;
    public static final int splash_ani_64 = 0x7f0d012a;
    public static final int splash_ani_65 = 0x7f0d012b;
    public static final int splash_ani_66 = 0x7f0d012c;
    public static final int splash_ani_67 = 0x7f0d012d;
    public static final int splash_ani_68 = 0x7f0d012e;
    public static final int splash_ani_69 = 0x7f0d012f;
    public static final int splash_ani_70 = 0x7f0d0130;
    public static final int splash_ani_71 = 0x7f0d0131;
    public static final int splash_ani_72 = 0x7f0d0132;
    public static final int splash_ani_73 = 0x7f0d0133;
    public static final int splash_ani_74 = 0x7f0d0134;
    public static final int splash_ani_75 = 0x7f0d0135;
    public static final int splash_ani_76 = 0x7f0d0136;
    public static final int splash_ani_77 = 0x7f0d0137;
    public static final int splash_ani_78 = 0x7f0d0138;
    public static final int splash_ani_79 = 0x7f0d0139;
    public static final int splash_ani_80 = 0x7f0d013a;
    public static final int splash_ani_81 = 0x7f0d013b;
    public static final int splash_ani_82 = 0x7f0d013c;
    public static final int splash_ani_83 = 0x7f0d013d;
    public static final int splash_ani_84 = 0x7f0d013e;
    public static final int splash_ani_85 = 0x7f0d013f;
    public static final int splash_ani_86 = 0x7f0d0140;
    public static final int splash_ani_87 = 0x7f0d0141;
    public static final int splash_ani_88 = 0x7f0d0142;
    public static final int splash_ani_89 = 0x7f0d0143;
    public static final int splash_ani_90 = 0x7f0d0144;
    public static final int splash_ani_91 = 0x7f0d0145;
    public static final int splash_ani_92 = 0x7f0d0146;
    public static final int splash_ani_93 = 0x7f0d0147;
    public static final int splash_ani_94 = 0x7f0d0148;
    public static final int splash_ani_95 = 0x7f0d0149;
    public static final int splash_ani_96 = 0x7f0d014a;
    public static final int splash_ani_97 = 0x7f0d014b;
    public static final int splash_ani_98 = 0x7f0d014c;
    /**
     * splash_ani_99 at 0x014d is the last of the 111 entries in this set, even though
     * splash_ani_111 carries the largest number. Putting these in numeric order takes the names or
     * a table of fields, not arithmetic on the ids.
     */
    public static final int splash_ani_99 = 0x7f0d014d;
    public static final int start_experience = 0x7f0d014e;
    public static final int start_study = 0x7f0d014f;
    public static final int study_background = 0x7f0d0150;
    public static final int study_list_background = 0x7f0d0151;
    public static final int study_long_def = 0x7f0d0152;
    public static final int study_rect_def = 0x7f0d0153;
    public static final int study_week_bg = 0x7f0d0154;
    /**
     * ten_light_00 to ten_light_72 follow the one_light layout: 73 zero-padded entries running
     * contiguously from 0x0155 to 0x019d. So ten_light_00 + n equals ten_light_n for n from 0 to
     * 72.
     */
    public static final int ten_light_00 = 0x7f0d0155;
    public static final int ten_light_01 = 0x7f0d0156;
    public static final int ten_light_02 = 0x7f0d0157;
    public static final int ten_light_03 = 0x7f0d0158;
    public static final int ten_light_04 = 0x7f0d0159;
    public static final int ten_light_05 = 0x7f0d015a;
    public static final int ten_light_06 = 0x7f0d015b;
    public static final int ten_light_07 = 0x7f0d015c;
    public static final int ten_light_08 = 0x7f0d015d;
    public static final int ten_light_09 = 0x7f0d015e;
    public static final int ten_light_10 = 0x7f0d015f;
    public static final int ten_light_11 = 0x7f0d0160;
    public static final int ten_light_12 = 0x7f0d0161;
    public static final int ten_light_13 = 0x7f0d0162;
    public static final int ten_light_14 = 0x7f0d0163;
    public static final int ten_light_15 = 0x7f0d0164;
    public static final int ten_light_16 = 0x7f0d0165;
    public static final int ten_light_17 = 0x7f0d0166;
    public static final int ten_light_18 = 0x7f0d0167;
    public static final int ten_light_19 = 0x7f0d0168;
    public static final int ten_light_20 = 0x7f0d0169;
    public static final int ten_light_21 = 0x7f0d016a;
    public static final int ten_light_22 = 0x7f0d016b;
    public static final int ten_light_23 = 0x7f0d016c;
    public static final int ten_light_24 = 0x7f0d016d;
    public static final int ten_light_25 = 0x7f0d016e;
    public static final int ten_light_26 = 0x7f0d016f;
    public static final int ten_light_27 = 0x7f0d0170;
    public static final int ten_light_28 = 0x7f0d0171;
    public static final int ten_light_29 = 0x7f0d0172;
    public static final int ten_light_30 = 0x7f0d0173;
    public static final int ten_light_31 = 0x7f0d0174;
    public static final int ten_light_32 = 0x7f0d0175;
    public static final int ten_light_33 = 0x7f0d0176;
    public static final int ten_light_34 = 0x7f0d0177;
    public static final int ten_light_35 = 0x7f0d0178;
    public static final int ten_light_36 = 0x7f0d0179;
    public static final int ten_light_37 = 0x7f0d017a;
    public static final int ten_light_38 = 0x7f0d017b;
    public static final int ten_light_39 = 0x7f0d017c;
    public static final int ten_light_40 = 0x7f0d017d;
    public static final int ten_light_41 = 0x7f0d017e;
    public static final int ten_light_42 = 0x7f0d017f;
    public static final int ten_light_43 = 0x7f0d0180;
    public static final int ten_light_44 = 0x7f0d0181;
    public static final int ten_light_45 = 0x7f0d0182;
    public static final int ten_light_46 = 0x7f0d0183;
    public static final int ten_light_47 = 0x7f0d0184;
    public static final int ten_light_48 = 0x7f0d0185;
    public static final int ten_light_49 = 0x7f0d0186;
    public static final int ten_light_50 = 0x7f0d0187;
    public static final int ten_light_51 = 0x7f0d0188;
    public static final int ten_light_52 = 0x7f0d0189;
    public static final int ten_light_53 = 0x7f0d018a;
    public static final int ten_light_54 = 0x7f0d018b;
    public static final int ten_light_55 = 0x7f0d018c;
    public static final int ten_light_56 = 0x7f0d018d;
    public static final int ten_light_57 = 0x7f0d018e;
    public static final int ten_light_58 = 0x7f0d018f;
    public static final int ten_light_59 = 0x7f0d0190;
    public static final int ten_light_60 = 0x7f0d0191;
    public static final int ten_light_61 = 0x7f0d0192;
    public static final int ten_light_62 = 0x7f0d0193;
    public static final int ten_light_63 = 0x7f0d0194;
    public static final int ten_light_64 = 0x7f0d0195;
    public static final int ten_light_65 = 0x7f0d0196;
    public static final int ten_light_66 = 0x7f0d0197;
    public static final int ten_light_67 = 0x7f0d0198;
    public static final int ten_light_68 = 0x7f0d0199;
    public static final int ten_light_69 = 0x7f0d019a;
    public static final int ten_light_70 = 0x7f0d019b;
    public static final int ten_light_71 = 0x7f0d019c;
    /**
     * ten_light_72 at 0x019d equals 0x0155 + 72, which is 341 + 72 = 413 in decimal.
     */
    public static final int ten_light_72 = 0x7f0d019d;
    public static final int text_big_kepu = 0x7f0d019e;
    public static final int text_big_renwu = 0x7f0d019f;
    public static final int text_big_zhishi = 0x7f0d01a0;
    public static final int text_chouka = 0x7f0d01a1;
    /**
     * text_draw_1 and text_draw_10 sit side by side at 0x01a2 and 0x01a3, since "1" sorts directly
     * before "10".
     */
    public static final int text_draw_1 = 0x7f0d01a2;
    public static final int text_draw_10 = 0x7f0d01a3;
    public static final int text_goods_exchange = 0x7f0d01a4;
    public static final int text_kepu = 0x7f0d01a5;
    public static final int text_mine_exchange = 0x7f0d01a6;
    public static final int text_my_card = 0x7f0d01a7;
    public static final int text_renwu = 0x7f0d01a8;
    public static final int text_zhishi = 0x7f0d01a9;
    public static final int tip_check = 0x7f0d01aa;
    public static final int tip_check_def = 0x7f0d01ab;
    public static final int to_study = 0x7f0d01ac;
    public static final int user_background = 0x7f0d01ad;
    /**
     * video_back to video_test_icon hold indices 0x01ae to 0x01bb, fourteen entries in a row,
     * because no other names sort between them.
     */
    public static final int video_back = 0x7f0d01ae;
    public static final int video_bg = 0x7f0d01af;
    public static final int video_coin = 0x7f0d01b0;
    public static final int video_connect_kefu = 0x7f0d01b1;
    public static final int video_error = 0x7f0d01b2;
    public static final int video_exit = 0x7f0d01b3;
    public static final int video_finish = 0x7f0d01b4;
    public static final int video_net_error = 0x7f0d01b5;
    public static final int video_next = 0x7f0d01b6;
    public static final int video_not_finish = 0x7f0d01b7;
    public static final int video_pause = 0x7f0d01b8;
    public static final int video_play = 0x7f0d01b9;
    public static final int video_replay = 0x7f0d01ba;
    public static final int video_test_icon = 0x7f0d01bb;
    public static final int voice = 0x7f0d01bc;
    public static final int week_cards_bg = 0x7f0d01bd;
    public static final int week_time_bg = 0x7f0d01be;
    public static final int week_time_course_bg = 0x7f0d01bf;
    public static final int week_time_down = 0x7f0d01c0;
    public static final int week_time_left_bg = 0x7f0d01c1;
    public static final int week_time_right_bg = 0x7f0d01c2;
    public static final int week_time_up = 0x7f0d01c3;
    public static final int women_check = 0x7f0d01c4;
    public static final int women_def = 0x7f0d01c5;
    public static final int yellow_dialog_bg = 0x7f0d01c6;
    public static final int yellow_dialog_close = 0x7f0d01c7;
    public static final int zhishi_cards_icon = 0x7f0d01c8;
    /**
     * zhishi_frame1 to zhishi_frame5 take indices 0x01c9 to 0x01cd, contiguous and ascending like
     * the kepu and renwu frame sets.
     */
    public static final int zhishi_frame1 = 0x7f0d01c9;
    public static final int zhishi_frame2 = 0x7f0d01ca;
    public static final int zhishi_frame3 = 0x7f0d01cb;
    public static final int zhishi_frame4 = 0x7f0d01cc;
    /**
     * zhishi_frame5 holds the highest index, 0x01cd or 461, so this type has 462 entries. The
     * plurals type that follows uses type byte 0x0e instead.
     */
    public static final int zhishi_frame5 = 0x7f0d01cd;

    /**
     * The private constructor blocks instances, so all access goes through the static fields.
     */
    private R$mipmap() {
    }
}
