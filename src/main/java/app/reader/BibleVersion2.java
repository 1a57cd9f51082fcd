/*
 * Holds one Bible version's metadata in public fields and answers the BibleVersion interface from
 * them, each getter returning a single field. The first constructor takes raw values with times in
 * epoch seconds; the second copies another BibleVersion through its getters, so most values come
 * back out of the same getter they were read from. Four fields stay mutable: refresh clears
 * pending, setVisible sets active, isNewerThan rewrites outdated, and lastUpdated is simply not
 * final.
 */
package app.reader;

import java.sql.Timestamp;
import java.util.Locale;

public final class BibleVersion2 implements BibleVersion
{
    public final Timestamp created;
    public Timestamp lastUpdated;
    public final boolean hasAudio;
    public final int versionCode;
    public final String language;
    public final String title;
    public final String fullName;
    public final String abbreviation;
    public final String description;
    public final String URL;
    public final boolean downloaded;
    public final boolean verified;
    public final boolean selected;
    public final boolean rightToLeft;
    public final boolean searchable;
    public final boolean publicFlag;
    public final boolean free;
    public final int sortOrder;
    public final int id;
    public boolean pending;
    public final boolean locked;
    public boolean active;
    public boolean outdated;

    /**
     * Times arrive in seconds and are multiplied by 1000 into the milliseconds Timestamp expects,
     * so 90 becomes 90000 ms. Each argument lands in the field its assignment names, not always
     * the one sharing its name; for example the locked argument goes to rightToLeft, which
     * isUpdatable later returns.
     */
    public BibleVersion2(int id, String abrv, String title, String desc, String copyright, String version, String url, int count, int order, boolean downloaded, boolean verified, boolean selected,
                        boolean locked, boolean updatable, boolean visible, boolean hasAudio, boolean pinned, long created, long lastUpdated, boolean pending, boolean rightToLeft, boolean enabled, boolean outdated)
    {
        this.id = id;
        // Upper-casing with the fixed Locale.US keeps the result independent of the device
        // language (a Turkish locale, for one, maps i to a dotted capital); a null abrv throws
        // NullPointerException here.
        this.abbreviation = abrv.toUpperCase(Locale.US);
        this.title = title;
        this.fullName = copyright;
        this.language = version;
        this.URL = url;
        this.description = desc;
        this.versionCode = count;
        this.sortOrder = order;
        this.downloaded = downloaded;
        this.verified = verified;
        this.selected = selected;
        this.rightToLeft = locked;
        this.searchable = updatable;
        this.publicFlag = visible;
        this.free = hasAudio;
        this.hasAudio = pinned;
        this.created = new Timestamp(created * 1000L);
        this.lastUpdated = new Timestamp(lastUpdated * 1000L);
        this.pending = pending;
        this.locked = rightToLeft;
        this.active = enabled;
        this.outdated = outdated;
    }

    /**
     * Copies each value from another BibleVersion, so the source's getVersionShortDisplay must not
     * return null or the upper-casing throws. Times are taken as Timestamps already, with no
     * seconds scaling.
     */
    public BibleVersion2(BibleVersion key)
    {
        this.id = key.getSortOrder();
        this.abbreviation = key.getVersionShortDisplay().toUpperCase(Locale.US);
        this.title = key.getLanguage();
        this.description = key.getVersionShort();
        this.fullName = key.getCopyrightShort();
        this.language = key.getVersionLong();
        this.URL = key.getName();
        this.versionCode = key.getItemCount();
        this.sortOrder = key.getDisplayOrder();
        // downloaded, verified and selected all take the source's isDeleted value, so isDeleted,
        // isChecked and isOnline agree on the copy.
        this.downloaded = key.isDeleted();
        this.verified = key.isDeleted();
        this.selected = key.isDeleted();
        this.rightToLeft = key.isUpdatable();
        this.searchable = key.isLocked();
        this.publicFlag = key.isReady();
        this.free = key.isInstalled();
        this.hasAudio = key.isPinned();
        this.created = key.getTimestamp();
        this.lastUpdated = key.getInstallDate();
        this.pending = key.isDefault();
        this.locked = key.isRightToLeft();
        this.active = key.isEnabled();
        this.outdated = key.hasAudio();
    }

    @Override
    public final String getVersionShortDisplay()
    {
        return this.abbreviation;
    }

    @Override
    public final String getLanguage()
    {
        return this.title;
    }

    @Override
    public final String getCopyrightShort()
    {
        return this.fullName;
    }

    @Override
    public final String getVersionShort()
    {
        return this.description;
    }

    @Override
    public final String getVersionLong()
    {
        return this.language;
    }

    @Override
    public final String getName()
    {
        return this.URL;
    }

    @Override
    public final Timestamp getTimestamp()
    {
        return this.created;
    }

    @Override
    public final Timestamp getInstallDate()
    {
        return this.lastUpdated;
    }

    @Override
    public final int getItemCount()
    {
        return this.versionCode;
    }

    @Override
    public final int getDisplayOrder()
    {
        return this.sortOrder;
    }

    @Override
    public final int getSortOrder()
    {
        return this.id;
    }

    @Override
    public final boolean isChecked() {
        return this.verified;
    }

    /**
     * Returns false for every instance whatever the selected field holds; isOnline is the getter
     * that reports selected.
     */
    @Override
    public final boolean isSelected()
    {
        return false;
    }

    @Override
    public final boolean isDeleted()
    {
        return this.downloaded;
    }

    @Override
    public final boolean isUpdatable()
    {
        return this.rightToLeft;
    }

    @Override
    public final boolean isInstalled()
    {
        return this.free;
    }

    @Override
    public final boolean isReady()
    {
        return this.publicFlag;
    }

    @Override
    public final boolean isDefault()
    {
        return this.pending;
    }

    /**
     * Only clears pending, so isDefault reports false afterwards.
     */
    @Override
    public final void refresh()
    {
        this.pending = false;
    }

    @Override
    public final boolean isLocked()
    {
        return this.searchable;
    }

    @Override
    public final boolean isRightToLeft()
    {
        return this.locked;
    }

    @Override
    public final boolean isOnline()
    {
        return this.selected;
    }

    @Override
    public final boolean isPinned()
    {
        return this.hasAudio;
    }

    @Override
    public final boolean hasAudio()
    {
        return this.outdated;
    }

    @Override
    public final void setVisible(boolean flag)
    {
        this.active = flag;
    }

    @Override
    public final boolean isEnabled()
    {
        return this.active;
    }

    /**
     * Compares the created time with a time given in epoch seconds, scaled to milliseconds as in
     * the first constructor.
     */
    @Override
    public final boolean isNewerThan(long initialTimestamp)
    {
        Timestamp bibleTimestamp = new Timestamp(initialTimestamp * 1000L);

        // The assignment stores the answer in outdated, which hasAudio then returns; created at
        // 50000 ms with an argument of 60 (60000 ms) gives true, while equal times give false
        // because before is strict.
        return this.outdated = this.created.before(bibleTimestamp);
    }
}
