/*
 * Holds the data for one video entry: id, source, name, text, cover image, counts, a weight, and
 * three nullable status values. equals and hashCode both cover every field, so two items match
 * only when all twelve values agree. Changing any field after an item is placed in a hash-based
 * set or map changes its hash.
 */
package com.example.uniplugin_component.azvideoview;

import java.util.Objects;

public class VideoItem {
  private int id;
  private String src;
  private String name;
  private String text;
  private String icp_name;
  /**
   * These three status fields are Integer rather than int, so they can be null, and equals treats
   * null as equal only to null.
   */
  private Integer follow_status;
  private Integer love_status;
  private Integer is_lock;
  private int sum;
  private int give;
  private String coverImg;
  /**
   * This field starts at 1 for new instances, while the other int fields start at 0.
   */
  private int weigh = 1;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getIcp_name() {
    return icp_name;
  }

  public void setIcp_name(String icp_name) {
    this.icp_name = icp_name;
  }

  public Integer getFollow_status() {
    return follow_status;
  }

  public void setFollow_status(Integer follow_status) {
    this.follow_status = follow_status;
  }

  public Integer getLove_status() {
    return love_status;
  }

  public void setLove_status(Integer love_status) {
    this.love_status = love_status;
  }

  public Integer getIs_lock() {
    return is_lock;
  }

  public void setIs_lock(Integer is_lock) {
    this.is_lock = is_lock;
  }

  public int getSum() {
    return sum;
  }

  public void setSum(int sum) {
    this.sum = sum;
  }

  public int getGive() {
    return give;
  }

  public void setGive(int give) {
    this.give = give;
  }

  public String getCoverImg() {
    return coverImg;
  }

  public void setCoverImg(String coverImg) {
    this.coverImg = coverImg;
  }

  public int getWeigh() {
    return weigh;
  }

  public void setWeigh(int weigh) {
    this.weigh = weigh;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VideoItem videoItem = (VideoItem) o;
    // Primitive fields are compared with ==, and the eight reference fields use Objects.equals,
    // which treats two nulls as equal.
    return id == videoItem.id && sum == videoItem.sum && give == videoItem.give && weigh == videoItem.weigh && Objects.equals(
      src,
      videoItem.src
    ) && Objects.equals(name, videoItem.name) && Objects.equals(text, videoItem.text) && Objects.equals(icp_name, videoItem.icp_name) && Objects.equals(follow_status, videoItem.follow_status) && Objects.equals(love_status, videoItem.love_status) && Objects.equals(is_lock, videoItem.is_lock) && Objects.equals(coverImg, videoItem.coverImg);
  }

  @Override
  public int hashCode() {
    // This hashes the same twelve fields that equals compares, so equal items always have equal
    // hashes.
    return Objects.hash(id, src, name, text, icp_name, follow_status, love_status, is_lock, sum, give, coverImg, weigh);
  }
}
