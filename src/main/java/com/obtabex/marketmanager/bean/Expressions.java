/*
 * Pairs twelve emoticon drawables with bracketed text tags by array index, so index 0 is icon_cry
 * with "[大哭]". A helper builds a new array from two parallel arrays.
 */
package com.obtabex.marketmanager.bean;

import com.obtabex.marketmanager.R;

public class Expressions {

    public static int[] expressionImgIds = {R.drawable.icon_cry, R.drawable.icon_angry,
            R.drawable.icon_applause, R.drawable.icon_exciting, R.drawable.icon_sick, R.drawable.icon_twitch_mouth,
            R.drawable.icon_disappointed, R.drawable.icon_smile, R.drawable.icon_onlookers, R.drawable.icon_speechless,
            R.drawable.icon_cross_eyes, R.drawable.icon_love_heart,};

    public static String[] expressionImgNames = {"[大哭]", "[发怒]", "[鼓掌]", "[激动]", "[蓝瘦]", "[撇嘴]", "[失望]"
            , "[微笑]", "[围观]", "[无语]", "[斜眼]", "[心动]"};

    public static String[] replaceStrings(String[] tab, String[] replacements) {

        String[] newStr = new String[tab.length];

        for (int i = 0; i < tab.length; i++) {
            String target = tab[i];
            // Each element is replaced in full, so newStr[i] ends up equal to replacements[i].
            // replacements must be at least tab.length long, or an ArrayIndexOutOfBoundsException
            // is thrown.
            newStr[i] = target.replace(tab[i], replacements[i]);
        }

        return newStr;
    }
}
