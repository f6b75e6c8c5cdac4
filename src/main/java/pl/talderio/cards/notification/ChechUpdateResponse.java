/*
 * Gson maps the update-check reply here, and NotificationService reads mLastDate as seconds since
 * the epoch.
 */
package pl.talderio.cards.notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChechUpdateResponse implements Serializable {

	@SerializedName("data_ostatniej")
	public String mLastDate;

	@SerializedName("data_gen")
	public String mGenDate;

	@SerializedName("app_id")
	public String mAppId;

}
