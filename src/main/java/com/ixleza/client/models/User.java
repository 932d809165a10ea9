/*
 * Holds the signed-in account's details and moves them to and from preferences. saveToPreference
 * writes the token held by Authorization, the user id and the joined info string. getUserFromPref
 * first loads the stored token back into Authorization and returns null when it is empty,
 * otherwise rebuilds a User from the id and info keys. clearUser blanks all three keys without
 * touching Authorization.
 */
package com.ixleza.client.models;

import android.content.Context;
import android.text.TextUtils;

import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;

/**
 * Account details persisted to preferences as a token, an id and one info string joined with
 * line breaks, which an e-mail or a name cannot hold.
 */
public class User
{
	String email;
	String firstName;
	String lastName;
	String subscriptionType;
	String subscribeEndDate;
	String userId;

	public String getEmail()
	{
		return email;
	}

	public void setEmail( String email )
	{
		this.email = email;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName( String lastName )
	{
		this.lastName = lastName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName( String firstName )
	{
		this.firstName = firstName;
	}

	public String getSubscriptionType()
	{
		// A null type reads as "basic", so getInfoString stores "basic" rather than a missing
		// value.
		return subscriptionType == null ? "basic" : subscriptionType;
	}
	
	public String getSubscribtionTypeCapitalized()
	{
		// Uses the raw field, not the "basic" default: "pRO" gives "Pro", while null or empty
		// gives "".
		return subscriptionType != null && subscriptionType.length() > 0 ? subscriptionType.substring( 0, 1 ).toUpperCase() + subscriptionType.substring( 1 ).toLowerCase() : "";
	}

	public void setSubscriptionType( String subscription )
	{
		this.subscriptionType = subscription;
	}

	public String getSubscribeEndDate()
	{
		return subscribeEndDate == null ? "" : subscribeEndDate;
	}

	public String getSubscribeEndDateString()
	{
		// Only values longer than 10 characters yield text: the first 10 with hyphens turned into
		// dots; a value of exactly 10 characters gives "".
		return getSubscribeEndDate().length() > 10 ? getSubscribeEndDate().substring( 0, 10 ).replace( "-", "." ) : "";
	}

	public void setSubscribeEndDate( String endDate )
	{
		this.subscribeEndDate = endDate;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId( String id )
	{
		this.userId = id;
	}

	public String getInfoString()
	{

		String[] infos;
		infos = new String[5];
		infos[0] = getEmail();
		infos[1] = getFirstName();
		infos[2] = getLastName();
		infos[3] = getSubscriptionType();
		infos[4] = getSubscribeEndDate();

		// TextUtils.join appends each element's text, so a null email or name is stored as "null",
		// which getUserName filters out.
		return TextUtils.join( "\n", infos );
	}

	public void updateUserWithInfo( String info )
	{
		// Trailing empty fields are dropped by split, so they keep their previous values.
		String[] infos = info.split( "\n" );
		// Parts beyond the fifth are ignored; an empty info string splits into one empty part,
		// which sets email to "".
		int index = 0;
		for( String s : infos )
		{
			switch( index )
			{
				case 0:
					setEmail( s );
					break;
				case 1:
					setFirstName( s );
					break;
				case 2:
					setLastName( s );
					break;
				case 3:
					setSubscriptionType( s );
					break;
				case 4:
					setSubscribeEndDate( s );
					break;
			}

			index++;
		}
	}

	public void saveToPreference( Context context )
	{
		PreferencesUtils pf = PreferencesUtils.getInstance( context );
		// Saves the token Authorization holds now, so it must be set before this call.
		pf.savePreferences( "auth_token", Authorization.getInstance( context.getApplicationContext() ).getToken() );
		pf.savePreferences( "auth_user_id", getUserId() );
		pf.savePreferences( "auth_user_info", getInfoString() );
	}

	public static User getUserFromPref( Context context )
	{
		PreferencesUtils pf = PreferencesUtils.getInstance( context );
		// The stored token is loaded into Authorization even when it is empty and null is
		// returned.
		Authorization.getInstance( context.getApplicationContext() ).setToken( pf.getString( "auth_token", "" ) );
		if( Authorization.getInstance( context.getApplicationContext() ).getToken().length() == 0 )
		{
			return null;
		}
		User user = new User();
		user.setUserId( pf.getString( "auth_user_id", "" ) );
		user.updateUserWithInfo( pf.getString( "auth_user_info", "" ) );

		return user;
	}

	public void clearUser( Context context )
	{

		PreferencesUtils pf = PreferencesUtils.getInstance( context );
		pf.savePreferences( "auth_token", "" );
		pf.savePreferences( "auth_user_id", "" );
		pf.savePreferences( "auth_user_info", "" );
	}

	public String getUserName()
	{
		String result = "";
		// A name counts only if it is non-empty and not "null" in any case; last "B" alone gives
		// "B", first "A" with last "B" gives "A B", and neither gives "(No name specified)".
		if( !TextUtils.isEmpty( getFirstName() ) && !"null".equals( getFirstName().toLowerCase() ) || !TextUtils.isEmpty( getLastName() ) && !"null".equals( getLastName().toLowerCase() ) )
		{
			if( !TextUtils.isEmpty( getLastName() ) && !"null".equals( getLastName().toLowerCase() ) )
			{
				result = getLastName();
				if( !TextUtils.isEmpty( getFirstName() ) && !"null".equals( getFirstName().toLowerCase() ) )
				{
					result = getFirstName() + " " + getLastName();
				}
			}
			else
			{
				result = getFirstName();
			}
		}
		else
		{
			result = "(No name specified)";
		}

		// Trimming removes edge spaces from a lone first or last name.
		return result.trim();
	}

}
