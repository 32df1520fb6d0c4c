/*
 * Carries a server host name and port between Android components as a Parcelable, with equality on
 * both fields.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable {
	public String m_serverName;
	public int m_serverPort;

	public ServerInfo() {
		this.m_serverName = "";
		// Default port when none is set.
		this.m_serverPort = 6660;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_serverName);
		dest.writeInt(this.m_serverPort);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ServerInfo createFromParcel(Parcel source) {
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.m_serverName = source.readString();
			serverInfo.m_serverPort = source.readInt();

			return serverInfo;
		}

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ServerInfo) {
			ServerInfo serverInfo = (ServerInfo) obj;
			if (this.m_serverName.equals(serverInfo.m_serverName)
					&& this.m_serverPort == serverInfo.m_serverPort) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// E.g. a null name and port 6660 give 31 * 0 + 6660 = 6660.
		int result = this.m_serverName == null ? 0 : this.m_serverName.hashCode();
		return 31 * result + this.m_serverPort;
	}
}
