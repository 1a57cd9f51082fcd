package app.reader;

import java.sql.Timestamp;

/**
 * Read-only view of one Bible version entry, exposing its state, ordering values, dates and the
 * text used to list it.
 */
public interface BibleVersion {

	boolean hasAudio();

	boolean isInstalled();

	int getDisplayOrder();

	boolean isOnline();

	String getLanguage();

	Timestamp getInstallDate();

	boolean isRightToLeft();

	Timestamp getTimestamp();

	void refresh();

	String getCopyrightShort();

	boolean isEnabled();

	boolean isSelected();

	String getVersionLong();

	int getItemCount();

	boolean isReady();

	boolean isChecked();

	void setVisible(boolean visible);

	boolean isLocked();

	boolean isNewerThan(long timestamp);

	int getSortOrder();

	String getVersionShort();

	boolean isUpdatable();

	String getVersionShortDisplay();

	boolean isDeleted();

	boolean isDefault();

	boolean isPinned();

	String getName();

}
