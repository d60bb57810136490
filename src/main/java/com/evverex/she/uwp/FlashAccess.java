/*
 * Reads and writes files under the app's Cache folder on external storage, including a JSON array
 * of blacklisted file names kept in blacklist.json. Every method resolves that folder through
 * getDefaultUserStorageFile. That method needs the static activity set by constructing FlashAccess
 * first, and on each call it creates the folder and an empty .nomedia file. Most methods swallow
 * errors and fall back to false, null or doing nothing.
 */
package com.evverex.she.uwp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Access To flash
 */
public class FlashAccess
{
	/**
	 * Static so the static helpers can reach it; the most recently constructed FlashAccess sets
	 * the value used by all of them.
	 */
	private static Activity _activity;
	
	public FlashAccess(Activity activity)
	{
		_activity = activity;
	}
	
	
	/**
	 * Check if the given file exist
	 */
	public static boolean isFileExist(String file)
	{
		File root = new File( getDefaultUserStorageFile() );
		boolean found = false;

		try
		{
			File gpxfile = new File(root, file );
			found = gpxfile.exists();
		}
		catch (Exception e){}
		return(found);
	}
	
	/**
	 * Save a byte array into flash
	 */
	public static void byteArraySaverTmp( byte []save, String filename )
	{
		// Unlike byteArraySaver, this creates the folder and writes without checking canWrite, so
		// failures surface only as a swallowed exception.
		try
		{
			File root = new File( getDefaultUserStorageFile() );
			root.mkdirs();
			FileOutputStream catalogo = new FileOutputStream( root.toString() + "/" + filename);
			BufferedOutputStream bos = new BufferedOutputStream( catalogo);
			bos.write( save );
			bos.flush();
			bos.close();			
		}
		catch( Exception e){}
	}
	/**
	 * Save a byte array into flash
	 */
	public static void byteArraySaver( byte []save, String filename )
	{
		try
		{
			File root = new File( getDefaultUserStorageFile() );
			// When the folder is not writable, nothing is written and no error is reported.
			if( root.canWrite() ) 
			{
				FileOutputStream catalogo = new FileOutputStream( root.toString() + "/" + filename);
				BufferedOutputStream bos = new BufferedOutputStream( catalogo);
				bos.write( save );
				bos.flush();
				bos.close();
			}
		}
		catch( Exception e){}
	}
	
	/**
	 * Save a txt into flash
	 */
	public static void txtSaver( String save, String filename )
	{
		// A null text is skipped silently, leaving any existing file untouched.
		if( save != null )
		{
			try
			{
				File root = new File( getDefaultUserStorageFile() );
				if( root.canWrite() ) 
				{
					File gpxfile = new File(root, filename );
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write( save );
					out.close();
				}
			}
			catch( Exception e){}
		}
	}

	/**
	 * Create a folder
	 */
	public static void createDir( String folder )
	{
		String sdCard = getDefaultUserStorageFile();
		// The folder name is appended straight onto a path that already ends in "/".
		File dir = new File( sdCard + folder );
		dir.mkdirs();	
	}	

