package com.alrolix.supervise.gty.special.bean;

/**
 * Plain holder for the two fields wryid and wrymc with getters and setters, with no table or JSON
 * mapping.
 */
public class EnterpriseInfo {
 private  String wryid;
 private  String wrymc;

 public String getWryid() {
  return wryid;
 }

 public void setWryid(String wryid) {
  this.wryid = wryid;
 }

 public String getWrymc() {
  return wrymc;
 }

 public void setWrymc(String wrymc) {
  this.wrymc = wrymc;
 }
}
