/*
 * Holds one Bible version row as final values, apart from the defaultVersion and visible flags,
 * and exposes them through the BibleVersion interface. The constructor upper-cases the short name
 * with the US locale. It also turns second-based times into java.sql.Timestamp values by
 * multiplying by 1000. The getters return stored fields, while a few interface methods return
 * fixed values.
 */
package app.reader;

import java.sql.Timestamp;
import java.util.Locale;

/** Bible version description data structure.
 *
 */
public final class BibleVersionRecord implements BibleVersion {

	public final int id;

	public final String longName;

	/** Short name, upper-cased.
	 *
	 */
	public final String shortName;

	public final String copyrightShort;

	public final String language;

	public final boolean installed;

	public boolean defaultVersion;

	public boolean visible;

	public final boolean online;

	/** Timestamp, converted from seconds.
	 *
	 */
	public final java.sql.Timestamp timestamp;

	public final boolean updatable;

	public final boolean rightToLeft;

	/** Install date, converted from seconds.
	 *
	 */
	public final java.sql.Timestamp installDate;

	public final boolean locked;

	public final boolean deleted;

	public final boolean checked;

	public final boolean pinned;

	public final boolean ready;

	public final int itemCount;

	public final int displayOrder;

	public final String copyrightLong;

	public final String copyrightAudio;

	/** Construct Bible version structure.
	 *
	 * @param timestamp Timestamp in seconds
	 * @param installDate Install date in seconds
	 */
	public BibleVersionRecord(final int id, final String shortName, final String language, final String longName, final String copyrightShort, final String copyrightLong, final String copyrightAudio, final int itemCount, final int displayOrder, final boolean deleted, final boolean checked, final boolean online, final boolean updatable, final boolean locked, final boolean ready, final boolean installed, final boolean pinned, final long timestamp, final long installDate, final boolean defaultVersion, final boolean rightToLeft, final boolean visible) {
		this.id = id;
		// Locale.US keeps the upper-casing independent of the device locale, so letters such as i
		// are not mapped by local rules. A null short name throws here.
		this.shortName = shortName.toUpperCase(Locale.US);
		this.language = language;
		this.longName = longName;
		this.copyrightShort = copyrightShort;
		this.copyrightLong = copyrightLong;
		this.copyrightAudio = copyrightAudio;
		this.itemCount = itemCount;
		this.displayOrder = displayOrder;
		this.deleted = deleted;
		this.checked = checked;
		this.online = online;
		this.updatable = updatable;
		this.locked = locked;
		this.ready = ready;
		this.installed = installed;
		this.pinned = pinned;
		// Seconds times 1000 gives milliseconds. Because the parameter is a long, the product does
		// not overflow: 1700000000 becomes 1700000000000 ms.
		this.timestamp = new java.sql.Timestamp(timestamp * 1000);
		this.installDate = new java.sql.Timestamp(installDate * 1000);
		this.defaultVersion = defaultVersion;
		this.rightToLeft = rightToLeft;
		this.visible = visible;
	}

	@Override
	public final boolean isNewerThan(final long timestamp) {
		// Returns false for every timestamp passed in.
		return false;
	}

	@Override
	public final boolean hasAudio() {
		return false;
	}

	@Override
	public final int getSortOrder() {
		// The sort order comes from the numeric id, not from displayOrder.
		return this.id;
	}
	@Override
	public final String getVersionShort() {
		return this.longName;
	}

	@Override
	public final String getVersionShortDisplay() {
		return this.shortName;
	}

	@Override
	public final String getLanguage() {
		return this.language;
	}

	@Override
	public final void refresh() {
		// refresh only clears the default flag; all other fields are left unchanged.
		this.defaultVersion = false;
	}

	@Override
	public final String getVersionLong() {
		return this.copyrightLong;
	}

	@Override
	public final String getCopyrightShort() {
		return this.copyrightShort;
	}

	@Override
	public final boolean isUpdatable() {
		return this.updatable;
	}

	@Override
	public final boolean isEnabled() {
		return this.visible;
	}

	@Override
	public final boolean isOnline() {
		return this.online;
	}

	@Override
	public final boolean isInstalled() {
		return this.installed;
	}

	@Override
	public final boolean isDefault() {
		return this.defaultVersion;
	}

	@Override
	public final Timestamp getInstallDate() {
		return this.installDate;
	}

	@Override
	public final boolean isSelected() {
		// Every record reports itself as selected.
		return true;
	}

	@Override
	public final void setVisible(boolean visible) {
		// visible is the only field with a setter, and isEnabled reads it back.
		this.visible = visible;
	}

	@Override
	public final boolean isDeleted() {
		return this.deleted;
	}

	@Override
	public final boolean isLocked() {
		return this.locked;
	}

	@Override
	public final boolean isPinned() {
		return this.pinned;
	}

	@Override
	public final String getName() {
		return this.copyrightAudio;
	}

	@Override
	public final boolean isReady() {
		return this.ready;
	}

	@Override
	public final int getDisplayOrder() {
		return this.displayOrder;
	}

	@Override
	public final int getItemCount() {
		return this.itemCount;
	}

	@Override
	public final boolean isRightToLeft() {
		return this.rightToLeft;
	}

	@Override
	public final java.sql.Timestamp getTimestamp() {
		return this.timestamp;
	}

	@Override
	public final boolean isChecked() {
		return this.checked;
	}
}
