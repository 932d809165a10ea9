/*
 * Data holder for one selectable color entry: group, color type, name, format string and two icon
 * resources, one of which is chosen by the current theme.
 */
package com.ixleza.client.models;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

public class CheckColor
{
	int group;
	int colorType;
	String name;
	String format;
	int icon;
	int whiteIcon;

	public CheckColor( int group, int colorType, String name, int icon, int whiteIcon, String format )
	{
		super();
		this.group = group;
		this.colorType = colorType;
		this.name = name;
		this.icon = icon;
		this.whiteIcon = whiteIcon;
		this.format = format;
	}

	public int getGroup()
	{
		return group;
	}

	public void setGroup( int group )
	{
		this.group = group;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * Returns whiteIcon when the theme's icon prefix from ThemeUtils satisfies == "w_", otherwise
	 * icon; setIcon replaces only icon, never whiteIcon.
	 */
	public int getIcon()
	{
		return ThemeUtils.getIconPrefix( PreferencesUtils.getInstance( KeyboardExtenderApplication.getAppContext() ) ) == "w_" ? whiteIcon : icon;
	}

	public void setIcon( int icon )
	{
		this.icon = icon;
	}

	public int getColorType()
	{
		return colorType;
	}

	public void setColorType( int colorType )
	{
		this.colorType = colorType;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat( String format )
	{
		this.format = format;
	}

}
