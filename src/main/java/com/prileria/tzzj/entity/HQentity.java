/*
 * Describes one selectable product and whether the user has ticked it; the check flag is the only
 * field that can change after construction.
 */
package com.prileria.tzzj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行情条目：名称、代码、保留位数（10000 为四位小数，100 为两位）以及是否已加入自选
 */
public class HQentity implements Parcelable {
	private String name;
	private String code;
	private int baoliu;
	private boolean check;

	public HQentity(String name, String code, int baoliu) {
		this.name = name;
		this.code = code;
		this.baoliu = baoliu;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getBaoliu() {
		return baoliu;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeInt(baoliu);
		// The order is name, code, baoliu, then the flag as 1 or 0, and createFromParcel must read
		// them in that same order.
		dest.writeInt(check ? 1 : 0);
	}

	public static final Parcelable.Creator<HQentity> CREATOR = new Parcelable.Creator<HQentity>() {
		@Override
		public HQentity createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads match the write order.
			HQentity entity = new HQentity(in.readString(), in.readString(), in.readInt());
			entity.check = in.readInt() == 1;
			return entity;
		}

		@Override
		public HQentity[] newArray(int size) {
			return new HQentity[size];
		}
	};
}
