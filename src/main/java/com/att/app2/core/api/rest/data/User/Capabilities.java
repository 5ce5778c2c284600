/*
 * Holds a gateway's capability flags as Gson fills them from JSON, keeping each value as the raw
 * string it arrived as. Most accessors return the string unchanged. getPE and getEndExitDelay
 * parse theirs into numbers with fallbacks, and savePushInBackend turns its flag into a boolean.
 * Several fields have getters but no setters, so only deserialization sets them.
 */
package com.att.app2.core.api.rest.data.User;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

public class Capabilities {
	/**
	 * Compared case-sensitively with savePushPrefInBe, so only this exact lowercase text counts as
	 * true.
	 */
	private static final String TRUE = "true";
	@SerializedName("G")
	private String G;
	@SerializedName("DTM")
	private String DTM;
	@SerializedName("IIWC")
	private String IIWC;
	@SerializedName("RD")
	private String RD;
	@SerializedName("HP")
	private String HP;
	@SerializedName("N")
	private String N;
	@SerializedName("SP")
	private String SP;
	@SerializedName("PE")
	private String PE;
	@SerializedName("K")
	private String K;
	@SerializedName("T")
	private String T;
	@SerializedName("ER")
	private String ER;
	@SerializedName("R")
	private String R;
	@SerializedName("TMH")
	private String TMH;
	@SerializedName("AM")
	private String AM;
	@SerializedName("EndExitDelay")
	private String EndExitDelay;
	@SerializedName("helpExternalToNative")
	private String helpExternalToNative;
	@SerializedName("cameraPrechargeEnabled")
	private String cameraPrechargeEnabled;
	@SerializedName("savePushPrefInBe")
	private String savePushPrefInBe;

	public String getG() {
		return G;
	}

	public void setG(String g) {
		G = g;
	}

	public String getDTM() {
		return DTM;
	}

	public void setDTM(String DTM) {
		this.DTM = DTM;
	}

	public String getRD() {
		return RD;
	}

	public void setRD(String RD) {
		this.RD = RD;
	}

	public String getIIWC() {
		return IIWC;
	}

	public void setIIWC(String IIWC) {
		this.IIWC = IIWC;
	}

	public String getHP() {
		return HP;
	}

	public void setHP(String HP) {
		this.HP = HP;
	}

	public String getN() {
		return N;
	}

	public void setN(String n) {
		N = n;
	}

	public String getSP() {
		return SP;
	}

	public void setSP(String SP) {
		this.SP = SP;
	}

	/**
	 * Parses PE and falls back to 0 when it is null and when parsing throws: "5" gives 5, while
	 * "abc" or null gives 0. A caller therefore can't tell a missing value from an explicit 0. PE
	 * has no setter.
	 */
	public Integer getPE() {
		int p = 0;
		try {
			if (PE != null) {
				p = Integer.parseInt(PE);
			}
		} catch (Exception ex) {
			p = 0;
		}
		return p;
	}

	public String getK() {
		return K;
	}

	public void setK(String k) {
		K = k;
	}

	public String getT() {
		return T;
	}

	public void setT(String t) {
		T = t;
	}

	public String getER() {
		return ER;
	}

	public void setER(String ER) {
		this.ER = ER;
	}

	public String getR() {
		return R;
	}

	public void setR(String r) {
		R = r;
	}

	public String getTMH() {
		return TMH;
	}

	public void setTMH(String TMH) {
		this.TMH = TMH;
	}

	public String getAM() {
		return AM;
	}

	public void setAM(String AM) {
		this.AM = AM;
	}
	
	/**
	 * Unlike getPE, an absent value gives -1 while a malformed one gives 0: null gives -1, "30"
	 * gives 30 and "x" gives 0. Callers can test for -1 to detect a missing delay.
	 */
	public Integer getEndExitDelay() {
		int p = -1;
		try {
			if (EndExitDelay != null) {
				p = Integer.parseInt(EndExitDelay);
			}
		} catch (Exception ex) {
			p = 0;
		}
		return p;
	}

	public void setEndExitDelay(String endExitDelay) {
		EndExitDelay = endExitDelay;
	}

	public String getHelpExternalToNative() {
		return helpExternalToNative;
	}

	public String getCameraPrechargeEnabled() {
		return cameraPrechargeEnabled;
	}

	/**
	 * Returns true only for the exact string "true"; "TRUE", "yes", empty or null all give false.
	 */
	public boolean savePushInBackend() {
		return !StringUtils.isEmpty(savePushPrefInBe) && TRUE.equals(savePushPrefInBe);
	}

	/**
	 * Leaves out PE, helpExternalToNative and savePushPrefInBe, and prints cameraPrechargeEnabled
	 * under the label "precharged".
	 */
	@Override
	public String toString() {
		return "Capabilities{" +
				"G='" + G + '\'' +
				", DTM='" + DTM + '\'' +
				", IIWC='" + IIWC + '\'' +
				", RD='" + RD + '\'' +
				", HP='" + HP + '\'' +
				", N='" + N + '\'' +
				", SP='" + SP + '\'' +
				", K='" + K + '\'' +
				", T='" + T + '\'' +
				", ER='" + ER + '\'' +
				", R='" + R + '\'' +
				", TMH='" + TMH + '\'' +
				", AM='" + AM + '\'' +
				", EndExitDelay='" + EndExitDelay + '\'' +
				", precharged='" + cameraPrechargeEnabled + '\'' +
				'}';
	}
}
