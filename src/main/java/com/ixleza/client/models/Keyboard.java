package com.ixleza.client.models;

import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

import java.util.ArrayList;

/**
 * A keyboard layout with its items and per-OS availability flags. Every OS is allowed by default.
 */
public class Keyboard
{
	String index;
	String name;
	boolean osMac = true;
	boolean osLinux = true;
	boolean osWindows = true;

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public ArrayList<KeyboardItem> getElements()
	{
		return elements;
	}

	public void setElements( ArrayList<KeyboardItem> elements )
	{
		this.elements = elements;
	}

	ArrayList<KeyboardItem> elements = new ArrayList<KeyboardItem>();

	public String getIndex()
	{
		return index;
	}

	public void setIndex( String index )
	{
		this.index = index;
	}

	public boolean isOsMac()
	{
		return osMac;
	}

	public void setOsMac( boolean osMac )
	{
		this.osMac = osMac;
	}

	public boolean isOsLinux()
	{
		return osLinux;
	}

	public void setOsLinux( boolean osLinux )
	{
		this.osLinux = osLinux;
	}

	public boolean isOsWindows()
	{
		return osWindows;
	}

	public void setOsWindows( boolean osWindows )
	{
		this.osWindows = osWindows;
	}

	/**
	 * The OS code comes from the connected host if there is one, otherwise from the "os_lock"
	 * preference (default 0). 0 means Windows, 1 Mac and 2 Linux; any other code allows the
	 * keyboard.
	 */
	public boolean checkSystem()
	{
		boolean result = true;
		int os = PreferencesUtils.getInstance( null ).getInt( "os_lock", 0 );
		Host host = RemoteControl.getInstance( null ).getActiveHost();
		// As in Program.checkSystem: a host that is not connected is ignored, and the host
		// reports mac and linux with swapped codes.
		if( host != null && host.isConnected() )
		{
			os = host.getOs();
			if( os == 1 || os == 2 )
			{
				os = 3 - os;
			}
		}
		if( os == 0 )
		{
			result = osWindows;
		}
		else if( os == 1 )
		{
			result = osMac;
		}
		else if( os == 2 )
		{
			result = osLinux;
		}
		return result;
	}

	public String toString()
	{
		return name;
	}

}