	/**
	 * Check Mount of SDCARD
	 */
	public static boolean checkSDCard()
	{
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if( Environment.MEDIA_MOUNTED.equals(state) ) 
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) 
		    // We can only read the media
		    mExternalStorageAvailable = true;
		else 
		    // Something else is wrong. It may be one of many other states, but all we need
		    // to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		// True only for MEDIA_MOUNTED; a read-only mount returns false.
		return (mExternalStorageAvailable&& mExternalStorageWriteable);
	}
	

	/**
	 * Load a bitmap
	 */
	public static Bitmap bitmapLoader( String file )
	{
		Bitmap bitmap = null;
		try
		{
			// decodeFile gives null for a missing or undecodable file, and running out of memory
			// also yields null.
			bitmap = BitmapFactory.decodeFile( getDefaultUserStorageFile() + "/" + file );
		}
		catch (OutOfMemoryError e){}
		return (bitmap);
	}

	/**
	 * Load a txt
	 */
	public static String txtLoader( String file )
	{
		String text = null;

		try
		{
			File gpxfile = new File( getDefaultUserStorageFile() , file );
			FileReader gpxreader = new FileReader(gpxfile);
			BufferedReader in = new BufferedReader(gpxreader);

			// Same growing-array loop as Downloader.rpc, in 1000-char chunks. An empty file leaves
			// receivedData null and returns null, and a missing file throws FileNotFoundException,
			// an IOException, so it also returns null.
			char []tmp_buffer = new char[1000];
			char[] receivedData = null;
			int pl = 0;		
			while( true )
			{
				int count = in.read( tmp_buffer );
				if( count <= 0 )
					break;

				char []newBuffer = new char[ pl + count ];
				if( pl ==  0 )
					System.arraycopy(tmp_buffer, 0, newBuffer, 0, count );
				else
				{
					System.arraycopy( receivedData, 0, newBuffer, 0, pl);
					System.arraycopy( tmp_buffer, 0, newBuffer, pl , count );
				}
				receivedData = newBuffer;
				pl = receivedData.length;
			}
			in.close();
			if( receivedData != null )
				return( new String( receivedData ) );
		}
		catch(IOException e){}	
		return (text);
	}

	

	/**
	 * Empty the cache
	 */
	public static void emptyCache()
	{
		// Removes the whole Cache folder, including .nomedia and blacklist.json; the next
		// getDefaultUserStorageFile call recreates the folder.
		emptyCache( getDefaultUserStorageFile() );
	}

	/**
	 * Empty a folder
	 */
	public static void emptyCache( String path )
	{
		// The path must end with "/" because children are built as path + name; the recursion
		// appends "/" for subfolders, and each folder is deleted after its contents.
		File dir = new File( path );
		if ( dir.isDirectory() )
			for (String f:dir.list()) 
			{
				File file = new File(  path + f );    
				if( file.isDirectory() )
					emptyCache ( path + f + "/");
				else
					file.delete();
			}
		if( dir.exists() )
			dir.delete();
	}
	
	/**
	 * Get the list of the files
	 */
	public static String[] fileList()
	{
		File dir = new File( getDefaultUserStorageFile() );
		// File.list returns null when the folder cannot be listed.
		String []files = dir.list();
		return ( files );
	}
	

	public static void deleteFile( String file )
	{
		// The name is appended directly after the trailing "/" of the cache path.
		File f = new File(getDefaultUserStorageFile() + file );
		f.delete();
	}
	
	public static String getDefaultUserStorageFile()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		// Spaces are stripped from the whole path, not just from the package name.
		String path = (sdCard + "/Android/data/" + _activity.getPackageName() + "/Cache/" ).replaceAll(" ", "");
		File dir = new File( path );
		dir.mkdirs();
		try{new File(dir +"/.nomedia").createNewFile(); }catch(Exception e){}
		return (path);
	}
	
	public static void addToBlackList( String file )
	{
		// A read-modify-write of the file: a name already listed is appended again, and unreadable
		// JSON makes the method save nothing.
		String blackList = txtLoader( "blacklist.json");
		JSONArray blackListJson;
		try 
		{
			if( blackList == null)
				blackListJson = new JSONArray();
			else
				blackListJson = new JSONArray( blackList );
			blackListJson.put( file );
			txtSaver( blackListJson.toString(),  "blacklist.json");
		} catch (JSONException e){}
	}
	
	public static boolean isBlacklisted( String file )
	{
		boolean found = false;
		String blackList = txtLoader( "blacklist.json");
		JSONArray blackListJson;
		try 
		{
			if( blackList == null)
				blackListJson = new JSONArray();
			else
				blackListJson = new JSONArray( blackList );
			
			// A linear scan that needs an exact string match; a missing or empty blacklist returns
			// false.
			for(int a =0;a < blackListJson.length();a++)
			{
				if( blackListJson.getString(a).compareTo(file)==0)
					return (true);
			}
		} catch (JSONException e){}
		return (found);
	}
}
