package com.velvero.mangasuki.tools;

/**
 * Values are only unique within a group. SCALE_ZOOM and VERTICAL are both 3, so compare against
 * the group the setting belongs to.
 */
public class ReaderConfig {
    //R to l/l to r
    public static final int RIGHT_TO_LEFT = 2;
    public static final int LEFT_TO_RIGHT = 1;

    //Zoom screen
    public static final int SCALE_ZOOM = 3;

    public static final int SCALE_FIT = 0;
    public static final int SCALE_FIT_W = 1;
    public static final int SCALE_FIT_H = 2;

    //Stagged multiple
    public static final int VERTICAL = 3;
    //One image or continues scroll
    public static final int VERTICAL_CONTINUES = 4;


    public static final int SCALE_FIT_H_REV = 5;
}
