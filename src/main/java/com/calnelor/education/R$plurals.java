/*
 * Holds ids of seven plural string resources, each passed with a count to getQuantityString.
 */
package com.calnelor.education;

public final class R$plurals {
    /**
     * Decimal 2131623936 equals 0x7f0e0000, which is package 0x7f, type 0x0e, index 0; each
     * following id adds one.
     */
    public static final int album_check_album_limit = 2131623936;
    public static final int album_check_album_limit_camera = 2131623937;
    public static final int album_check_image_limit = 2131623938;
    public static final int album_check_image_limit_camera = 2131623939;
    public static final int album_check_video_limit = 2131623940;
    public static final int album_check_video_limit_camera = 2131623941;
    public static final int mtrl_badge_content_description = 2131623942;

    private R$plurals() {
    }
}
