/*
 * Stand-in for the chart library's CandleEntry, with the project's additions: the candle's date,
 * volume and symbol name, the 7-value constructor (x, high, low, open, close, volume, date) and a
 * copy constructor. Its y is the middle of high and low.
 */
package com.github.mikephil.charting.data;

import java.util.Date;

public class CandleEntry extends Entry {
    private float high;
    private float low;
    private float open;
    private float close;
    private float volume;
    private Date date;
    private String name;

    public CandleEntry() {
    }

    public CandleEntry(float x, float high, float low, float open, float close, float volume, Date date) {
        super(x, (high + low) / 2f);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
        this.volume = volume;
        this.date = date;
    }

    public CandleEntry(CandleEntry other) {
        super(other.getX(), other.getY());
        setData(other.getData());
        high = other.high;
        low = other.low;
        open = other.open;
        close = other.close;
        volume = other.volume;
        date = other.date == null ? null : new Date(other.date.getTime());
        name = other.name;
    }

    public float getHigh() { return high; }
    public void setHigh(float high) { this.high = high; }
    public float getLow() { return low; }
    public void setLow(float low) { this.low = low; }
    public float getOpen() { return open; }
    public void setOpen(float open) { this.open = open; }
    public float getClose() { return close; }
    public void setClose(float close) { this.close = close; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
