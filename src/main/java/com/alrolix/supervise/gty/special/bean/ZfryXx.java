/*
 * Holds one person record as strings, stored in table T_ZXRYXX through the xUtils column
 * annotations and filled from JSON through Gson's SerializedName keys. It is also Parcelable, so
 * it can be passed between Android components. writeToParcel and the Parcel constructor rely on
 * the same fixed order of twelve string fields. The three mappings differ: xgsj is a column with
 * no JSON key, zzjg has a JSON key but no column, and isChecked is only UI state.
 */
package com.alrolix.supervise.gty.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ZXRYXX")
public class ZfryXx implements Parcelable {
	
	/**
	 * Not a column and not written to the Parcel, so a copy rebuilt from a Parcel always starts
	 * unchecked.
	 */
	private boolean isChecked;//是否选中标志
	
	/**
	 * The xUtils primary key column, so each stored row is identified by its yhid.
	 */
	@Column(name="YHID",isId = true)
	@SerializedName("YHID")
	private String yhid;//用户ID
	
	@SerializedName("DLID")
	@Column(name="DLID")
	private String dlid;//登录ID
	
	@SerializedName("XM")
	@Column(name="XM")
	private String xm;//姓名
	
	@SerializedName("SSJGID")
	@Column(name="SSJGID")
	private String ssjgid;//所属机构ID
	
	@SerializedName("ZFZHSD")
	@Column(name="ZFZHSD")
	private String zfzhsd;//执法证号
	
	@SerializedName("ZFZHHBB")
	@Column(name="ZFZHHBB")
	private String zfzhhbb;//执法证号后半部
	
	/**
	 * The field is named sfxz while its JSON key and column are SFZX; the getter and setter follow
	 * the field name.
	 */
	@SerializedName("SFZX")
	@Column(name="SFZX")
	private String sfxz;//是否在线
	
	@SerializedName("RKSJ")
	@Column(name="RKSJ")
	private String rksj;//入库时间
	
	@SerializedName("GXSJ")
	@Column(name="GXSJ")
	private String gxsj;//更新时间

	@SerializedName("SJHM")
	@Column(name="SJHM")
	private String sjhm;//手机号码

	/**
	 * Without a SerializedName, Gson matches this field by its own name "xgsj" rather than by an
	 * upper-case key.
	 */
	@Column(name="XGSJ")
	private String xgsj;//修改时间

	/**
	 * Read from JSON and parceled but not a column, so it is lost when the object is saved to and
	 * reloaded from the table.
	 */
	@SerializedName("ZZJGMC")
	private String zzjg;//执法人员所属部门

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getDlid() {
		return dlid;
	}

	public void setDlid(String dlid) {
		this.dlid = dlid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSsjgid() {
		return ssjgid;
	}

	public void setSsjgid(String ssjgid) {
		this.ssjgid = ssjgid;
	}

	public String getZfzhsd() {
		return zfzhsd;
	}

	public void setZfzhsd(String zfzhsd) {
		this.zfzhsd = zfzhsd;
	}

	public String getZfzhhbb() {
		return zfzhhbb;
	}

	public void setZfzhhbb(String zfzhhbb) {
		this.zfzhhbb = zfzhhbb;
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

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getSfxz() {
		return sfxz;
	}

	public void setSfxz(String sfxz) {
		this.sfxz = sfxz;
	}

	public String getXgsj() {
		return xgsj;
	}

	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}

	public String getZzjg() {
		return zzjg;
	}

	public void setZzjg(String zzjg) {
		this.zzjg = zzjg;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors, only strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor exactly, because a Parcel is read back by
		// position: swapping two lines here silently swaps those fields on the receiving side.
		dest.writeString(yhid);
		dest.writeString(dlid);
		dest.writeString(xm);
		dest.writeString(ssjgid);
		dest.writeString(zfzhsd);
		dest.writeString(zfzhhbb);
		dest.writeString(sfxz);
		dest.writeString(rksj);
		dest.writeString(gxsj);
		dest.writeString(sjhm);
		dest.writeString(xgsj);
		dest.writeString(zzjg);
	}

	/**
	 * Android looks up this static field to rebuild objects from a Parcel and to allocate typed
	 * arrays of them.
	 */
	public static final Creator<ZfryXx> CREATOR = new Creator<ZfryXx>() {
		@Override
		public ZfryXx createFromParcel(Parcel in) {
			return new ZfryXx(in);
		}

		@Override
		public ZfryXx[] newArray(int size) {
			return new ZfryXx[size];
		}
	};

	/**
	 * Empty constructor for building an instance without a Parcel and filling it through the
	 * setters.
	 */
	public ZfryXx() {
	}

	/**
	 * Reads the strings in the same order writeToParcel wrote them; null strings come back as
	 * null.
	 */
	public ZfryXx(Parcel in) {
		yhid = in.readString();
		dlid = in.readString();
		xm = in.readString();
		ssjgid = in.readString();
		zfzhsd = in.readString();
		zfzhhbb = in.readString();
		sfxz = in.readString();
		rksj = in.readString();
		gxsj = in.readString();
		sjhm = in.readString();
		xgsj = in.readString();
		zzjg = in.readString();
	}

	@Override
	public String toString() {
		// Lists every field except isChecked, in an order that differs from the parcel order.
		return "ZfryXx{" +
				"yhid='" + yhid + '\'' +
				", dlid='" + dlid + '\'' +
				", xm='" + xm + '\'' +
				", ssjgid='" + ssjgid + '\'' +
				", zfzhsd='" + zfzhsd + '\'' +
				", zfzhhbb='" + zfzhhbb + '\'' +
				", rksj='" + rksj + '\'' +
				", gxsj='" + gxsj + '\'' +
				", sjhm='" + sjhm + '\'' +
				", sfxz='" + sfxz + '\'' +
				", xgsj='" + xgsj + '\'' +
				", zzjg='" + zzjg + '\'' +
				'}';
	}
}
