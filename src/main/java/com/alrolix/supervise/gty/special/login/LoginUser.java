package com.alrolix.supervise.gty.special.login;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 登录用户，本地保存
 */
@Table(name = "T_LOGIN_USER")
public class LoginUser {
	@Column(isId = true, name = "YHID")
	private String userId;
	@Column(name = "YHM")
	private String name;
	@Column(name = "YHSJH")
	private String phoneNum;
	@Column(name = "LOGIN_TIME")
	private Date loginTime;
	@Column(name = "ZZJG")
	private String zzjg;
	@Column(name = "JCZMC")
	private String jczmc;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getZzjg() {
		return zzjg;
	}

	public void setZzjg(String zzjg) {
		this.zzjg = zzjg;
	}

	public String getJczmc() {
		return jczmc;
	}

	public void setJczmc(String jczmc) {
		this.jczmc = jczmc;
	}
}
