/*
 * Mutable holder for one video entry: its source URL, texts, watermark, flags, counters, cover
 * image and weight. Equality and hashing cover all fourteen fields, so two items with the same id
 * but different counters or status are unequal. An item placed in a hash-based collection must not
 * be mutated, or its hash code changes.
 */
package com.elsavel.drama.modules.video;

import java.util.Objects;

public class VideoItem {
    /**
     * Defaults to 0 until setId is called; equals compares it like every other field.
     */
    private int id; 
    private String src; // 视频链接
    private String name;
    private String text; // 内容
    private String icp_name;
    private String watermark; // 水印文字
    /**
     * A primitive int, so it is never null, unlike the boxed status fields below.
     */
    private int is_ai;
    /**
     * Boxed, so null is a distinct value from 0, both in equals and to callers.
     */
    private Integer follow_status; // 关注状态
    private Integer love_status; // 点赞状态
    private Integer is_lock; // 是否锁定
    /**
     * A plain counter with no bounds check; any int is accepted.
     */
    private int sum;
    private int give; // 点赞数
    private String coverImg; // 封面图URL
    /**
     * The only field with a non-zero default; an item built without setWeigh reports 1.
     */
    private int weigh = 1; // 权重，默认为1

    public int getId() {
        return id;
    }


    public String getCoverImg() {
        return coverImg;
    }
    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }
    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }
    // 获取当前短剧内容
    public String getText() {
        return text;
    }

    // 备案号
    public String getIcp_name() {
        return icp_name;
    }

    public String getWatermark() {
        return watermark;
    }

    // 是否为AI短剧
    public int getIs_ai() {
        return is_ai;
    }

    /**
     * Can return null; assigning the result to an int throws NullPointerException.
     */
    public Integer getFollow_status() {
        return follow_status;
    }

    public Integer getLove_status() {
        return love_status;
    }

    /**
     * Same null rule as the other boxed status getters.
     */
    public Integer getIs_lock() {
        return is_lock;
    }

    public int getSum() {
        return sum;
    }

    public int getGive() {
        return give;
    }

    public int getWeigh() {
        return weigh;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIcp_name(String icp_name) {
        this.icp_name = icp_name;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setIs_ai(int is_ai) {
        this.is_ai = is_ai;
    }

    public void setFollow_status(Integer follow_status) {
        this.follow_status = follow_status;
    }

    public void setLove_status(Integer love_status) {
        this.love_status = love_status;
    }

    public void setIs_lock(Integer is_lock) {
        this.is_lock = is_lock;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setGive(int give) {
        this.give = give;
    }

    /**
     * Objects.hash boxes the primitives and treats null fields as 0, so items with unset fields
     * still hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, src, name, text, icp_name, watermark, is_ai, follow_status, love_status, is_lock, sum, give, coverImg, weigh);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain VideoItem, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        VideoItem videoItem = (VideoItem) o;
        return id == videoItem.id &&
               sum == videoItem.sum &&
               give == videoItem.give &&
               weigh == videoItem.weigh &&
               Objects.equals(src, videoItem.src) &&
               Objects.equals(name, videoItem.name) &&
               Objects.equals(text, videoItem.text) &&
               Objects.equals(icp_name, videoItem.icp_name) &&
               Objects.equals(watermark, videoItem.watermark) &&
               is_ai == videoItem.is_ai &&
               Objects.equals(follow_status, videoItem.follow_status) &&
               Objects.equals(love_status, videoItem.love_status) &&
               Objects.equals(is_lock, videoItem.is_lock) &&
               Objects.equals(coverImg, videoItem.coverImg);
    }

    /**
     * Changing the id changes both equality and the hash code.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setWeigh(int weigh) {
        this.weigh = weigh;
    }
}
