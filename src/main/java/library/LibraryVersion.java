/*
 * Immutable pair of a library name and a version, with value equality, a matching hash and a
 * readable string form.
 */
package library;

import androidx.activity.h;

public final class LibraryVersion {

	public final String libraryName;
	public final String version;

	public LibraryVersion(String libName, String ver) {
		this.libraryName = libName;
		// A null version throws NullPointerException; the name is stored as given.
		if (ver == null) {
			throw new NullPointerException("Null version");
		}
		this.version = ver;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != this) {
			if (obj instanceof LibraryVersion) {
				LibraryVersion other = (LibraryVersion) obj;
				if (this.libraryName.equals(other.libraryName) && this.version.equals(other.version)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Mixes both fields with the multiplier 1000003, so objects that are equal by name and
		// version get the same hash.
		return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LibraryVersion{libraryName=");
		sb.append(this.libraryName);
		sb.append(", version=");
		return h.o(sb, this.version, "}");
	}
}
