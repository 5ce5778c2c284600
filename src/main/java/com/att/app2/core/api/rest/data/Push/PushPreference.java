package com.att.app2.core.api.rest.data.Push;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Push-registration record exchanged as JSON under the SerializedName keys.
 */
public class PushPreference
{

	/** ----------------------------------
	 * Fields for the push preferences. 
	 */
	
    @SerializedName("dateCreated")			private Long dateCreated;					//longint	date created
	@SerializedName("userId")				private Long userId;						//longint	user id
	@SerializedName("deviceToken")	    	private String deviceToken;    							//string	device token
	@SerializedName("deviceName")  			private String deviceName;					//string	device name
	/**
	 * Filled from the running device, for example model "X" by maker "Y" gives "X | Y". No setter
	 * exists, so it can change only through JSON.
	 */
	@SerializedName("model")  				private String model = Build.MODEL + " | " + Build.MANUFACTURER;
	/**
	 * SDK level as text, so level 30 is sent as "30".
	 */
	@SerializedName("os")  					private String os = String.valueOf(Build.VERSION.SDK_INT);		//string	android SDK version
	@SerializedName("appVersion")  			private String appVersion;				//string	app version
	@SerializedName("runEnv")  				private String runEnv;					//string	run env
	@SerializedName("categories")  			private ArrayList<Category> categories;					//ArrayList<Category>
	@SerializedName("pn_id")             	private Integer pn_id;
	/**
	 * Starts at 0 rather than null. If the JSON omits accountId, the default stays, because Gson
	 * builds this class through its no-argument constructor.
	 */
	@SerializedName("accountId")			private Long accountId = 0L;
	@SerializedName("gatewayGUID")			private String gatewayGUID;
	@SerializedName("locationToken")		private String locationToken;
	@SerializedName("locationTokenParamSpec")private String locationTokenParamSpec;
	@SerializedName("macAddressID")			private String macAddressID;
	@SerializedName("dateModified")		    private Long dateModified;					// Date last modified
	@SerializedName("active")		        private String active;   					// push preferences  active flag.

	/** getter / setters for the PushPreference fields.
	 *
	 */
	public Long getDateCreated()
	{
		return dateCreated;
	}
	public void setDateCreated(Long dateCreated)
	{
		this.dateCreated = dateCreated;
	}
	
	public Long getAccountId()
	{
		return accountId;
	}
	public void setAccountId(Long accountId)
	{
		this.accountId = accountId;
	}
	public Long getUserId()
	{
		return userId;
	}
	public void setUserId(Long userId)
	{
		this.userId = userId;
	}
	public String getDeviceName()
	{
		return deviceName;
	}
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}
	public String getGatewayGUID()
	{
		return gatewayGUID;
	}
	public void setGatewayGUID(String gatewayGUID)
	{
		this.gatewayGUID = gatewayGUID;
	}
	public String getOs()
	{
		return os;
	}
	public void setOs(String os)
	{
		this.os = os;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}

	public String getRunEnv()
	{
		return runEnv;
	}

	public void setRunEnv(String runEnv)
	{
		this.runEnv = runEnv;
	}
	public ArrayList<Category> getCategories()
	{
		return this.categories;
	}
	public void setCategories(ArrayList<Category> categories)
	{
		this.categories = categories;
	}


	// getter setter for the push id
	public Integer getPn_id()
	{
		return this.pn_id;
	}

	public void setPn_id(Integer pn_id)
	{
		this.pn_id = pn_id;
	}



	// getter setter for the last modified date stamp
	public Long getDateModified()
	{
		return this.dateModified;
	}

	public void setDateModified(Long dateModified)
	{
		this.dateModified = dateModified;
	}


	public String getDeviceToken()
	{
	    return this.deviceToken;
	}

	public void setDeviceToken(String deviceToken)
	{
		 this.deviceToken = deviceToken;
	}

	// Get Active flag
	public String getActive()
	{
		return this.active;
	}

	// set active Flag
	public void setActive(String active)
	{
		this.active = active;
	}

	// getter for the model
	public String getModel()
	{
		return this.model;
	}

	public String getLocationToken()
	{
		return locationToken;
	}

	public void setLocationToken(String locationToken)
	{
		this.locationToken = locationToken;
	}

	public String getLocationTokenParamSpec()
	{
		return locationTokenParamSpec;
	}

	public void setLocationTokenParamSpec(String locationTokenParamSpec)
	{
		this.locationTokenParamSpec = locationTokenParamSpec;
	}

	public String getMacAddressID()
	{
		return macAddressID;
	}

	public void setMacAddressID(String macAddressID)
	{
		this.macAddressID = macAddressID;
	}

	//  private constants for the categories of parameters
	private static final String PIPE = " | ";
	/**
	 * Default category names. Their declaration order is the order of the list built in
	 * getCategory.
	 */
	enum Categos
	{ALARM,DEVICE,APPOINTMENT,PERMIT,MAINTENANCE,MKT,BILLING,ALERT};


	// getter for a single category; adds it when missing, or fills in the defaults when there is no list yet
	public Category getCategory(String name)
	{
		ArrayList<Category> categories = null;
		Category category = new Category();

		// A null name gets a new, unnamed category that is not added to any list, and the stored
		// list stays as it was.
		if (name == null)
			return(category);

		categories = getCategories();
		if (categories != null)
		{
			int i;
			// The match ignores case, so "alarm" finds a stored "ALARM".
			for(i=0;i < categories.size();i++)
				if (name.equalsIgnoreCase(categories.get(i).getName()))
				{
					category = categories.get(i);
					break;
				}
			// When the loop runs to the end without a match, the name is appended as a new
			// category. Later calls then find that entry instead of adding another.
			if (i >= categories.size())
			{
				category.setName(name);
				categories.add(category);
				category = categories.get(categories.size() - 1);
			}
		}
		else
		{
			// With no list yet, this builds one entry per Categos value, each disabled, and stores
			// it on this object.
			categories = new ArrayList<>();
			this.categories = categories;
			Categos[] cats = Categos.values();
			for(Categos catos : cats)
			{
				Category cat1 = new Category();
				cat1.setName(catos.name());
				cat1.setEnabled(false);
				categories.add(cat1);
				// The match ignores case, as above, so "alarm" returns the new "ALARM" entry.
				// A name not among the defaults is appended below as a new category.
				if (cat1.getName().equalsIgnoreCase(name))
					category = cat1;
			}
			if (!categories.contains(category))
			{
				category.setName(name);
				categories.add(category);
			}
		}

		return(category);
	}
}
