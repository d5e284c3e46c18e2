/*
 * Parses a delimited hot-word string into a list of id and name pairs.
 */
package com.tencent.tme.live.framework.model;

import java.util.ArrayList;
import java.util.List;

public class HotWord {
    public int id;
    public String name;

    public HotWord(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Entries are split on ";;" and each on "::"; e.g. "1::hi;;x::yo;;3" gives only (1, hi), since
     * x fails integer parsing and 3 has no name. Fields after the name are ignored, and null gives
     * an empty list.
     */
    public static List<HotWord> parseHotWordList(String data) {
        List<HotWord> listHotWord = new ArrayList<>();
        if(data == null){
            return listHotWord;
        }
        String[] hotWords = data.split(";;");
        for (String hotWord : hotWords) {
            String[] items = hotWord.split("::");
            if (items.length > 1) {
                try {
                    int id = Integer.parseInt(items[0]);
                    String name = items[1];
                    listHotWord.add(new HotWord(id, name));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return listHotWord;
    }
}
