/*
 * Holds one program's catalogue data, purchase and update flags and per-OS availability, and finds
 * its database file on disk. dbName is stored with the id as a prefix and read back with ".remote"
 * appended. checkSystem combines a preference and the connected host to pick an OS code and
 * returns the matching flag. isDownloadedDB, isStayDownloading and deleteDBContent build the same
 * per-user folder that DownloadDBTask writes into.
 */
package com.ixleza.client.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

import java.io.File;

public class Program
{
	private int id;
	private String name;
	private String abbrName;
	private int categoryId;
	private String categoryName;
	private String executableName;
	private String cIconName;
	private String wIconName;
	private String dbName;
	private String categoryType;
	private String updatedAt;
	private boolean needUpdate;
	private boolean hasSubPrograms;
	private boolean downloaded;
	private boolean serverDB;
	private boolean purcased;
	private boolean commercial;
	boolean osMac = true;
	boolean osLinux = true;
	boolean osWindows = true;

	private int serverId;

	private Drawable icon;

	/**
	 * Public so DownloadDBTask can clear it in onPostExecute.
	 */
	public boolean isDownloading = false;

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public void setCategoryId( int id )
	{
		this.categoryId = id;
	}

	public int getCategoryId()
	{
		return this.categoryId;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	public void setCategoryName( String name )
	{
		this.categoryName = name;
	}

	/**
	 * A null dbName throws here; a name already containing ".remote" is returned unchanged, so
	 * repeated calls never double the suffix.
	 */
	public String getDbName()
	{
		if( !dbName.contains( ".remote" ) )
		{
			return dbName + ".remote";
		}
		return dbName;
	}

	/**
	 * The id is read now, so setId must come first: with id 7, setDbName("word") stores "7_word"
	 * and getDbName returns "7_word.remote"; without setId it stores "0_word".
	 */
	public void setDbName( String name )
	{
		this.dbName = getId() + "_" + name;
	}

	public String getExecutableName()
	{
		return executableName;
	}

	public void setExecutableName( String name )
	{
		this.executableName = name;
	}

	public String getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt( String updatedAt )
	{
		this.updatedAt = updatedAt;
	}

	public String getwIconName()
	{
		return wIconName;
	}

	public void setwIconName( String name )
	{
		this.wIconName = name;
	}

	public String getAbbrName()
	{
		return abbrName;
	}

	public void setAbbrName( String name )
	{
		this.abbrName = name;
	}

	public String getcIconName()
	{
		return cIconName;
	}

	public void setcIconName( String name )
	{
		this.cIconName = name;
	}

	public String getCategoryType()
	{
		return categoryType;
	}

	public void setCategoryType( String type )
	{
		this.categoryType = type;
	}

	public Drawable getIcon()
	{
		return this.icon;
	}

	public void setIcon( Drawable icon )
	{
		this.icon = icon;
	}

	public boolean isHasSubPrograms()
	{
		return hasSubPrograms;
	}

	public void setHasSubPrograms( boolean hasSubPrograms )
	{
		this.hasSubPrograms = hasSubPrograms;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded( boolean downloaded )
	{
		this.downloaded = downloaded;
	}

	public boolean isServerDb()
	{
		return serverDB;
	}

	public void setIsServerDb( boolean serverDb )
	{
		this.serverDB = serverDb;
	}

	public boolean isNeedUpdate()
	{
		return needUpdate;
	}

	public void setNeedUpdate( boolean needUpdate )
	{
		this.needUpdate = needUpdate;
	}

	public boolean isPurchased()
	{
		return purcased;
	}

	/**
	 * Stores the flag that isPurchased returns.
	 */
	public void setPurcased( boolean isPurchased )
	{
		this.purcased = isPurchased;
	}

	public boolean isCommercial()
	{
		return commercial;
	}

	public void setCommercial( boolean commercial )
	{
		this.commercial = commercial;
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
	 * The OS code defaults to the "os_lock" preference (0 if unset), where 0 is Windows, 1 Mac and
	 * 2 Linux; any other code leaves the result true.
	 */
	public boolean checkSystem()
	{
		boolean result = true;
		int os = PreferencesUtils.getInstance( KeyboardExtenderApplication.getAppContext() ).getInt( "os_lock", 0 );
		Host host = RemoteControl.getInstance( KeyboardExtenderApplication.getAppContext() ).getActiveHost();
		// A host that is not connected is ignored; for a connected host reporting 1, the swap
		// turns it into 2, so osLinux is returned.
		if( host != null && host.isConnected() )
		{
			// the host reports mac and linux with swapped codes
			os = host.getOs();
			if( os == 1 )
			{
				os = 2;
			}
			else if( os == 2 )
			{
				os = 1;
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

	/**
	 * Path is <data dir parent>/databases/<userId>/user/ for "My Programs", /system/ otherwise; a
	 * missing folder is created and false returned.
	 */
	public boolean isDownloadedDB( Context con )
	{

		String filePath = con.getFilesDir().getParentFile().getPath() + "/databases/";
		if( getCategoryName().equals( "My Programs" ) )
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/user/";
		}
		else
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/system/";
		}

		File testDirectory = new File( filePath );

		if( !testDirectory.exists() )
		{
			testDirectory.mkdirs();
			return false;
		}

		// The name is looked up with spaces replaced by underscores.
		File file = new File( testDirectory, getDbName().replace( " ", "_" ) );
		if( file.exists() )
		{
			return true;
		}
		return false;
	}

	/**
	 * True while the "download_" temp file exists, which DownloadDBTask creates before writing and
	 * renames or deletes afterwards.
	 */
	public boolean isStayDownloading( Context con )
	{

		String filePath = con.getFilesDir().getParentFile().getPath() + "/databases/";
		if( getCategoryName().equals( "My Programs" ) )
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/user/";
		}
		else
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/system/";
		}

		File testDirectory = new File( filePath );

		if( !testDirectory.exists() )
		{
			testDirectory.mkdirs();
			// A folder that did not exist cannot hold a temp file, so false is returned right
			// after creating it.
			return false;
		}

		String fileName = "download_" + getDbName().replace( " ", "_" );
		File file = new File( testDirectory, fileName );
		if( file.exists() )
		{
			return true;
		}
		return false;
	}

	/**
	 * Deletes only the finished database file, not a leftover "download_" file. Spaces in the name
	 * are looked up as underscores, as in isDownloadedDB.
	 */
	public void deleteDBContent( Context con )
	{

		String filePath = con.getFilesDir().getParentFile().getPath() + "/databases/";
		if( getCategoryName().equals( "My Programs" ) )
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/user/";
		}
		else
		{
			filePath += Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/system/";
		}

		File testDirectory = new File( filePath );

		if( !testDirectory.exists() )
		{
			// Unlike the two lookups above, a newly created folder does not end the method; the
			// file check simply finds nothing.
			testDirectory.mkdirs();
		}

		File file = new File( testDirectory, getDbName().replace( " ", "_" ) );
		if( file.exists() )
		{
			file.delete();
		}
	}
}
