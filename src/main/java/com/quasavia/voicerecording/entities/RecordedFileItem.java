/*
 * Describes one recording file by name, timestamp, duration, size, path and selection flag. It
 * formats those values for display and can be passed between Android components as a Parcelable.
 * ItemComparator sorts lists of these items by one chosen field, ascending or descending. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, or the
 * values shift into the wrong fields.
 */
package com.quasavia.voicerecording.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.quasavia.voicerecording.copy.DurationFormatter;
import com.quasavia.voicerecording.copy.FileUtils;

import java.util.Comparator;

public class RecordedFileItem implements Parcelable {

    /**
     * Defaults are empty strings and zeros, so the getters return non-null text for an item built
     * with the no-argument constructor before any setter runs.
     */
    private String name = "";
    private long date = 0L;
    private int duration = 0;
    private long size = 0L;
    private String path = "";
    private boolean selected = false;

    @Override
    public int describeContents() {
        return 0;
    }

    public RecordedFileItem() {
    }

    public long getDate() {
        return date;
    }

    public String getFormattedDate() {
        // Formats the stored epoch milliseconds as a 12-hour hour and minutes, three spaces, then
        // the day of the month and the full month name. The pattern has no year and no AM/PM
        // marker.
        CharSequence sequence = DateFormat.format("hh:mm   dd MMMM", this.date);
        String result = sequence.toString();
        return result;
    }


    public int getDuration() {
        return this.duration;
    }

    public String getDurationLabel() {
        return DurationFormatter.formatClock(duration);
    }

    public String getExtension() {
        // The result keeps the dot. For example, "/rec/take.mp3" gives ".mp3", and a path with no
        // dot at all gives an empty string.
        if (path != null && path.lastIndexOf(".") > -1) {
            return getPath().substring(getPath().lastIndexOf("."), getPath().length());
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return this.size;
    }

    public String getSizeLabel() {
        return FileUtils.formatSize(size);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static final class ItemComparator implements Comparator<RecordedFileItem> {

        int sortType;
        boolean descending;

        public ItemComparator(int sortType, boolean descending) {
            this.sortType = sortType;
            this.descending = descending;
        }

        // sortType: 0 name, 1 date, 2 duration, 3 size, 4 extension
        @Override
        public int compare(RecordedFileItem lhs, RecordedFileItem rhs) {
            // An unknown sortType leaves res at 0, so every pair compares equal and a stable sort
            // keeps the incoming order.
            int res = 0;
            switch (sortType) {
                case 0:
                    res = lhs.getName().compareToIgnoreCase(rhs.getName());
                    break;
                case 1:
                    // Uses an explicit three-way comparison instead of casting a long difference
                    // to int, which could wrap around and flip the sign for far-apart values.
                    res = (lhs.getDate() < rhs.getDate()) ? -1 : (lhs.getDate() > rhs.getDate()) ? 1 : 0;
                    break;
                case 2:
                    res = (lhs.getDuration() < rhs.getDuration()) ? -1 : (lhs.getDuration() > rhs.getDuration()) ? 1 : 0;
                    break;
                case 3:
                    res = (lhs.getSize() < rhs.getSize()) ? -1 : (lhs.getSize() > rhs.getSize()) ? 1 : 0;
                    break;
                case 4:
                    // Extensions are compared case-sensitively, unlike names. An item with no
                    // extension ("") sorts before any item that has one.
                    res = lhs.getExtension().compareTo(rhs.getExtension());
                    break;
            }
            // Negating the result reverses the order. For example, sizes 100 and 200 give -1
            // ascending and 1 descending.
            return descending ? -res : res;
        }
    }

    protected RecordedFileItem(Parcel in) {
        name = in.readString();
        date = in.readLong();
        duration = in.readInt();
        size = in.readLong();
        path = in.readString();
        // The flag travels as a single byte. Any nonzero byte reads back as true, matching the 1
        // or 0 written in writeToParcel.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<RecordedFileItem> CREATOR = new Parcelable.Creator<RecordedFileItem>() {
        @Override
        public RecordedFileItem createFromParcel(Parcel in) {
            return new RecordedFileItem(in);
        }

        @Override
        public RecordedFileItem[] newArray(int size) {
            return new RecordedFileItem[size];
        }
    };
}
