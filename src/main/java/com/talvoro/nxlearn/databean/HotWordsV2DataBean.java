/*
 * Pairs a hot word from the server with a display style that the client assigns. Only name and
 * beginTime come from the reply. TextInfo is attached afterwards.
 */
package com.talvoro.nxlearn.databean;

/**
 * A hot word and its time (beginTime pages the list). info is the look the list gave the word;
 * it stays on the client.
 */
public class HotWordsV2DataBean {
    private String name;
    /**
     * The next page is requested using the beginTime of the last word already held.
     */
    private long beginTime;
    /**
     * Transient and null until the list sets it, so read it only after the list has styled the
     * word.
     */
    private transient TextInfo info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public TextInfo getInfo() {
        return info;
    }

    public void setInfo(TextInfo info) {
        this.info = info;
    }

    /**
     * Font size (sp), colour and x offset (px) of a word in the list.
     */
    public static class TextInfo {
        private int fontSize;
        private int color;
        private int posX;

        /**
         * TextInfo has no setters, so changing a word's look means creating a new TextInfo.
         */
        public TextInfo(int fontSize, int color, int posX) {
            this.fontSize = fontSize;
            this.color = color;
            this.posX = posX;
        }

        public int getFontSize() {
            return fontSize;
        }

        public int getColor() {
            return color;
        }

        public int getPosX() {
            return posX;
        }
    }
}
