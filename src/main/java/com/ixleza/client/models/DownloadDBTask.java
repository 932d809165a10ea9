/*
 * Downloads one program's workspace database from the API into a per-user folder as an AsyncTask.
 * startTask checks user info on a new thread, then posts back through the handler to either
 * execute with the constructor-built url or just signal completion. doInBackground streams the
 * response into a "download_" file, renames it to the database name, and saves the program row to
 * both the program's own database and the main one. Completion is signalled by EventBus or by a
 * "file_download" broadcast, and onPostExecute removes the partial file and shows an error on
 * failure.
 */
package com.ixleza.client.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.DownloadRequestEvent;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.RestUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class DownloadDBTask extends AsyncTask<String, Integer, String>
{
	public Program program;
	private String username;
	private String password;
	/**
	 * Taken from program.getDbName(), so it always ends in ".remote"; used for the file name and
	 * the broadcast extra.
	 */
	public String dbName = "";
	public String url = "";
	/**
	 * Stays empty until the temp file is created, so onPostExecute deletes nothing when the
	 * failure happened earlier.
	 */
	public String tempFileName = "";
	public static final String RESPONCE_KEY = "server_id";
	public static final String RESPONCE_VALUE = "progress";

	public static final String TAG = "DownloadDBTask";

	public static final String REQUEST_STRING = "";

	public Context context;
	/**
	 * Written on the background thread and read in onPostExecute once doInBackground has returned.
	 */
	public boolean isFailed;
	/**
	 * Chooses how sendBroadcast reports completion: an EventBus event when true, an Intent
	 * broadcast when false.
	 */
	public boolean programChangedCase;
	public String userFolder = "";

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate( Integer... progress )
	{
		super.onProgressUpdate( progress );
	}

	@Override
	protected void onPostExecute( String result )
	{
		super.onPostExecute( result );

		// On failure the partial "download_" file is removed, so Program.isStayDownloading stops
		// reporting it.
		if( isFailed )
		{
			if( tempFileName.length() > 0 )
			{
				File outputFile = new File( tempFileName );
				if( outputFile.exists() )
				{
					outputFile.delete();
				}
			}
			showError();
		}

		// Cleared after success and after failure alike.
		program.isDownloading = false;

	}

	/**
	 * userFolder is "<userId>/user" for the "My Programs" category and "<userId>/system"
	 * otherwise; for program id 42 the url is api_url + "workspaces/42.json?token=<token>".
	 */
	public DownloadDBTask( Program program, Context con )
	{
		super();
		this.context = con;
		this.program = program;
		this.dbName = program.getDbName();

		username = context.getString( R.string.username );
		password = context.getString( R.string.password );

		if( this.program.getCategoryName().equals( "My Programs" ) )
			userFolder = Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/user";
		else
			userFolder = Authorization.getInstance( con.getApplicationContext() ).getUserId() + "/system";

		url = context.getString( R.string.api_url ) + "workspaces/" + String.valueOf( program.getId() ) + ".json?";
		url += "token=" + Authorization.getInstance( con.getApplicationContext() ).getToken();

	}

	@Override
	protected String doInBackground( String... sUrl )
	{
		try
		{

			// mkdir creates only the last path level; saveFileFromUrl calls mkdirs on the same
			// path, which also creates missing parents.
			File testDirectory = new File( context.getFilesDir().getParentFile().getPath() + "/databases/" + userFolder );
			if( !testDirectory.exists() )
			{
				testDirectory.mkdir();
			}

			// sUrl[0] is the url passed by startTask; an empty one counts as a failure without any
			// request.
			if( sUrl[0].length() > 0 )
			{
				if( saveFileFromUrl( testDirectory.toString(), sUrl[0] ) )
				{
					program.setDownloaded( true );
				}
				// Sent after a failure too: the lists close their progress dialogs on it.
				sendBroadcast( dbName, 100 );

			}
			else
			{
				isFailed = true;
				publishProgress( 0 );
			}

			Log.v( TAG, "downloading finished" );

		}
		catch( Exception e )
		{
			// The returned text is not read by onPostExecute; only isFailed decides the error
			// handling.
			isFailed = true;
			return e.toString();
		}
		return "";
	}

	public void showError()
	{
		// Posts an event with no program set before showing the dialog.
		DownloadRequestEvent event = new DownloadRequestEvent();
		EventBus.getDefault().post( event );

		new AlertDialog.Builder( context ).setTitle( "Error" ).setMessage( "Something went wrong during download. Try again later." )
				.setPositiveButton( "OK", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
					}
				} ).setIcon( android.R.drawable.ic_dialog_alert ).show();
	}

	public boolean saveFileFromUrl( String directory, String r_url )
	{
		try
		{

			// The request carries the username and password from string resources plus the token
			// already in url.
			RestUtils rest = new RestUtils( url, username, password );
			HttpEntity httpEntity = rest.downloadDbForUrl();
			if( httpEntity != null )
			{
				long fileLength = httpEntity.getContentLength();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				File testDirectory = new File( directory );
				if( !testDirectory.exists() )
				{
					testDirectory.mkdirs();
				}

				// download into a temporary file first, renamed once complete
				File outputFile = new File( testDirectory + File.separator + "download_" +  dbName);
				tempFileName = outputFile.toString();
				FileOutputStream fos = new FileOutputStream( outputFile );

				byte data[] = new byte[1024];
				long total = 0;
				int progress = 0;
				int count;
				InputStream is = httpEntity.getContent();
				int progress_temp;
				while( ( count = is.read( data ) ) != -1 )
				{
					total += count;

					// Integer division happens before Math.round; with fileLength 3000 and
					// 1024-byte reads the values are 34, 68 and 100, so only 100 is a multiple of
					// 10 and published.
					progress_temp = (int)Math.round( total * 100 / fileLength );

					if( progress_temp % 10 == 0 && progress != progress_temp )
					{
						progress = progress_temp;
						Log.v( TAG, "total = " + progress );
						publishProgress( progress );

					}

					fos.write( data, 0, count );
				}

				is.close();
				fos.close();

				// The data goes to the final name only after the stream is fully written and
				// closed.
				if( outputFile.exists() )
				{
					File downloadedFile = new File( testDirectory + File.separator +  dbName );
					outputFile.renameTo( downloadedFile );
				}

				// The program row is saved both in its own downloaded database and in the main
				// database.
				program.setNeedUpdate( false );
				ProgramsDAO pd = new ProgramsDAO( DatabaseHelper.getTempInstance( context, userFolder + File.separator + program.getDbName() ).openDataBase() );
				pd.updateProgram( program );

				ProgramsDAO pdMain = new ProgramsDAO( DatabaseHelper.getInstance( context ).openDataBase() );
				pdMain.updateProgram( program );
			}
			else
			{
				isFailed = true;
				return false;
			}

		}
		catch( Exception ex )
		{
			isFailed = true;
			return false;
		}
		return true;

	}

	/**
	 * Progress values other than 100 are ignored.
	 */
	public void sendBroadcast( String db_name, int progress )
	{
		if( progress == 100 )
		{

			if( programChangedCase )
			{
				DownloadRequestEvent event = new DownloadRequestEvent();
				event.programToDownload = program;
				event.tag = parentTag;
				EventBus.getDefault().post( event );
			}
			else
			{
				// Listeners receive action "file_download" with the database name under
				// "server_id" and 100 under "progress".
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction( "file_download" );
				broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
				broadcastIntent.putExtra( REQUEST_STRING, "" );
				broadcastIntent.putExtra( RESPONCE_KEY, db_name );
				broadcastIntent.putExtra( RESPONCE_VALUE, progress );
				KeyboardExtenderApplication.getAppContext().sendBroadcast( broadcastIntent );
			}

		}

	}

	/**
	 * Built on the thread that creates the task, so posted runnables and execute run on that
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * Copied into the EventBus event as its tag when programChangedCase is set.
	 */
	public String parentTag;

	public void startTask()
	{

		new Thread( new Runnable()
		{
			public void run()
			{
				// When no user info is available the download is skipped but completion is still
				// signalled.
				if( Authorization.getInstance( context.getApplicationContext() ).getUserInfo( true ) != null )
				{
					handler.post( new Runnable()
					{
						public void run()
						{
							execute( url );
						}
					} );
				}
				else
				{
					handler.post( new Runnable()
					{
						public void run()
						{
							sendBroadcast( dbName, 100 );
						}
					} );
				}
			}
		} ).start();
	}
};
