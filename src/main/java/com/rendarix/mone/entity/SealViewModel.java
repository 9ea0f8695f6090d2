/*
 * A LitePal-backed record of a seal's drawing values and image path. Every getter returns exactly
 * what its setter stored, with no conversion, range check or default applied here.
 */
package com.rendarix.mone.entity;

import org.litepal.crud.LitePalSupport;

/** A made seal as stored: the settings of its SealView1 and the PNG it was saved as. */
public class SealViewModel extends LitePalSupport {
    /**
     * There is no setter, and nothing in this class assigns id, so it reads 0 until something
     * outside the class sets it.
     */
    private long id;
    /**
     * The magin, span and size groups each hold three floats for the First, Second and Threed
     * slots; all start at 0 and accept any value, negatives included.
     */
    private float firstTextmagin, secondTextmagin, threedTextmagin;
    private float firstTextspan, secondTextspan, threedTextspan;
    private float firstTextSize, secondTextSize, threedTextSize;
    /**
     * These texts and imagepath start as null, not "", so a record whose setters were skipped
     * hands null to its reader.
     */
    private String textFirst, textSecond, textThreed;
    /**
     * bigOvalWidth is an int, so a fractional width can't be kept.
     */
    private int bigOvalWidth;
    /**
     * All four flags read false until set.
     */
    private boolean showwjx, showtitle1, showtitle2, showtitle3;
    /**
     * malpha is an int stored as given; no range is enforced here.
     */
    private int malpha;
    private String imagepath;

    public long getId() { return id; }
    public float getFirstTextmagin() { return firstTextmagin; }
    public void setFirstTextmagin(float v) { firstTextmagin = v; }
    public float getSecondTextmagin() { return secondTextmagin; }
    public void setSecondTextmagin(float v) { secondTextmagin = v; }
    public float getThreedTextmagin() { return threedTextmagin; }
    public void setThreedTextmagin(float v) { threedTextmagin = v; }
    public float getFirstTextspan() { return firstTextspan; }
    public void setFirstTextspan(float v) { firstTextspan = v; }
    public float getSecondTextspan() { return secondTextspan; }
    public void setSecondTextspan(float v) { secondTextspan = v; }
    public float getThreedTextspan() { return threedTextspan; }
    public void setThreedTextspan(float v) { threedTextspan = v; }
    public float getFirstTextSize() { return firstTextSize; }
    public void setFirstTextSize(float v) { firstTextSize = v; }
    public float getSecondTextSize() { return secondTextSize; }
    public void setSecondTextSize(float v) { secondTextSize = v; }
    public float getThreedTextSize() { return threedTextSize; }
    public void setThreedTextSize(float v) { threedTextSize = v; }
    public String getTextFirst() { return textFirst; }
    public void setTextFirst(String v) { textFirst = v; }
    public String getTextSecond() { return textSecond; }
    public void setTextSecond(String v) { textSecond = v; }
    public String getTextThreed() { return textThreed; }
    public void setTextThreed(String v) { textThreed = v; }
    public int getBigOvalWidth() { return bigOvalWidth; }
    public void setBigOvalWidth(int v) { bigOvalWidth = v; }
    public boolean isShowwjx() { return showwjx; }
    public void setShowwjx(boolean v) { showwjx = v; }
    public boolean isShowtitle1() { return showtitle1; }
    public void setShowtitle1(boolean v) { showtitle1 = v; }
    public boolean isShowtitle2() { return showtitle2; }
    public void setShowtitle2(boolean v) { showtitle2 = v; }
    public boolean isShowtitle3() { return showtitle3; }
    public void setShowtitle3(boolean v) { showtitle3 = v; }
    public int getMalpha() { return malpha; }
    public void setMalpha(int v) { malpha = v; }
    public String getImagepath() { return imagepath; }
    public void setImagepath(String v) { imagepath = v; }
}
