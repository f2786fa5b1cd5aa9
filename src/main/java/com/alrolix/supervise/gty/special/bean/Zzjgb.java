/*
 * Holds one row of table T_ZZJGB, keyed by SSJGID, and makes it Parcelable so it can be passed
 * between Android components. Every field is an xUtils column, and no Gson keys are declared.
 * writeToParcel and the Parcel constructor share one fixed order of seven strings, so a field
 * added to one must be added at the same position in the other.
 */
package com.alrolix.supervise.gty.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ZZJGB")
public class Zzjgb implements Parcelable {
	
	/**
	 * The xUtils primary key column, so each stored row is identified by this value.
	 */
	@Column(name = "SSJGID",isId = true)
	private String ssjgid;//所属机构id
	
	@Column(name = "BMFID")
	private String bmfid;//部门父id
	
	@Column(name = "BMMC")
	private String bmmc;//部门名称
	
	@Column(name = "BZ")
	private String bz;//备注
	
	@Column(name = "RKSJ")
	private String rksj;//入库时间
	
	@Column(name = "GXSJ")
	private String gxsj;//更新时间

	@Column(name = "XGSJ")
	private String xgsj;//修改时间
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written by position; the Parcel constructor must read in this same order or the fields
		// arrive shifted.
		dest.writeString(ssjgid);
		dest.writeString(bmfid);
		dest.writeString(bmmc);
		dest.writeString(bz);
		dest.writeString(rksj);
		dest.writeString(gxsj);
		dest.writeString(xgsj);
	}

	public String getSsjgid() {
		return ssjgid;
	}

	public void setSsjgid(String ssjgid) {
		this.ssjgid = ssjgid;
	}

	public String getBmfid() {
		return bmfid;
	}

	public void setBmfid(String bmfid) {
		this.bmfid = bmfid;
	}

	public String getBmmc() {
		return bmmc;
	}

	public void setBmmc(String bmmc) {
		this.bmmc = bmmc;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getRksj() {
		return rksj;
	}

	public void setRksj(String rksj) {
		this.rksj = rksj;
	}

	public String getGxsj() {
		return gxsj;
	}

	public void setGxsj(String gxsj) {
		this.gxsj = gxsj;
	}

	/**
	 * Android uses this static field to rebuild objects from a Parcel and to allocate typed
	 * arrays.
	 */
	public static final Creator<Zzjgb> CREATOR = new Creator<Zzjgb>() {
        @Override
        public Zzjgb createFromParcel(Parcel source) {
            return new Zzjgb(source);
        }

        @Override
        public Zzjgb[] newArray(int size) {
            return new Zzjgb[size];
        }
    };

    /**
     * Empty constructor for building an instance without a Parcel and filling it through the
     * setters.
     */
    public Zzjgb() {
    }

    public Zzjgb(Parcel in) {
        // Mirrors the write order in writeToParcel one field at a time.
        ssjgid = in.readString();
        bmfid = in.readString();
        bmmc = in.readString();
        bz = in.readString();
        rksj = in.readString();
        gxsj = in.readString();
        xgsj = in.readString();
    }

	@Override
	public String toString() {
		// Prints all seven fields in their parcel order.
		return "Zzjgb{" +
				"ssjgid='" + ssjgid + '\'' +
				", bmfid='" + bmfid + '\'' +
				", bmmc='" + bmmc + '\'' +
				", bz='" + bz + '\'' +
				", rksj='" + rksj + '\'' +
				", gxsj='" + gxsj + '\'' +
				", xgsj='" + xgsj + '\'' +
				'}';
	}
}
