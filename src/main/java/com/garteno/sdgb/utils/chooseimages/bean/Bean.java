package com.garteno.sdgb.utils.chooseimages.bean;

/**
 * Common base of the picker's beans.
 */
public class Bean {
}
