/*
 * Carries the result of authenticating a user as Gson reads it: tokens, the user's gateways and
 * contact, account identifiers, permissions, flags and a subscription. Most fields have getters
 * only, so only deserialization sets them. Contact, account id, temperature unit and TGuardToken
 * can also be changed afterward. TGuardToken is not part of the JSON and can only be filled
 * through its setter.
 */
package com.att.app2.core.api.rest.data.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserAuthentication {
	@SerializedName("authToken")
	private String authToken;
	@SerializedName("requestToken")
	private String requestToken;
	@SerializedName("longLiveToken")
	private String longLiveToken;
	@SerializedName("gateways")
	private ArrayList<Gateway> gateways;
	@SerializedName("contact")
	private Contact contact;
	@SerializedName("master")
	private boolean master;
	@SerializedName("tempPassword")
	private boolean tempPassword;
	@SerializedName("uuid")
	private long uuid;
	@SerializedName("accountId")
	private long accountId;
	@SerializedName("permissions")
	private ArrayList<String> permissions;
	@SerializedName("temperatureUnitPreference")
	private String temperatureUnitPreference;
	@SerializedName("tcAccepted")
	private boolean tcAccepted;
	@SerializedName("gsCompleted")
	private boolean gsCompleted;
	@SerializedName("subscription")
	private Subscription subscription;
	//For TGuard
	private transient String TGuardToken;

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * Returns the list object from JSON, or null if the key was absent.
	 */
	public ArrayList<Gateway> getGateways() {
		return gateways;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public boolean isMaster() {
		return this.master;
	}
    
    /**
     * Plain negation of master; this method and isMaster read the same field.
     */
    public boolean isNonMaster() {
        return !this.master;
    }

	public boolean isTempPassword() {
		return this.tempPassword;
	}

	public long getUuid() {
		return uuid;
	}
	
	public boolean isTcAccepted() {
		return this.tcAccepted;
	}
	
	public boolean isGsCompleted() {
		return this.gsCompleted;
	}
	
	public ArrayList<String> getPermissions() {return this.permissions;};

	/**
	 * The accessor names say UserTemp, while the field and JSON key are temperatureUnitPreference.
	 */
	public String getUserTempUnitPreference() {
		return this.temperatureUnitPreference;
	}
	
	public void setUserTempUnitPreference(String temperatureUnitPreference) {
		this.temperatureUnitPreference = temperatureUnitPreference;
	}

	/**
	 * TGuardToken is transient, so Gson skips it. It stays null after deserialization until
	 * setTGuardToken is called.
	 */
	public String getTGuardToken() {
		return TGuardToken;
	}

	public void setTGuardToken(String tGuardToken) {
		TGuardToken = tGuardToken;
	}

	public long getAccountId() {return accountId;}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getLongLiveToken() {
		return longLiveToken;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	/**
	 * Prints every token, including TGuardToken, in full. It leaves out tcAccepted, gsCompleted
	 * and subscription, and wraps the numeric uuid and accountId in quotes.
	 */
	@Override
	public String toString() {
		return "UserAuthentication{" +
				"authToken='" + authToken + '\'' +
				", requestToken='" + requestToken + '\'' +
				", longLiveToken='" + longLiveToken + '\'' +
				", gateways=" + gateways +
				", contact=" + contact +
				", master=" + master +
				", tempPassword=" + tempPassword +
				", uuid='" + uuid + '\'' +
				", accountId='" + accountId + '\'' +
				", permissions=" + permissions +
				", temperatureUnitPreference='" + temperatureUnitPreference + '\'' +
				", TGuardToken='" + TGuardToken + '\'' +
				'}';
	}
}
